/*
 * Connects a Flutter UI to three native speech services over one MethodChannel named
 * "CommonMessage": Baidu recognition with translation, Tencent one-sentence recognition, and
 * Tencent long-text speech synthesis. Dart calls arrive in the handler set in onCreate, which
 * picks a routine by method name; replies go back either through the MethodChannel.Result passed
 * in or later as invokeMethod events such as onSpeechResult, onRecognizeResult and onAudioPath.
 * Each client must be initialized before use. On Android M and above, the init routines request
 * runtime permissions and park the pending Result in initResult or initQQResult until
 * onRequestPermissionsResult answers it by request code. The language pair in from and to, and the
 * flags isInitClient and isInitClientQQ, are state shared between the handler and the recognition
 * routines.
 */
package com.evtalor.translation

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.PermissionChecker
import com.baidu.translate.asr.OnRecognizeListener
import com.baidu.translate.asr.TransAsrClient
import com.baidu.translate.asr.TransAsrConfig
import com.baidu.translate.asr.data.RecognitionResult
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizer
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizerListener
import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController
import com.tencent.qcloudtts.callback.QCloudPlayerCallback
import com.tencent.qcloudtts.callback.TtsExceptionHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel

/**
 * Implements QCloudOneSentenceRecognizerListener so the activity itself receives the Tencent
 * recorder start and stop events and recognition results, which it forwards to Dart.
 */
class MainActivity : FlutterActivity(), QCloudOneSentenceRecognizerListener {

//百度翻译SDK
    private var client: TransAsrClient? = null
    /**
     * Kept as a field because startRecognize changes its settings before each session and then
     * hands it back to the client with setConfig.
     */
    private var config: TransAsrConfig? = null

//腾讯文字转语音
    private var mTtsController: LongTextTtsController? = null
    /**
     * Holds the focus listener last registered by requestAudioFocus so abandonAudioFocus releases
     * that same object; it is null until the first request.
     */
    private var listener: AudioManager.OnAudioFocusChangeListener? = null

//腾讯语音识别
    private var recognizer: QCloudOneSentenceRecognizer? = null

    /**
     * Created in onCreate and used both for incoming calls and for events pushed to Dart; every
     * push uses ?., so events sent while it is null are dropped.
     */
    var mainChannel: MethodChannel? = null
    private val BD_APP_ID = "YOUR_BAIDU_APP_ID"
    private val BD_SECRET_KEY = "YOUR_BAIDU_SECRET_KEY"

    /**
     * Set to true only inside initClient and initQQClient; the start routines read these flags to
     * decide whether a client still has to be built.
     */
    var isInitClient = false
    var isInitClientQQ = false
    /**
     * The two request codes tell onRequestPermissionsResult which init flow, Baidu or Tencent, a
     * permission answer belongs to.
     */
    private val PERMISSION_REQUEST_CODE = 2014
    /**
     * Pending replies for initSpeechSDK and initRecognizeSDK, held across the system permission
     * dialog and cleared once answered.
     */
    var initResult: MethodChannel.Result? = null
    var initQQResult: MethodChannel.Result? = null

    /**
     * Language codes passed to the Baidu client's startRecognize; Dart changes them through
     * updateFrom and updateTo.
     */
    var from: String = "zh"
    var to: String = "en"

