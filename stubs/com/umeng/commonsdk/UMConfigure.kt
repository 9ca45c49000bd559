// Stand-in for the Umeng analytics SDK's set-up: it logs what it is given.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    /**
     * Ignores context and pushSecret, unlike Umeng's init.
     */
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String?) {
        Log.i("UMConfigure", "init key=$appKey channel=$channel deviceType=$deviceType")
    }
}
