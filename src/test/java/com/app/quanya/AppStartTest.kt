package com.app.quanya

import android.content.Context
import android.view.View
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private fun hasTips() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(PreferenceKeys.hasTipsKey, Context.MODE_PRIVATE).getBoolean(PreferenceKeys.hasTipsKey, false)

    @Test
    fun firstRunShowsPrivacyDialogAndAgreeStoresFlagThenLoads() {
        val splash = AppHost.launch()
        assertEquals("SplashActivity", splash.javaClass.simpleName)
        assertTrue(AppHost.screen(splash).contains("用户条约"))

        AppHost.tap(splash, "同意")
        assertTrue(hasTips())
        // With no server to answer, loading ends on the error page with its refresh.
        AppHost.until(splash) { it.findViewById<View>(R.id.tv_refresh) != null }
    }

    @Test
    fun cancelClosesTheApp() {
        val splash = AppHost.launch()
        AppHost.tap(splash, "取消")
        assertTrue(splash.isFinishing)
        assertFalse(hasTips())
    }

    @Test
    fun agreedBeforeSkipsTheDialog() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceKeys.hasTipsKey, Context.MODE_PRIVATE)
            .edit().putBoolean(PreferenceKeys.hasTipsKey, true).commit()
        AppHost.launch()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
