/*
 * Tests the share sheet that the page's JavaScript bridge opens. openSheet calls the bridge's
 * share method by reflection and waits for ShareActivity. Items are then tapped by their visible
 * text. A client counts as present once its package is installed in Robolectric's package manager.
 * Tapping an item whose client is present hands an external intent out, which AppHost collects in
 * handedOut. The test answers that intent with receiveResult to drive the result toast and the
 * closing of the sheet.
 */
package com.app.quanya

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import com.app.quanya.business.activity.ShareActivity
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.business.web.WebFragment
import com.app.quanya.host.AppHost
import com.app.webagent.view.WebAgentView
import com.umeng.socialize.UMShareAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareTest : AppTest() {
    /**
     * These are getters, so they read the server URL each time they are used.
     */
    private val icon get() = server.url + "photos/1.jpg"
    private val page get() = server.url + "web/home"

    /** The share sheet as the page's "share" bridge call opens it. */
    private fun openSheet(main: WebActivity): ShareActivity {
        // Takes the first WebFragment of the main screen; its root view is a WebAgentView that
        // holds the WebView.
        val web = (main.supportFragmentManager.fragments.filterIsInstance<WebFragment>()[0].view as WebAgentView).webView
        val bridge = shadowOf(web).getJavascriptInterface("android")
        // The bridge's type is only known at runtime, hence reflection. The arguments are title,
        // icon and page URL, in that order.
        bridge.javaClass.getMethod("share", String::class.java, String::class.java, String::class.java).invoke(bridge, "标题", icon, page)
        return until(main) { it is ShareActivity } as ShareActivity
    }

    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    /**
     * The !! fails the test if the sheet has no loading view.
     */
    private fun loading(sheet: ShareActivity) = sheet.psl_share.loadingView!!.isShown

    /** Taps [item], then returns the request the sheet handed to the client app. */
    private fun shareTo(sheet: ShareActivity, item: String): Intent {
        AppHost.tap(sheet, item)
        // The loading view must already show when the tap returns, before the intent is handed
        // out.
        assertTrue(loading(sheet))
        until(sheet) { AppHost.handedOut.isNotEmpty() }
        // removeAt(0) consumes the request, so a later share in the same test again waits for a
        // new one.
        return AppHost.handedOut.removeAt(0)
    }

    @Test
    fun installedClientGetsThePageAndItsSuccessClosesTheSheet() {
        install(UMShareAPI.PACKAGE_WECHAT)
        val sheet = openSheet(openMain())
        val request = shareTo(sheet, "朋友圈")
        assertEquals(UMShareAPI.PACKAGE_WECHAT, request.`package`)
        // WEIXIN_CIRCLE is the platform sent for the 朋友圈 item.
        assertEquals("WEIXIN_CIRCLE", request.getStringExtra(UMShareAPI.EXTRA_PLATFORM))
        assertEquals(page, request.getStringExtra(UMShareAPI.EXTRA_URL))
        assertEquals("标题", request.getStringExtra(UMShareAPI.EXTRA_TITLE))
        // The sheet sends the title as the description too.
        assertEquals("标题", request.getStringExtra(UMShareAPI.EXTRA_DESCRIPTION))
        assertEquals(icon, request.getStringExtra(UMShareAPI.EXTRA_THUMB))

        // RESULT_OK with an Intent that has no EXTRA_ERROR counts as success.
        shadowOf(sheet).receiveResult(request, Activity.RESULT_OK, Intent())
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.isFinishing)
    }

    @Test
    fun missingClientOnlyToastsAndCancelOrBlankClose() {
        val main = openMain()
        val sheet = openSheet(main)
        // QQ and QQ空间 both need the qq client, and 微信 and 朋友圈 both need 微信. Nothing is installed,
        // so each tap should only toast. Resetting the toast first makes each check see this tap's
        // toast alone.
        for ((item, client) in listOf("QQ" to "qq", "QQ空间" to "qq", "微信" to "微信", "朋友圈" to "微信", "微博" to "微博")) {
            ShadowToast.reset()
            AppHost.tap(sheet, item)
            assertEquals("请先安装${client}客户端", ShadowToast.getTextOfLatestToast())
        }
        AppHost.settle(sheet, 200)
        // The sheet stays open with no loading view after the taps, and no intent left the app.
        assertFalse(loading(sheet) || sheet.isFinishing)
        assertTrue(AppHost.handedOut.isEmpty())

        AppHost.tap(sheet, "取消")
        assertTrue(sheet.isFinishing)
        val again = openSheet(main)
        // Tapping the blank area outside the sheet closes it just as 取消 does.
        again.view_blank.performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun clientCancelOrFailureIsToldAndClosesTheSheet() {
        install(UMShareAPI.PACKAGE_QQ)
        install(UMShareAPI.PACKAGE_WEIBO)
        val main = openMain()
        var sheet = openSheet(main)
        // A cancel arrives with null data and still gets its own toast.
        shadowOf(sheet).receiveResult(shareTo(sheet, "QQ空间"), Activity.RESULT_CANCELED, null)
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.isFinishing)

        sheet = openSheet(main)
        // An EXTRA_ERROR in the result makes it a failure even though the result code is
        // RESULT_OK.
        shadowOf(sheet).receiveResult(shareTo(sheet, "微博"), Activity.RESULT_OK, Intent().putExtra(UMShareAPI.EXTRA_ERROR, "auth"))
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.isFinishing)
    }
}
