/*
 * Checks the answers that the roth/billing channel gives under Robolectric. launch resets the stub
 * client's shared state and sets up the network before it builds the activity, call plays the Dart
 * side of one call, and deeplink sends a view intent. The tests then change the stub's paid flag
 * or purchase list between calls.
 */
package com.zenratia.roth

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.net.Uri
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState

fun launch(listed: Boolean = true, validated: Boolean = true): ActivityController<MainActivity> {
    RuStoreBillingClient.run {
        // The stub keeps these in its companion object, so without this reset the purchases and
        // intents from an earlier launch would carry into this one.
        catalogue.clear(); bought.clear(); intents.clear(); paid = false
        if (listed) catalogue += BillingConfig.productId
    }
    val cm = getApplication().getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET)
    // INTERNET is always added; without VALIDATED, the purchase test expects the bridge to answer
    // offline.
    if (validated) shadowOf(caps).addCapability(NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun ActivityController<MainActivity>.call(method: String): Any? {
    // This stays null unless the handler answers before invoke returns, because a reply that comes
    // later is never seen by the caller.
    var reply: Any? = null
    get().flutterEngine!!.dartExecutor.binaryMessenger.invoke("roth/billing", method, object : MethodChannel.Result {
        override fun success(value: Any?) { reply = value }
        override fun notImplemented() { reply = "not implemented" }
    })
    return reply
}

fun ActivityController<MainActivity>.deeplink(): Uri =
    Uri.parse("${BillingConfig.deeplinkScheme}://paid").also { newIntent(Intent(Intent.ACTION_VIEW, it)) }

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    @Test
    fun available() = assertEquals("ok", launch().call("available"))

    @Test
    fun purchase() {
        // The checks run in this order: an unvalidated network gives offline, and a product
        // missing from the catalogue gives unavailable. When both are fine, the stub cancels until
        // paid is set.
        assertEquals("offline", launch(validated = false).call("purchase"))
        assertEquals("unavailable", launch(listed = false).call("purchase"))
        val app = launch()
        assertEquals("cancelled", app.call("purchase"))
        RuStoreBillingClient.paid = true
        assertEquals("ok", app.call("purchase"))
    }

    @Test
    fun restore() {
        val app = launch()
        assertEquals(false, app.call("restore"))
        // A paid purchase of a different product id does not count as a restore.
        RuStoreBillingClient.bought += Purchase("other", PurchaseState.PAID)
        assertEquals(false, app.call("restore"))
        RuStoreBillingClient.paid = true
        app.call("purchase")
        assertEquals(true, app.call("restore"))
    }

    @Test
    fun unknownMethod() = assertEquals("not implemented", launch().call("refund"))

    @Test
    fun deeplinkAfterBillingCall() {
        val app = launch()
        app.call("available")
        // The deeplink must reach the billing client even after a channel call, and it must be the
        // only intent recorded.
        assertEquals(listOf(app.deeplink()), RuStoreBillingClient.intents.map { it.data })
    }
}
