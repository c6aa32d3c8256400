/*
 * Drives the app from launch to its main screen and checks the start path. It covers the agreement
 * dialog on SplashActivity, where agreeing stores the tips flag and cancelling closes the app, and
 * the CHANNEL metadata, which decides whether the logo animates. It also checks that the tabs come
 * from the server, or from the cache when the server is down, and that the error page's refresh
 * button retries. Each test starts with AppHost.launch and reads the screen through
 * AppHost.screen.
 */
package com.app.quanya

import android.view.View
import com.app.quanya.business.SplashActivity
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {
    /**
     * The flag lives in a preferences file named after its own key, and reads false until the user
     * has agreed once.
     */
    private fun hasTips() = prefs(PreferenceKeys.hasTipsKey).getBoolean(PreferenceKeys.hasTipsKey, false)

    /**
     * Skips the first two lines of the screen text and any toast lines, so only the tab names are
     * left, in bar order.
     */
    private fun tabNames(main: WebActivity) = AppHost.screen(main).lines().drop(2).map { it.trim() }.filter { !it.startsWith("(toast)") }

    @Test
    fun firstChannelAgreesAnimatesLogoThenOpensServerTabs() {
        val splash = AppHost.launch() as SplashActivity
        // A first launch shows the agreement dialog on the splash screen.
        assertTrue(AppHost.screen(splash).contains("用户条约"))

        AppHost.tap(splash, "同意")
        assertTrue(hasTips())
        // The first wait needs the logo to become visible before the second wait looks for
        // WebActivity, so this channel must show the logo on its way to the main screen.
        val main = AppHost.until(splash) { splash.logoView?.visibility == View.VISIBLE }
            .let { AppHost.until(it) { a -> a is WebActivity } as WebActivity }
        // The server's three tabs come first, followed by "我的", which is always added last.
        assertEquals(listOf("首页", "发帖", "发现", "我的"), tabNames(main))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun otherChannelLoadsTabsWithoutTheLogo() {
        // The channel is put into the app's meta-data before launch, so the splash screen reads
        // "other" when it starts.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("CHANNEL", "other")
        // One server tab for this channel, so with the "我的" tab appended the bar has two names.
        server.setTabs("other", listOf("其他" to server.url + "web/other"))
        val splash = AppHost.launch() as SplashActivity
        AppHost.tap(splash, "同意")
        val main = AppHost.until(splash) { it is WebActivity } as WebActivity
        // On this channel the logo view is never created, so it stays null.
        assertNull(splash.logoView)
        assertEquals(listOf("其他", "我的"), tabNames(main))
    }

    @Test
    fun cancelClosesTheApp() {
        val splash = AppHost.launch()
        AppHost.tap(splash, "取消")
        assertTrue(splash.isFinishing)
        // Cancelling writes nothing, so the next launch would show the dialog again.
        assertFalse(hasTips())
    }

    @Test
    fun agreedBeforeSkipsTheDialog() {
        // commit writes at once, so the flag is stored before the app reads it on launch.
        prefs(PreferenceKeys.hasTipsKey).edit().putBoolean(PreferenceKeys.hasTipsKey, true).commit()
        AppHost.launch()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun serverDownUsesTheCachedTabs() {
        // The first run agrees, loads the tabs from the server and caches them; relaunching needs
        // no tap because the flag stays stored.
        val served = tabNames(openMain())
        AppHost.close()
        server.down = true
        // The server is down for the relaunch, so the same names can only come from the cache.
        val main = AppHost.until(AppHost.launch()) { it is WebActivity } as WebActivity
        assertEquals(served, tabNames(main))
    }

    @Test
    fun serverDownWithoutCacheShowsErrorPageWhoseRefreshRetries() {
        server.down = true
        val splash = AppHost.launch()
        AppHost.tap(splash, "同意")
        // With no cache and no server, the splash screen ends on the error page, which is found
        // here by its refresh view.
        AppHost.until(splash) { it.findViewById<View>(R.id.tv_refresh) != null }

        server.down = false
        AppHost.tap(splash, "刷新")
        // The server is back before the tap, so the retry reaches the main screen.
        assertNotNull(AppHost.until(splash) { it is WebActivity })
    }
}
