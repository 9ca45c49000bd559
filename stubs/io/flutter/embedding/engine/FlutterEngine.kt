// Stand-in for the Flutter engine: it only holds the Dart side.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Flutter's engine is built from a Context and loads native code; this one takes no argument.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}
