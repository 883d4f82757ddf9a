package com.zenratia.roth

/**
 * RuStore billing constants.
 * productId — the product id in the RuStore console.
 * consoleApplicationId — the app id in the RuStore console (numeric).
 * deeplinkScheme — the deeplink scheme passed to the RuStore billing client.
 */
object BillingConfig {
    const val consoleApplicationId = "YOUR_CONSOLE_APPLICATION_ID"
    const val deeplinkScheme = "roth-gallery-billing"
    const val productId = "gallery_premium"
}
