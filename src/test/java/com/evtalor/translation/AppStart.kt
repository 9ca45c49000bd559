/*
 * Launches the manifest's launcher activity under Robolectric on construction, so each test
 * holding an AppStart gets a fresh MainActivity, then acts as the Dart side: call sends one method
 * over CommonMessage, collects replies in answers, answers any new permission request and drains
 * the main looper, while dart.received holds what the app pushed to Dart.
 */
package com.evtalor.translation

import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/**
 * The start: Robolectric starts the app from its manifest (MainApp, then the launcher activity), and
 * this plays the Dart side on "CommonMessage", allowing each permission the app asks for, as a user
 * tapping Allow. Run as `mvn test -Dtest=AppStart -Dcalls=method,method=argument`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    val app: Application = RuntimeEnvironment.getApplication()
    private val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val controller = Robolectric.buildActivity(
        Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java), launch).setup()
    val activity: MainActivity = controller.get()
    val dart = activity.flutterEngine!!.dartExecutor
    val answers = ArrayList<Any?>()
    /**
     * lastRequestedPermission keeps returning an answered request; remembering it stops a later
     * call that asks nothing from answering it again.
     */
    private var answered: ShadowActivity.PermissionsRequest? = null

    /** Calls [method] as Dart does, then answers the permission request it makes, if any. */
    fun call(method: String, argument: Any? = null, allow: Boolean = true) {
        dart.call("CommonMessage", method, argument) { answers += it }
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null && request !== answered) {
            answered = request
            val permissions = request.requestedPermissions
            if (allow) shadowOf(app).grantPermissions(*permissions)
            val grant = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { grant })
        }
        // Runs only tasks already due; delayed posts stay queued, since the looper's clock is not
        // advanced.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun start() {
        for (call in System.getProperty("calls", "getAppChannel").split(',')) {
            val method = call.substringBefore('=')
            val (answersBefore, receivedBefore) = answers.size to dart.received.size
            // "updateFrom=en" calls updateFrom with the string "en"; a bare "getAppChannel" passes
            // null.
            call(method, if ('=' in call) call.substringAfter('=') else null)
            println("$method answered: ${answers.drop(answersBefore)}")
            dart.received.drop(receivedBefore).forEach { println("Dart got ${it.method}: ${it.arguments}") }
        }
    }
}
