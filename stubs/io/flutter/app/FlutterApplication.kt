// Stand-in for the Flutter engine's application class: the engine is not to be had here.
package io.flutter.app

import android.app.Application

/**
 * Flutter's onCreate starts the engine's native loader; this adds nothing to Application.
 */
open class FlutterApplication : Application()
