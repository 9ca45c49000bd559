package com.evtalor.translation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val start = AppStart()

    @Test
    fun appStartsAnalyticsAndTheLauncherActivityRegistersCommonMessage() {
        assertTrue(start.app is MainApp)
        assertEquals("init key=YOUR_UMENG_APP_KEY channel=huawei文字转语音宝 deviceType=1",
            ShadowLog.getLogsForTag("UMConfigure").single().msg)
        assertEquals("page collection AUTO", ShadowLog.getLogsForTag("MobclickAgent").single().msg)
        // Without a CommonMessage handler DartExecutor.call would throw instead of answering.
        start.call("getAppChannel")
        assertEquals(1, start.answers.size)
    }

    @Test
    fun getAppChannelAnswersHuawei() {
        start.call("getAppChannel")
        assertEquals(listOf("huawei"), start.answers)
    }
}
