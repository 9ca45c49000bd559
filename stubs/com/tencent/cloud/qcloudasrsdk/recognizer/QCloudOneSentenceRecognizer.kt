// Stand-in for the Tencent one-sentence recogniser, a cloud service behind the phone's microphone,
// neither of which is here: the sentence heard comes from the system property speech.zh.
package com.tencent.cloud.qcloudasrsdk.recognizer

import android.app.Activity
import android.util.Log

interface QCloudOneSentenceRecognizerListener {
    fun didStartRecord()
    fun didStopRecord()
    fun recognizeResult(recognizer: QCloudOneSentenceRecognizer?, result: String?, e: Exception?)
}

fun interface QCloudOneSentenceRecognizerAudioPathListener {
    fun onAudioPath(path: String?)
}

/**
 * activity and the three keys are ignored here; Tencent's recognizer needs the keys to reach its
 * cloud service.
 */
class QCloudOneSentenceRecognizer(activity: Activity, appId: String, secretId: String, secretKey: String) {
    private var callback: QCloudOneSentenceRecognizerListener? = null
    private var recording = false
        set(value) {
            field = value
            Log.i(TAG, "recording $value")
        }

    fun setCallback(callback: QCloudOneSentenceRecognizerListener) {
        this.callback = callback
    }

    fun setDefaultParams(p0: Int, p1: Int, p2: Int, p3: Int, p4: String?) {
        Log.i(TAG, "params $p0 $p1 $p2 $p3 $p4")
    }

    fun recognizeWithRecorder() {
        recording = true
        callback?.didStartRecord()
    }

    /** No audio is recorded here, so no path is handed on. */
    fun setQCloudOneSentenceRecognizerAudioPathListener(listener: QCloudOneSentenceRecognizerAudioPathListener) {}

    /** Ends recording and reports the sentence heard; nothing heard gives no text and an exception. */
    fun stopRecognizeWithRecorder() {
        if (!recording) return
        recording = false
        callback?.didStopRecord()
        val heard = System.getProperty("speech.zh")
        callback?.recognizeResult(this, heard, if (heard == null) Exception("nothing heard") else null)
    }

    fun unBindAudioAudioService() {
        recording = false
        Log.i(TAG, "audio service unbound")
    }

    private companion object {
        const val TAG = "QCloudOneSentence"
    }
}
