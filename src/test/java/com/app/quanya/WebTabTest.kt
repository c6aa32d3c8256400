/*
 * Tests the WebAgentView of the main screen's first WebFragment through Robolectric's WebView
 * shadow. It checks the URL loaded and the user agent, calls the android JavaScript bridge by
 * reflection, and forces a failed load to show the error page. The shadow counts reload and
 * goForward calls, so assertions check those counts rather than page content.
 */
package com.app.quanya

import android.os.Looper
import android.view.View
import com.app.quanya.business.activity.ShareActivity
import com.app.quanya.business.web.WebFragment
import com.app.webagent.view.WebAgentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebTabTest : AppTest() {
    private fun firstPage() = openMain().supportFragmentManager.fragments.filterIsInstance<WebFragment>()[0].view as WebAgentView

    @Test
    fun pageLoadsTheTabUrlWithTheAppUserAgent() {
        val page = firstPage()
        assertEquals(server.url + "web/home", shadowOf(page.webView).lastLoadedUrl)
        // The app's user agent ends in /kkeymall.
        assertTrue(page.webView.settings.userAgentString.endsWith("/kkeymall"))
    }

    @Test
    fun jsBridgeRefreshesGoesForwardAndShares() {
        val page = firstPage()
        val bridge = shadowOf(page.webView).getJavascriptInterface("android")
        bridge.javaClass.getMethod("refresh").invoke(bridge)
        // The bridge's refresh takes effect only when the main looper runs, so the count is read
        // after idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(page.webView).reloadInvocations)
        shadowOf(page.webView).pushEntryToHistory(server.url + "web/home")
        shadowOf(page.webView).pushEntryToHistory(server.url + "web/next")
        // Two history entries and a goBack leave a page ahead, so goForward has somewhere to go.
        page.webView.goBack()
        bridge.javaClass.getMethod("goForward").invoke(bridge)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(page.webView).goForwardInvocations)

        bridge.javaClass.getMethod("share", String::class.java, String::class.java, String::class.java)
            .invoke(bridge, "标题", server.url + "photos/1.jpg", server.url + "web/home")
        // No looper step ran since the share call, so the started intent is still queued here.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, intent.component!!.className)
        assertEquals("标题", intent.getStringExtra("title"))
        assertEquals(server.url + "web/home", intent.getStringExtra("url"))
        assertEquals(server.url + "photos/1.jpg", intent.getStringExtra("icon"))
    }

    @Test
    fun failedLoadShowsTheErrorPageWhoseRefreshReloads() {
        val page = firstPage()
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; any received error shows the page's error view.
        shadowOf(page.webView).webViewClient.onReceivedError(page.webView, -2, "net::ERR", server.url + "web/home")
        val refresh = page.findViewById<View>(R.id.tv_refresh)
        assertTrue(refresh.isShown)

        refresh.performClick()
        assertEquals(1, shadowOf(page.webView).reloadInvocations)
        // Refreshing hides the error view as well as reloading.
        assertTrue(!refresh.isShown)

        // The page's own refresh, called as scripts call the bridge: on the web view's thread.
        shadowOf(page.webView).webViewClient.onReceivedError(page.webView, -2, "net::ERR", server.url + "web/home")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val bridge = shadowOf(page.webView).getJavascriptInterface("android")
        var error: Throwable? = null
        // Any exception is kept and rethrown on the test thread after the looper idles, because a
        // throw inside the thread would not fail the test.
        thread { runCatching { bridge.javaClass.getMethod("refresh").invoke(bridge) }.onFailure { error = it } }.join()
        shadowOf(Looper.getMainLooper()).idle()
        error?.let { throw it }
        // The count includes the earlier refresh, so 2 means one more reload.
        assertEquals(2, shadowOf(page.webView).reloadInvocations)
        assertTrue(!refresh.isShown)
    }
}
