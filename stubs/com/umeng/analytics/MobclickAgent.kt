// Stand-in for the Umeng analytics agent: it logs what it is given.
package com.umeng.analytics

import android.util.Log

object MobclickAgent {
    /**
     * Only AUTO here; Umeng also has MANUAL modes.
     */
    enum class PageMode { AUTO }

    fun setPageCollectionMode(mode: PageMode) {
        Log.i("MobclickAgent", "page collection $mode")
    }
}
