// Stand-in for the Tencent long text-to-speech controller, a cloud service behind the phone's
// speaker, neither of which is here. The audio for a text is a plain tone whose length follows the
// text, cached as a WAV file; its playing is timed on the main looper.
package com.tencent.qcloudtts.LongTextTTS

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.tencent.qcloudtts.callback.QCloudPlayerCallback
import com.tencent.qcloudtts.callback.TtsExceptionHandler
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

class LongTextTtsController {
    private lateinit var context: Context
    private val handler = Handler(Looper.getMainLooper())
    private var callback: QCloudPlayerCallback? = null
    private var left = 0L
    private var since = 0L
    private var state = "idle"
        set(value) {
            field = value
            Log.i(TAG, value)
        }
    private val end = Runnable {
        state = "ended"
        callback?.onTTSPlayEnd()
    }

    fun init(context: Context, appId: Long, secretId: String, secretKey: String) {
        this.context = context
        Log.i(TAG, "init $appId")
    }

    /**
     * The voice setters only log; Tencent's controller uses these settings when it synthesizes.
     */
    fun setVoiceSpeed(speed: Int) = Log.i(TAG, "voice speed $speed")

    fun setVoiceType(type: Int) = Log.i(TAG, "voice type $type")

    fun setVoiceLanguage(language: Int) = Log.i(TAG, "voice language $language")

    fun setProjectId(id: Long) = Log.i(TAG, "project $id")

    /** Writes the text's audio to the cache folder, then plays it; empty text is refused. */
    fun startTts(text: String, exceptionHandler: TtsExceptionHandler, callback: QCloudPlayerCallback) {
        if (text.isEmpty()) return exceptionHandler.onException(IllegalArgumentException("no text"))
        // Each character becomes 1600 samples, 0.2 s of 8-bit mono 440 Hz tone at 8 kHz: six
        // characters give 9600 samples, a 9644-byte file and 1200 ms of play, where Tencent's
        // controller synthesizes speech for the text.
        val samples = RATE / 5 * text.length
        val wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
        wav.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(RATE).putInt(RATE).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples)
        for (i in 0 until samples) wav.put((128 + 60 * sin(2 * PI * 440 * i / RATE)).toInt().toByte())
        val file = File(context.cacheDir, "tts_${Integer.toHexString(text.hashCode())}.wav")
        file.writeBytes(wav.array())
        this.callback = callback
        callback.onTTSPlayStart()
        callback.onTTSPlayAudioCachePath(file.path)
        play(1000L * samples / RATE)
    }

    fun pause() {
        if (state != "playing") return
        handler.removeCallbacks(end)
        left -= SystemClock.uptimeMillis() - since
        state = "paused"
    }

    fun resume() {
        if (state != "paused") return
        play(left)
        callback?.onTTSPlayResume()
    }

    fun stop() {
        if (state != "playing" && state != "paused") return
        handler.removeCallbacks(end)
        state = "stopped"
        callback?.onTTSPlayStop()
    }

    private fun play(millis: Long) {
        handler.removeCallbacks(end)
        left = millis
        since = SystemClock.uptimeMillis()
        handler.postDelayed(end, millis)
        state = "playing"
    }

    private companion object {
        const val TAG = "LongTextTtsController"
        const val RATE = 8000
    }
}
