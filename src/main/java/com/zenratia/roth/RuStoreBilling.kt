/*
 * Creates one RuStore billing client per process on first use and answers the Flutter calls
 * "purchase", "restore" and "available" with plain strings or booleans. The client lives in a
 * shared field and is cached only after it is created successfully, so a failed creation is
 * retried on the next call. Every path in the handler replies to `result` once, either right away
 * or from a success or failure listener. `onNewIntent` passes deeplinks on only after some call
 * has created the client.
 */
package com.zenratia.roth

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.utils.pub.checkPurchasesAvailability

/**
 * Bridges the Flutter method channel "roth/billing" to the RuStore billing SDK.
 */
object RuStoreBilling {
    private const val TAG = "RothBilling"
    /**
     * Stays null until `ensure` succeeds, so every branch and `onNewIntent` must handle a missing
     * client.
     */
    private var client: RuStoreBillingClient? = null

    /**
     * Returns the cached client or builds a new one. It returns null when the id is blank or when
     * the factory throws, and stores the client only on success.
     */
    private fun ensure(app: Application): RuStoreBillingClient? {
        client?.let { return it }
        if (BillingConfig.consoleApplicationId.isBlank()) return null
        return try {
            val c = RuStoreBillingClientFactory.create(
                context = app,
                consoleApplicationId = BillingConfig.consoleApplicationId,
                deeplinkScheme = BillingConfig.deeplinkScheme,
            )
            client = c
            c
        } catch (e: Throwable) {
            Log.w(TAG, "billing init failed: ${e.message}")
            null
        }
    }

    fun onNewIntent(intent: Intent) {
        // While no client exists the intent is dropped, and any error from the SDK is swallowed.
        try { client?.onNewIntent(intent) } catch (_: Throwable) {}
    }

    /**
     * Reports online only when an active network has both the internet and validated capabilities.
     * No active network gives null caps, which gives false.
     */
    private fun online(app: Application): Boolean {
        return try {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            caps != null &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (_: Throwable) {
            // If the connectivity query throws, the code assumes it is online so that a purchase
            // is still attempted.
            true
        }
    }

    fun register(app: Application, messenger: BinaryMessenger) {
        MethodChannel(messenger, "roth/billing").setMethodCallHandler { call, result ->
            when (call.method) {
                "purchase" -> {
                    // `ensure` runs before the online check, so the client may be created even
                    // when the reply is "offline". Offline wins over "unavailable".
                    val c = ensure(app)
                    if (!online(app)) {
                        result.success("offline")
                    } else if (c == null) {
                        result.success("unavailable")
                    } else {
                        // The product lookup checks that the configured id exists before payment
                        // starts. A missing product or a failed lookup both become "unavailable".
                        c.products.getProducts(listOf(BillingConfig.productId))
                            .addOnSuccessListener { products ->
                                val p = products.find { it.productId == BillingConfig.productId }
                                if (p == null) {
                                    Log.w(TAG, "product ${BillingConfig.productId} not found")
                                    result.success("unavailable")
                                } else {
                                    // Success maps to "ok", Cancelled to "cancelled" and any other
                                    // PaymentResult to "failure". SDK errors also give "failure",
                                    // so Flutter always gets a string, never a channel error.
                                    c.purchases.purchaseProduct(BillingConfig.productId)
                                        .addOnSuccessListener { pr ->
                                            result.success(
                                                if (pr is ru.rustore.sdk.billingclient.model
                                                        .purchase.PaymentResult.Success) "ok"
                                                else if (pr is ru.rustore.sdk.billingclient.model
                                                        .purchase.PaymentResult.Cancelled) "cancelled"
                                                else "failure"
                                            )
                                        }
                                        .addOnFailureListener { e ->
                                            Log.w(TAG, "purchase failed: ${e.message}")
                                            result.success("failure")
                                        }
                                }
                            }
                            .addOnFailureListener { e ->
                                Log.w(TAG, "products failed: ${e.message}")
                                result.success("unavailable")
                            }
                    }
                }
                "restore" -> {
                    val c = ensure(app)
                    // Restore always answers with a boolean, and a missing client or a failed
                    // query both give false.
                    if (c == null) result.success(false)
                    else c.purchases.purchases
                        .addOnSuccessListener { list ->
                            val active = list.any {
                                // The premium counts as owned if any purchase of the product id is
                                // CONFIRMED or PAID. For example, a list holding one PAID
                                // `gallery_premium` purchase gives true.
                                it.productId == BillingConfig.productId &&
                                    (it.purchaseState == ru.rustore.sdk.billingclient
                                        .model.purchase.PurchaseState.CONFIRMED ||
                                     it.purchaseState == ru.rustore.sdk.billingclient
                                        .model.purchase.PurchaseState.PAID)
                            }
                            result.success(active)
                        }
                        .addOnFailureListener { result.success(false) }
                }
                "available" -> {
                    // `ensure` gates the static availability check, so a blank console id or a
                    // failed client creation answers "unavailable" without calling the SDK.
                    val c = ensure(app)
                    if (c == null) result.success("unavailable")
                    else RuStoreBillingClient.checkPurchasesAvailability()
                        .addOnSuccessListener { res ->
                            result.success(
                                if (res is ru.rustore.sdk.billingclient.model.purchase
                                        .PurchaseAvailabilityResult.Available) "ok"
                                else "unavailable"
                            )
                        }
                        .addOnFailureListener { result.success("unavailable") }
                }
                else -> result.notImplemented()
            }
        }
    }
}
