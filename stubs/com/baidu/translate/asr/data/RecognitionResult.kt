// Stand-in for the Baidu speech translation client's result: the phrase heard and its translation.
package com.baidu.translate.asr.data

class RecognitionResult(val asrResult: String?, val transResult: String?)