    private val REQUEST_CODE_QQ = 1002

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The channel name must match the one the Dart side uses, or no calls reach this handler.
        mainChannel = MethodChannel(flutterEngine?.dartExecutor, "CommonMessage")
        // Method names are tested by separate ifs. Init and start calls hand result to the routine
        // they call, which answers after its permission checks, while stopRecognizeAudio and
        // stopRecognize answer right after stopping.
        mainChannel?.setMethodCallHandler { methodCall, result ->
            if (methodCall.method.equals("getAppChannel")) {
                result.success("huawei")
            }

            if (methodCall.method == "initSpeechSDK") {
                initSdk(result)
            }

            if (methodCall.method == "initTxtSDK") {
                initTxt2Audio()
            }
            if (methodCall.method == "transferTxt") {
                // The argument is cast directly to String, so transferTxt expects the text itself
                // as the call argument.
                val txt = methodCall.arguments as String
                transferTxt(txt)
            }

            if (methodCall.method == "initRecognizeSDK") {
                initRecongnizerSdk(result)
            }

            if (methodCall.method == "startRecognizeAudio") {
                startRecongnizeQQ(result)
            }

            if (methodCall.method == "stopRecognizeAudio") {
                stopRecordAudio()
                result.success("stopRecordAudio")
            }

            if (methodCall.method == "updateFrom") {
                // toString turns whatever argument arrives into the language code used by the next
                // startRecognize.
                from = methodCall.arguments.toString()
            }
            if (methodCall.method == "updateTo") {
                to = methodCall.arguments.toString()
            }
            if (methodCall.method == "startRecognize") {
                startRecognize(result)
            }
            if (methodCall.method == "stopRecognize") {
                stopRecognize()
                result.success("stopRecognize")
            }

        }
    }

    /**
     * Each of these playback helpers does nothing until initTxt2Audio has created the controller.
     */
    fun pauseTxtAudio(){
        if (mTtsController != null) {
            mTtsController!!.pause()
        }
    }

    fun stopTxtAudio(){
        if (mTtsController != null) {
            mTtsController!!.stop()
        }
    }

    fun resumeTxtAudio(){
        if (mTtsController != null) {
            mTtsController!!.resume()
        }
    }

    private fun transferTxt(txt:String){
        // The controller is dereferenced with !!, so initTxtSDK must run before transferTxt. Voice
        // settings are applied again on every call, before synthesis starts.
        mTtsController!!.setVoiceSpeed(0)
        mTtsController!!.setVoiceType(0)
        mTtsController!!.setVoiceLanguage(1)
        mTtsController!!.setProjectId(0);

        // Errors given to the exception handler are not passed on. Of the player callbacks, only
        // the cached audio path is forwarded to Dart.
        mTtsController?.startTts(txt, TtsExceptionHandler { e -> }, object : QCloudPlayerCallback {
            override fun onTTSPlayAudioCachePath(audioPath: String?) {
                // Posted to the UI thread because Flutter platform channel messages must be sent
                // from the main thread, and the SDK may call back on another thread.
                runOnUiThread {
                    mainChannel?.invokeMethod("onAudioPath",audioPath)
                }
            }

            // The remaining player events have empty bodies, so Dart hears nothing about start,
            // pause, progress or end.
            override fun onTTSPlayWait() {
            }

            override fun onTTSPlayStart() {
            }

            override fun onTTSPlayResume() {
            }

            override fun onTTSPlayEnd() {
            }

            override fun onTTSPlayNext() {
            }

            override fun onTTSPlayStop() {
            }

            override fun onTTSPlayProgress(p0: String?, p1: Int) {
            }

        })
    }

    /**
     * The controller is created only on the first call. Later calls reuse it but still go through
     * requestAudioFocus again.
     */
    private fun initTxt2Audio() {
        // 初始化 ,appId,secretId,secretKey
        if (mTtsController == null) {
            var appId: Long = 0
            var secretId = "YOUR_TENCENT_SECRET_ID"
            var secretKey = "YOUR_TENCENT_SECRET_KEY"
            mTtsController = LongTextTtsController()
            mTtsController!!.init(this, appId, secretId, secretKey)
        }
        requestAudioFocus(mTtsController!!)

    }


    /**
     * 申请焦点
     */
    private fun requestAudioFocus(ttsController: LongTextTtsController) {
        //当播放其他音频的时候暂停音乐播放
        abandonAudioFocus()
        // Only a permanent AUDIOFOCUS_LOSS stops playback. Transient losses and ducking fall
        // outside the when, so playback continues.
        listener = object: AudioManager.OnAudioFocusChangeListener{
            override fun onAudioFocusChange(focusChange: Int) {
                when(focusChange){
                    AudioManager.AUDIOFOCUS_LOSS->{
                        mTtsController!!.stop()
                    }
                }
            }

        }
        (applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager)?.requestAudioFocus(listener
                , AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN)
    }


    /**
     * 释放音频焦点
     */
    private fun abandonAudioFocus() {
        (applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager)?.abandonAudioFocus(listener)
    }

