// Stand-in for RuStore's billing model: the purchase names that the app reads.
package ru.rustore.sdk.billingclient.model.purchase

enum class PurchaseState { CONFIRMED, PAID }

class Purchase(val productId: String, val purchaseState: PurchaseState)

sealed class PaymentResult {
    object Success : PaymentResult()
    object Cancelled : PaymentResult()
}

sealed class PurchaseAvailabilityResult {
    object Available : PurchaseAvailabilityResult()
}
