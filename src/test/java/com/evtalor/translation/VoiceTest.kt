package com.evtalor.translation

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.media.AudioManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    private val start = AppStart()
    private val audio = shadowOf(start.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)

    @After
    fun forget() {
        System.clearProperty("speech.zh")
    }

    private fun ttsLog() = ShadowLog.getLogsForTag("LongTextTtsController").map { it.msg }

    private fun recognizerLog() = ShadowLog.getLogsForTag("QCloudOneSentence").map { it.msg }

    private fun messages() = start.dart.received.map { it.method to it.arguments }

    @Test
    fun initTxtSdkBuildsTheControllerOnceAndAsksForFocusEachTime() {
        start.call("initTxtSDK")
        val first = audio.lastAudioFocusRequest.listener
        start.call("initTxtSDK")
        // One init line means the controller is reused, while a different listener shows a fresh
        // focus request on each call.
        assertEquals(1, ttsLog().count { it.startsWith("init") })
        assertNotSame(first, audio.lastAudioFocusRequest.listener)
    }

    @Test
    fun transferTxtSendsThePathOfTheCachedAudio() {
        start.call("initTxtSDK")
        start.call("transferTxt", "今天天气很好")
        start.call("transferTxt", "你好")
        val paths = start.dart.received.map { it.arguments as String }
        assertEquals(listOf("onAudioPath", "onAudioPath"), start.dart.received.map { it.method })
        assertTrue(paths.all { File(it).length() > 44 })
        assertNotEquals(paths[0], paths[1])
    }

    @Test
    fun pauseResumeAndStopReachTheControllerOnlyAfterInit() {
        start.activity.pauseTxtAudio()
        start.activity.resumeTxtAudio()
        start.activity.stopTxtAudio()
        // Before initTxtSDK these calls leave no controller log, so they never reach it.
        assertTrue(ttsLog().isEmpty())
        start.call("initTxtSDK")
        start.call("transferTxt", "今天天气很好")
        start.activity.pauseTxtAudio()
        start.activity.resumeTxtAudio()
        start.activity.stopTxtAudio()
        // The first playing is transferTxt's, which has not ended since the clock stands still.
        assertEquals(listOf("playing", "paused", "playing", "stopped"), ttsLog().filter { !it.contains(' ') })
    }

    @Test
    fun emptyTextSendsNoPath() {
        start.call("initTxtSDK")
        start.call("transferTxt", "")
        assertTrue(start.dart.received.isEmpty())
    }

    @Test
    fun onlyAPermanentFocusLossStopsPlayback() {
        start.call("initTxtSDK")
        start.call("transferTxt", "今天天气很好")
        audio.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals("playing", ttsLog().last())
        audio.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertEquals("stopped", ttsLog().last())
    }

    @Test
    fun initRecognizeSdkAsksForItsPermissionsAndBuildsTheRecognizer() {
        start.call("initRecognizeSDK")
        val request = shadowOf(start.activity).lastRequestedPermission
        // 1002 and this order are what initRecognizeSDK requests; AppStart grants them, so the
        // answer is true.
        assertEquals(1002, request.requestCode)
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO), request.requestedPermissions.toList())
        assertTrue(start.activity.isInitClientQQ)
        assertEquals(listOf(true), start.answers)
    }

    @Test
    fun refusedRecognizerPermissionAnswersFalseWithAToast() {
        start.call("initRecognizeSDK", allow = false)
        assertEquals(listOf(false), start.answers)
        assertFalse(start.activity.isInitClientQQ)
        assertEquals("未授予应用权限，请授予权限后再试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startRecognizeAudioBuildsTheRecognizerAndStartsRecording() {
        // With permissions granted and no initRecognizeSDK, startRecognizeAudio builds the
        // recognizer itself; didStartRecord reaches Dart as onRecognizeStart.
        shadowOf(start.app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        start.call("startRecognizeAudio")
        assertTrue(start.activity.isInitClientQQ)
        assertEquals(listOf("onRecognizeStart" to "didStartRecord"), messages())
    }

    @Test
    fun missingPermissionAtStartRecognizeAudioAnswersFalseWithItsDialog() {
        // Only READ_EXTERNAL_STORAGE is withheld, and that alone gives a false answer, its dialog
        // and nothing sent to Dart.
        shadowOf(start.app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        start.call("startRecognizeAudio")
        assertEquals(listOf(false), start.answers)
        assertEquals("请允许读取本地存储", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(start.dart.received.isEmpty())
    }

    @Test
    fun stopRecognizeAudioSendsTheEndThenTheSentence() {
        System.setProperty("speech.zh", "打开灯")
        start.call("initRecognizeSDK")
        start.call("startRecognizeAudio")
        start.call("stopRecognizeAudio")
        // startRecognizeAudio adds no answer; stopRecognizeAudio answers stopRecordAudio, then
        // didStopRecord and the sentence reach Dart in that order.
        assertEquals(listOf(true, "stopRecordAudio"), start.answers)
        assertEquals(listOf("onRecognizeStart" to "didStartRecord", "onRecognizeEnd" to "didStartRecord",
            "onRecognizeResult" to "打开灯"), messages())
    }

    @Test
    fun stopRecognizeAudioBeforeAnyStartOnlyAnswers() {
        start.call("stopRecognizeAudio")
        start.call("initRecognizeSDK")
        start.call("stopRecognizeAudio")
        assertEquals(listOf("stopRecordAudio", true, "stopRecordAudio"), start.answers)
        assertTrue(start.dart.received.isEmpty())
    }

    @Test
    fun destroyingTheActivityUnbindsTheAudioService() {
        start.call("initRecognizeSDK")
        start.controller.destroy()
        assertEquals("audio service unbound", recognizerLog().last())
    }
}
