/*
 * Tests the app's push handling from message to tap. Each test builds a PushResponse, turns it
 * into JSON with Gson, wraps it in a GTTransmitMessage and hands it to the service class the app
 * registered with PushManager. The test then reads the posted notification through Robolectric's
 * NotificationManager shadow. Its remote views are inflated to check the texts and icon, and its
 * content intent is inspected, or sent to follow a tap. Server hit counters confirm that the show
 * and click statistic URLs were requested, and waits poll the main looper with until.
 */
package com.app.quanya

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.business.activity.WebSubActivity
import com.app.quanya.host.AppHost
import com.app.quanya.protocol.bean.response.PushResponse
import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTTransmitMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {
    /** The service the app registered with the push SDK, as the SDK starts it. */
    @Suppress("UNCHECKED_CAST")
    private fun startService() =
        Robolectric.buildService(PushManager.getInstance().intentServiceClass as Class<Service>).create().get() as GTIntentService
    /**
     * One service instance is shared by every push in a test unless the caller passes `by`.
     * startService builds a fresh service on each call, which the second test uses for a restarted
     * service. The cast inside startService fails if the app has not registered a service class
     * yet, because intentServiceClass is still null then.
     */
    private val service by lazy { startService() }
    /**
     * This is a getter, so every read returns a shadow of the current NotificationManager, with
     * the ids and counts the app has posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Title and content are fixed so tests can match them. `show` defaults to an empty string,
     * while `icon` and `click` default to null. The service is passed as its own Context to the
     * callback.
     */
    private fun push(url: String, icon: String? = null, show: String = "", click: String? = null, by: GTIntentService = service) {
        val payload = PushResponse().apply {
            title = "标题"; content = "内容"; this.icon = icon; this.url = url; showStatistUrl = show; clickStatistUrl = click
        }
        by.onReceiveMessageData(by, GTTransmitMessage(Gson().toJson(payload).toByteArray()))
    }

    /** The notification's views as the status bar draws them. */
    private fun views(n: Notification) = n.contentView.apply(app, FrameLayout(app))

    /**
     * Each call inflates the remote views again, so the drawable is whatever the app last set on
     * iv_notify_icon.
     */
    private fun icon(n: Notification) = views(n).findViewById<ImageView>(R.id.iv_notify_icon).drawable

    /**
     * savedIntent is the Intent wrapped in the PendingIntent, so its component and extras show
     * what a tap would start without sending it.
     */
    private fun opens(n: Notification) = shadowOf(n.contentIntent).savedIntent

    /**
     * Searches depth first and returns the first WebView under `view`, or null if there is none.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun pushShowsTitleContentAndServedIconCountsTheShowStatAndOpensItsPage() {
        val main = openMain()
        // An 8x8 JPEG is served as the icon, so the width check below can tell the downloaded
        // bitmap apart from a bundled resource.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // The counts start from the current hit counts because the server is shared and may
        // already hold hits from earlier tests.
        val shows = server.hits["stat/show"] ?: 0
        val clicks = server.hits["stat/click"] ?: 0
        push(server.url + "web/news", server.addPhoto(jpeg.toByteArray()), server.url + "stat/show", server.url + "stat/click")

        // With an icon URL, the notification appears only after the download, so the test waits
        // instead of asserting at once.
        until(main) { notifications.size() == 1 }
        val n = notifications.allNotifications.single()
        val views = views(n)
        assertEquals("标题", views.findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals("内容", views.findViewById<TextView>(R.id.text_content).text.toString())
        assertEquals(8, (icon(n) as BitmapDrawable).bitmap.width)
        until(main) { server.hits["stat/show"] == shows + 1 }
        // Not tapped: no click is counted.
        AppHost.settle(main, 300)
        // The 300 ms settle above gives a stray click request time to arrive before the count is
        // compared.
        assertEquals(clicks, server.hits["stat/click"] ?: 0)
        // The tap target is WebSubActivity, with the page URL in the pushUrl extra; sending the
        // intent is left to the third test.
        assertEquals(WebSubActivity::class.java.name, opens(n).component!!.className)
        assertEquals(server.url + "web/news", opens(n).getStringExtra("pushUrl"))
    }

    @Test
    fun iconIsTheAppIconWithoutUrlAndThePushIconWhenItsDownloadFailsEachPushItsOwn() {
        val main = openMain()
        push(server.url + "web/a")
        // Without an icon URL, the app icon is used and notification 1 is already posted when push
        // returns, so no wait is needed.
        assertEquals(R.mipmap.icon_app, shadowOf(icon(notifications.getNotification(1))).createdFromResId)

        // The test relies on the server failing this photo, so the bundled push drawable is
        // expected in its place.
        push(server.url + "web/b", server.url + "photos/999.jpg")
        until(main) { notifications.size() == 2 }
        assertEquals(R.drawable.push, shadowOf(icon(notifications.getNotification(2))).createdFromResId)
        // Each notification keeps its own URL: the second push must not overwrite the extras of
        // the first pending intent.
        assertEquals(server.url + "web/a", opens(notifications.getNotification(1)).getStringExtra("pushUrl"))
        assertEquals(server.url + "web/b", opens(notifications.getNotification(2)).getStringExtra("pushUrl"))

        // The SDK started the service anew, whose ids begin again: the new push opens its own page.
        push(server.url + "web/c", by = startService())
        // The new service starts numbering at 1 again and replaces notification 1. Its pending
        // intent must carry web/c, not the old web/a extras.
        assertEquals(server.url + "web/c", opens(notifications.getNotification(1)).getStringExtra("pushUrl"))
    }

    @Test
    fun tappedPushOpensItsPageTitledByThePageCountsTheClickAndBackGoesThroughThePagesToTheMainScreen() {
        val main = openMain()
        val clicks = server.hits["stat/click"] ?: 0
        push(server.url + "web/page", click = server.url + "stat/click")
        // Sending only queues the start; it is picked up while until steps the looper.
        notifications.getNotification(1).contentIntent.send()

        val page = until(main) { it is WebSubActivity } as WebSubActivity
        val web = webView(page.window.decorView)!!
        // The page loads exactly the pushed URL, taken from the pushUrl extra.
        assertEquals(server.url + "web/page", shadowOf(web).lastLoadedUrl)
        // The page's <title>, as the web view reports it once loaded.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "page")
        // The first child of titleBar holds the title text.
        assertEquals("page", (page.titleBar.getChildAt(0) as TextView).text.toString())
        // The click statistic is requested once the tapped page opens.
        until(page) { server.hits["stat/click"] == clicks + 1 }

        // The user follows a link on the page.
        shadowOf(web).pushEntryToHistory(server.url + "web/page")
        // Two history entries make canGoBack true, so the first back press stays inside the web
        // view.
        shadowOf(web).pushEntryToHistory(server.url + "web/next")
        page.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
        // With no web history left, back finishes WebSubActivity. assertSame shows that the same
        // main WebActivity instance comes back on top, rather than a new one.
        page.onBackPressed()
        assertSame(main, until(page) { it is WebActivity })
        assertTrue(page.isFinishing)
    }
}