//百度翻译相关方法
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request code settles its own pending result once, so the Baidu and Tencent init flows
        // can be pending at the same time.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // all() on an empty array is true, so a request interrupted with no grant results is
            // treated as fully granted.
            val isAllGranted = grantResults.all { it ==  PackageManager.PERMISSION_GRANTED }
            if (isAllGranted) {
                // The client is built before the reply, so Dart sees true only once the client
                // exists.
                initClient()
                initResult?.success(true)
            } else {
                if(initResult != null) {
                    initResult?.success(false)
                }
                Toast.makeText(this, "未授予应用权限，请授予权限后再试", Toast.LENGTH_SHORT).show()
            }
            initResult = null
        }

        if (requestCode == REQUEST_CODE_QQ) {
            val isAllGranted = grantResults.all { it ==  PackageManager.PERMISSION_GRANTED }
            if (isAllGranted) {
                // initQQClient checks for an existing recognizer, so repeated grants do not build
                // a second one.
                initQQClient()
                initQQResult?.success(true)
            } else {
                if(initQQResult != null) {
                    initQQResult?.success(false)
                }
                Toast.makeText(this, "未授予应用权限，请授予权限后再试", Toast.LENGTH_SHORT).show()
            }
            initQQResult = null
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so the client is built and the
     * reply sent at once. Otherwise the reply waits for onRequestPermissionsResult with
     * PERMISSION_REQUEST_CODE. It requests the same three permissions that startRecognize later
     * checks.
     */
    private fun initSdk(result:MethodChannel.Result?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initResult = result
            requestPermissions(
                    arrayOf(
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), PERMISSION_REQUEST_CODE)
        } else {
            initClient()
            result?.success(true)
        }
    }


    /**
     * Follows the same pattern as initSdk but uses REQUEST_CODE_QQ. It asks for the storage read,
     * storage write and microphone permissions that startRecongnizeQQ checks.
     */
    private fun initRecongnizerSdk(result:MethodChannel.Result?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initQQResult = result
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                ),REQUEST_CODE_QQ)
        } else {
            initQQClient()
            result?.success(true)
        }
    }

    private fun initQQClient(){
        if (recognizer == null) {
            // The activity registers itself as the callback, so didStartRecord, didStopRecord and
            // recognizeResult receive this recognizer's events.
            recognizer = QCloudOneSentenceRecognizer(this, "YOUR_TENCENT_APP_ID", "YOUR_TENCENT_SECRET_ID", "YOUR_TENCENT_SECRET_KEY")
            recognizer?.setCallback(this)
            isInitClientQQ = true
        }
    }

    private fun initClient() {
        // Unlike initQQClient, this builds a new config and client on every call, replacing any
        // earlier ones.
        config = TransAsrConfig(BD_APP_ID, BD_SECRET_KEY)
        client = TransAsrClient(this, config!!)
        client?.setRecognizeListener(object : OnRecognizeListener {
            // Only code 0 produces an onSpeechResult event, carrying code 0 with the recognized
            // text and its translation; any other code sends nothing to Dart.
            override fun onRecognized(code: Int, result: RecognitionResult?) {
                // 识别结束
                if (code == 0) {
                    if (code == 0) {
                        mainChannel?.invokeMethod("onSpeechResult", mutableMapOf("code" to 0,
                            "asrResult" to result?.asrResult,"transResult" to result?.transResult))
                    } else {
                        mainChannel?.invokeMethod("onSpeechResult", mutableMapOf("code" to -1,
                            "asrResult" to result?.asrResult,"transResult" to result?.transResult))
                    }
                }
            }
        })
        isInitClient = true
    }

    /**
     * Checks microphone, storage write and phone state in that order. The first missing one
     * answers false, shows a dialog whose confirm button opens app settings, and returns. For
     * example, if the microphone is granted but storage is denied, Dart gets false plus the
     * storage dialog, and phone state is never checked.
     */
    private fun startRecognize(result:MethodChannel.Result?) {
        val status = PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        if (status != PermissionChecker.PERMISSION_GRANTED) {
            result?.success(false)
            AlertDialog.Builder(this)
                    .setTitle("权限提示")
                    .setMessage("请允许获取麦克风权限")
                    .setPositiveButton("确定") { dialog, which -> toSelfSetting(this) }
                    .setNegativeButton("取消") { dialog, which -> dialog?.dismiss() }.create().show()
            return
        }
        val status2 = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (status2 != PermissionChecker.PERMISSION_GRANTED) {
            result?.success(false)
            AlertDialog.Builder(this)
                    .setTitle("权限提示")
                    .setMessage("请允许获取存储权限")
                    .setPositiveButton("确定") { dialog, which -> toSelfSetting(this) }
                    .setNegativeButton("取消") { dialog, which -> dialog?.dismiss() }.create().show()
            return
        }
        val status3 = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        if (status3 != PermissionChecker.PERMISSION_GRANTED) {
            result?.success(false)
            AlertDialog.Builder(this)
                    .setTitle("权限提示")
                    .setMessage("请允许电话状态权限")
                    .setPositiveButton("确定") { dialog, which -> toSelfSetting(this) }
                    .setNegativeButton("取消") { dialog, which -> dialog?.dismiss() }.create().show()
            return
        }

        if (!isInitClient) {
            initSdk(initResult)
        }
        config!!.isPartialCallbackEnabled = false // 关闭说话过程中实时识别回调
        config!!.isAutoPlayTts = true // 自动播放翻译结果tts
        config!!.ttsEnglishType = 0 // 播放tts时英文的播报音
        config!!.recognizeStartAudioRes = R.raw.bdspeech_recognition_start // 设置startRecognize开始的音效
        // setConfig runs before startRecognize so the settings above apply to this session.
        client!!.setConfig(config)
        // from and to default to "zh" and "en" and are changed through updateFrom and updateTo.
        client!!.startRecognize(from, to)
        // true only means the session started; the text and its translation arrive later as
        // onSpeechResult.
        result?.success(true)

    }

    private fun stopRecognize() {
        // Needs a client built by initClient.
        client!!.stopRecognize()
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any Context. On API 9 and above it opens the
     * app-details settings screen for this package; the other branch covers API 8 and below, so
     * together they cover every level.
     */
    fun toSelfSetting(context: Context) {
        val mIntent = Intent()
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            mIntent.data = Uri.fromParts("package", context.packageName, null)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            mIntent.action = Intent.ACTION_VIEW
            mIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
            mIntent.putExtra("com.android.settings.ApplicationPkgName", context.packageName)
        }
        context.startActivity(mIntent)
    }


