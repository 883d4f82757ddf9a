// Stand-in for RuStore's billing client: a store that answers unpaid unless a test turns paid on.
package ru.rustore.sdk.billingclient

import android.content.Context
import android.content.Intent
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState

class Task<T>(private val value: T) {
    fun addOnSuccessListener(listener: (T) -> Unit) = apply { listener(value) }
    /**
     * The failure listener is never called here, unlike the RuStore SDK task, which reports errors
     * through it.
     */
    fun addOnFailureListener(listener: (Throwable) -> Unit) = this
}

class Product(val productId: String)

class RuStoreBillingClient {
    val products = Products()
    val purchases = Purchases()

    fun onNewIntent(intent: Intent) {
        intents += intent
    }

    class Products {
        fun getProducts(ids: List<String>) = Task(ids.filter { it in catalogue }.map(::Product))
    }

    class Purchases {
        val purchases get() = Task(bought.toList())

        fun purchaseProduct(productId: String): Task<PaymentResult> {
            if (!paid) return Task(PaymentResult.Cancelled)
            bought += Purchase(productId, PurchaseState.PAID)
            return Task(PaymentResult.Success)
        }
    }

    companion object {
        val catalogue = mutableSetOf<String>()
        val bought = mutableListOf<Purchase>()
        val intents = mutableListOf<Intent>()
        var paid = false
    }
}

object RuStoreBillingClientFactory {
    /**
     * All three arguments are ignored here, and a new client is returned on each call.
     */
    fun create(context: Context, consoleApplicationId: String, deeplinkScheme: String) =
        RuStoreBillingClient()
}
