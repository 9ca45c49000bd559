// Stand-in for the Baidu speech translation client, a cloud service behind the phone's microphone,
// neither of which is here: what was said in a language comes from the system property
// speech.<language>, e.g. -Dspeech.zh=你好 -Dspeech.en=hello.
package com.baidu.translate.asr

import android.content.Context
import android.util.Log
import com.baidu.translate.asr.data.RecognitionResult

/**
 * appId and secretKey are ignored here; Baidu's client needs them to reach its translation
 * service.
 */
class TransAsrConfig(appId: String, secretKey: String) {
    var isPartialCallbackEnabled = true
    var isAutoPlayTts = false
    var ttsEnglishType = 0
    var recognizeStartAudioRes = 0
}

interface OnRecognizeListener {
    fun onRecognized(code: Int, result: RecognitionResult?)
}

class TransAsrClient(private val context: Context, private var config: TransAsrConfig) {
    private var listener: OnRecognizeListener? = null
    private var languages: Pair<String, String>? = null

    fun setRecognizeListener(listener: OnRecognizeListener) {
        this.listener = listener
    }

    fun setConfig(config: TransAsrConfig?) {
        this.config = config!!
        Log.i(TAG, "partial results ${config.isPartialCallbackEnabled}, auto-play ${config.isAutoPlayTts}, " +
                "English voice ${config.ttsEnglishType}, start sound " +
                context.resources.getResourceEntryName(config.recognizeStartAudioRes))
    }

    fun startRecognize(from: String, to: String) {
        languages = from to to
        Log.i(TAG, "listening: $from to $to")
    }

    /** Ends listening and reports what was said and its translation; without a start it reports nothing. */
    fun stopRecognize() {
        val (from, to) = languages ?: return
        languages = null
        val said = System.getProperty("speech.$from")
        val translation = System.getProperty("speech.$to")
        Log.i(TAG, "stopped, heard $said")
        if (said == null) {
            listener?.onRecognized(NOTHING_SAID, null)
        } else {
            if (config.isAutoPlayTts) Log.i(TAG, "speaking $translation")
            listener?.onRecognized(0, RecognitionResult(said, translation))
        }
    }

    private companion object {
        const val TAG = "TransAsrClient"
        const val NOTHING_SAID = 3001
    }
}
