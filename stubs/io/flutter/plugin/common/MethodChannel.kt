// Stand-in for Flutter's io.flutter.plugin.common: channels that a caller playing the app's Dart side invokes.
package io.flutter.plugin.common

class MethodCall(val method: String)

class BinaryMessenger {
    internal val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler?>()

    fun invoke(channel: String, method: String, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(MethodCall(method), result) ?: result.notImplemented()
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Unlike Flutter's MethodChannel.Result, this interface has no error callback.
     */
    interface Result {
        fun success(value: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.handlers[name] = handler
    }
}
