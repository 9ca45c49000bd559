// Stand-in for the Tencent text-to-speech SDK's callbacks.
package com.tencent.qcloudtts.callback

interface QCloudPlayerCallback {
    fun onTTSPlayAudioCachePath(audioPath: String?)
    fun onTTSPlayWait()
    fun onTTSPlayStart()
    fun onTTSPlayResume()
    fun onTTSPlayEnd()
    fun onTTSPlayNext()
    fun onTTSPlayStop()
    fun onTTSPlayProgress(p0: String?, p1: Int)
}

fun interface TtsExceptionHandler {
    fun onException(e: Exception)
}