//腾讯识别回调
    private fun stopRecordAudio(){
        // Stopping before initRecognizeSDK has built a recognizer does nothing.
        if(recognizer != null) {
            recognizer!!.stopRecognizeWithRecorder()
        }
    }

    /**
     * Runs the same three-step permission check as startRecognize, but the third check is storage
     * read instead of phone state. It then builds the recognizer if no earlier init has done so.
     */
    fun startRecongnizeQQ(result:MethodChannel.Result?) {
        val status = PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        if (status != PermissionChecker.PERMISSION_GRANTED) {
            result?.success(false)
            AlertDialog.Builder(this)
                    .setTitle("权限提示")
                    .setMessage("请允许获取麦克风权限")
                    .setPositiveButton("确定") { dialog, which -> toSelfSetting(this) }
                    .setNegativeButton("取消") { dialog, which -> dialog?.dismiss() }.create().show()
            return
        }
        val status2 = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (status2 != PermissionChecker.PERMISSION_GRANTED) {
            result?.success(false)
            AlertDialog.Builder(this)
                    .setTitle("权限提示")
                    .setMessage("请允许获取存储权限")
                    .setPositiveButton("确定") { dialog, which -> toSelfSetting(this) }
                    .setNegativeButton("取消") { dialog, which -> dialog?.dismiss() }.create().show()
            return
        }
        val status3 = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (status3 != PermissionChecker.PERMISSION_GRANTED) {
            result?.success(false)
            AlertDialog.Builder(this)
                    .setTitle("权限提示")
                    .setMessage("请允许读取本地存储")
                    .setPositiveButton("确定") { dialog, which -> toSelfSetting(this) }
                    .setNegativeButton("取消") { dialog, which -> dialog?.dismiss() }.create().show()
            return
        }


        if (!isInitClientQQ) {
            initQQClient()
        }


        try{
            // Exceptions from setup or from starting the recorder are printed. Progress and text
            // reach Dart through the listener callbacks below rather than through result.
            recognizer!!.setDefaultParams(0, 0, 0, 1, null);
            recognizer!!.recognizeWithRecorder()
            recognizer!!.setQCloudOneSentenceRecognizerAudioPathListener { }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun didStartRecord() {
        // Called by the SDK when recording begins, and forwarded so Dart can update its recording
        // state.
        mainChannel?.invokeMethod("onRecognizeStart", "didStartRecord")
    }

    override fun didStopRecord() {
        mainChannel?.invokeMethod("onRecognizeEnd", "didStartRecord")
    }

    override fun recognizeResult(recognizer: QCloudOneSentenceRecognizer?, result: String?, e: java.lang.Exception?
    ) {
        // Only the text is forwarded; e is not sent, and a null result reaches Dart as null.
        mainChannel?.invokeMethod("onRecognizeResult", result)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the recognizer's audio service binding and the audio focus when the activity is destroyed.
        recognizer?.unBindAudioAudioService()
        abandonAudioFocus()
    }



}
