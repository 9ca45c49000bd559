package com.evtalor.translation

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpeechTest {
    private val start = AppStart()

    @After
    fun forget() = listOf("zh", "en", "jp").forEach { System.clearProperty("speech.$it") }

    private fun said(vararg phrases: Pair<String, String>) = phrases.forEach { System.setProperty("speech.${it.first}", it.second) }

    @Test
    fun initSpeechSdkAsksForItsPermissionsAndBuildsTheClient() {
        start.call("initSpeechSDK")
        val request = shadowOf(start.activity).lastRequestedPermission
        assertEquals(2014, request.requestCode)
        assertEquals(listOf(READ_PHONE_STATE, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertTrue(start.activity.isInitClient)
        assertEquals(listOf(true), start.answers)
    }

    @Test
    fun updateFromAndUpdateToChooseTheLanguages() {
        said("en" to "hello", "jp" to "こんにちは")
        start.call("initSpeechSDK")
        start.call("updateFrom", "en")
        start.call("updateTo", "jp")
        start.call("startRecognize")
        start.call("stopRecognize")
        assertEquals(mapOf("code" to 0, "asrResult" to "hello", "transResult" to "こんにちは"), start.dart.received.single().arguments)
    }

    @Test
    fun startRecognizeConfiguresTheClientAndStopRecognizeSendsTheTranslation() {
        said("zh" to "你好", "en" to "hello")
        start.call("initSpeechSDK")
        start.call("startRecognize")
        // Without updates the languages run zh to en; the two trues answer initSpeechSDK and
        // startRecognize.
        assertEquals(listOf(true, true), start.answers)
        assertTrue(ShadowLog.getLogsForTag("TransAsrClient").any { it.msg == "partial results false, auto-play true, " +
                "English voice 0, start sound bdspeech_recognition_start" })
        start.call("stopRecognize")
        // stopRecognize answers its own name; the result reaches Dart separately through
        // invokeMethod.
        assertEquals(listOf(true, true, "stopRecognize"), start.answers)
        val result = start.dart.received.single()
        assertEquals("onSpeechResult", result.method)
        assertEquals(mapOf("code" to 0, "asrResult" to "你好", "transResult" to "hello"), result.arguments)
    }

    @Test
    fun refusedPermissionAnswersFalseWithAToast() {
        start.call("initSpeechSDK", allow = false)
        assertEquals(listOf(false), start.answers)
        assertFalse(start.activity.isInitClient)
        assertEquals("未授予应用权限，请授予权限后再试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun missingPermissionAtStartRecognizeAnswersFalseAndOffersTheSettingsPage() {
        // Without initSpeechSDK or any grant, startRecognize checks permissions itself, answers
        // false and shows a dialog.
        start.call("startRecognize")
        assertEquals(listOf(false), start.answers)
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("请允许获取麦克风权限", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Drained so any work the click posted has run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(start.app).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals(Uri.fromParts("package", "com.evtalor.translation", null), settings.data)

        // With the microphone granted the storage check follows, so microphone is checked first;
        // the negative button closes the dialog and opens nothing.
        shadowOf(start.app).grantPermissions(RECORD_AUDIO)
        start.call("startRecognize")
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("请允许获取存储权限", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(start.app).nextStartedActivity)
    }

    @Test
    fun nothingSaidSendsNoResult() {
        start.call("initSpeechSDK")
        start.call("startRecognize")
        start.call("stopRecognize")
        assertEquals(listOf(true, true, "stopRecognize"), start.answers)
        assertTrue(start.dart.received.isEmpty())
    }
}
