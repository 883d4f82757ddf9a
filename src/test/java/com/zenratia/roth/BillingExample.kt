/*
 * Runs the billing channel end to end under Robolectric and prints each reply, including refund,
 * which BillingTest expects to come back as not implemented, and then the deeplinks that the stub
 * client recorded.
 */
package com.zenratia.roth

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.billingclient.RuStoreBillingClient

@RunWith(RobolectricTestRunner::class)
class BillingExample {
    @Test
    fun run() {
        val app = launch()
        for (method in listOf("available", "restore", "purchase", "refund")) {
            println("$method -> ${app.call(method)}")
        }
        app.deeplink()
        println("billing client received: ${RuStoreBillingClient.intents.map { it.data }}")
    }
}
