// Stand-in for Flutter's method channel, carried by the stand-in DartExecutor.
package io.flutter.plugin.common

import io.flutter.embedding.engine.dart.DartExecutor

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: DartExecutor?, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger!!.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger!!.received += MethodCall(method, arguments)
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Only success here; Flutter's Result also has error and notImplemented.
     */
    fun interface Result {
        fun success(result: Any?)
    }
}
