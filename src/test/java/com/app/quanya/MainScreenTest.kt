/*
 * Checks WebActivity's main screen. Every server tab becomes a WebFragment holding that tab's url,
 * and the "我的" tab becomes a UserFragment placed last. The checked tab shows the title color and
 * its pressed icon, the other tabs a grey color and their release icons. Back first steps through
 * the web page's history and then needs two presses to finish. A start with no tabs and no network
 * must toast, still exit, and crash nothing. The helpers read the tab list's children by index and
 * the fragments from the FragmentController of fl_web.
 */
package com.app.quanya

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.app.quanya.base.FragmentController
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.business.web.WebFragment
import com.app.quanya.host.AppHost
import com.app.quanya.my.user.UserFragment
import com.app.webagent.view.WebAgentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    /**
     * Reads the i-th laid-out child of the tab list; all four tabs are on screen here, so the
     * child index is the tab's position.
     */
    private fun item(main: WebActivity, i: Int) = (main.findViewById(R.id.rv_tab) as RecyclerView).getChildAt(i)
    private fun name(main: WebActivity, i: Int) = item(main, i).findViewById(R.id.tv_name) as TextView
    /**
     * The shadow of the drawable records which resource it came from, which shows the pressed or
     * released icon.
     */
    private fun icon(main: WebActivity, i: Int) = shadowOf((item(main, i).findViewById(R.id.iv_tab) as ImageView).drawable).createdFromResId
    /**
     * Lists the controller's fragments in order, from 0 until getCount.
     */
    private fun fragments(main: WebActivity) = FragmentController.getOrCreate(main.supportFragmentManager, R.id.fl_web)
        .let { c -> (0 until c.getCount()).map { c.getFragment(it) } }

    @Test
    fun tabBarHasOneWebPagePerServerTabAndTheMePageLast() {
        val main = openMain()
        // The checked tab takes the title background color, the unchecked tabs "#bcbcbc".
        val checked = app.resources.getColor(R.color.top_title_bg)
        assertEquals(checked, name(main, 0).currentTextColor)
        assertEquals(R.mipmap.icon_homepage_press, icon(main, 0))
        assertEquals(Color.parseColor("#bcbcbc"), name(main, 1).currentTextColor)
        assertEquals(R.mipmap.icon_post_release, icon(main, 1))
        assertEquals(R.mipmap.icon_me_release, icon(main, 3))

        val pages = fragments(main)
        // The default channel's three server tabs give three web pages, in tab order.
        assertEquals(listOf(server.url + "web/home", server.url + "web/post", server.url + "web/discover"),
            pages.filterIsInstance<WebFragment>().map { it.url })
        assertTrue(pages.last() is UserFragment)
        assertTrue(pages[0].isVisible)
    }

    @Test
    fun tappingATabShowsItsPageAndChecksIt() {
        val main = openMain()
        item(main, 3).performClick()
        until(main) { fragments(main).last().isVisible }
        assertFalse(fragments(main)[0].isVisible)
        assertEquals(R.mipmap.icon_me_press, icon(main, 3))
        assertEquals(R.mipmap.icon_homepage_release, icon(main, 0))
    }

    @Test
    fun backGoesThroughWebHistoryThenNeedsTwoPressesToExit() {
        val main = openMain()
        val web = (fragments(main)[0].view as WebAgentView).webView
        // Two history entries let the web view go back, so the first press goes back instead of
        // counting toward exit.
        shadowOf(web).pushEntryToHistory(server.url + "web/home")
        shadowOf(web).pushEntryToHistory(server.url + "web/next")
        main.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(main.isFinishing)

        // With that step taken, the next press only shows the exit toast, and a third press
        // finishes the activity.
        main.onBackPressed()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** Opened without tabs (as from a push page) while offline, with nothing cached. */
    @Test
    fun withoutTabsOrCacheTheScreenToldOfTheNetworkAndBackStillExits() {
        server.down = true
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions on the test thread are collected instead of failing the test at some
        // other point, so the test can assert there were none.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // The activity is started straight from an intent that carries no tabs, while the
            // server is down and nothing is cached.
            val main = AppHost.start(Intent(app, WebActivity::class.java))
            until(main) { ShadowToast.getTextOfLatestToast() == "网络连接异常，请稍后再试" }
            main.onBackPressed()
            assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
            main.onBackPressed()
            assertTrue(main.isFinishing)
            // Settling lets the finishing activity reach onDestroy, so a crash during teardown
            // would also be caught.
            AppHost.settle(main, 200)
            assertTrue(main.isDestroyed)
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            // The old handler is restored even when an assertion fails, so later tests keep the
            // default behavior.
            thread.uncaughtExceptionHandler = handler
        }
    }
}
