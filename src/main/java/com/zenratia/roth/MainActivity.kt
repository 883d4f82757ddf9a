/*
 * Connects the Flutter activity to the billing bridge: once the engine is configured, its
 * messenger goes to RuStoreBilling, and each new intent is passed on to RuStoreBilling as well.
 */
package com.zenratia.roth

import android.content.Intent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        RuStoreBilling.register(application, flutterEngine.dartExecutor.binaryMessenger)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        RuStoreBilling.onNewIntent(intent)
    }
}
