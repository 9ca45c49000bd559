/*
 * Starts the Flutter application, then initializes Umeng analytics as a phone device, with the key
 * and channel taken from BuildConfig.
 */
package com.evtalor.translation

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import io.flutter.app.FlutterApplication

class MainApp :FlutterApplication(){

    override fun onCreate() {
        super.onCreate()
        UMConfigure.init(this, BuildConfig.UMENG_APP_KEY,
                BuildConfig.UMENG_APP_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null)

        // Automatic mode lets the SDK record page views without manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }
}
