// Stand-in for the Flutter engine's Dart executor. It plays the Dart side: it calls methods on the
// app's channels and keeps, in order, what the app sends to Dart.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor {
    /**
     * Calling an unregistered channel throws NoSuchElementException here; Flutter gives Dart
     * MissingPluginException.
     */
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** What the app sent to Dart through invokeMethod, in order. */
    val received = ArrayList<MethodCall>()

    /** Calls [method] with [arguments] on the channel [channel], as Dart does; [result] gets the answer. */
    fun call(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) =
        handlers.getValue(channel).onMethodCall(MethodCall(method, arguments), result)
}
