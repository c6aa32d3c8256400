/*
 * Tests the update check on the 我的 screen against the server's version answer. Server fields set
 * the version name, the remind flag, how many parts the APK is sent in and the download's HTTP
 * status. An offer shows as 发现新版本, and tapping 更新 downloads quanya.apk into PathConfig's root
 * directory behind a progress dialog. When the download is complete, an install intent is handed
 * out through AppHost.
 */
package com.app.quanya

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.config.PathConfig
import com.app.quanya.host.AppHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppTest() {
    @After
    fun resetVersion() {
        server.versionName = "1.0.1"
        server.versionRemind = "1"
        server.apkParts = 1
        server.apkStatus = 200
    }

    private fun checkUpdate(main: WebActivity) = main.findViewById(R.id.rl_check_update).performClick()

    private fun offered(main: WebActivity) = AppHost.screen(main).contains("发现新版本")

    /** "我的" → 检查更新 → 更新; returns the main screen once the download's dialog shows. */
    private fun startDownload(): WebActivity {
        val main = openMe()
        checkUpdate(main)
        until(main) { offered(main) }
        AppHost.tap(main, "更新")
        return main
    }

    @Test
    fun newerVersionDownloadsWithProgressThenInstalls() {
        // With three parts, the two stops below land at one third and two thirds of the length.
        server.apkParts = 3
        val main = startDownload()
        val dialog = ShadowDialog.getLatestDialog()
        val percent = dialog.findViewById<TextView>(R.id.tv_current_progress)
        // Progress is the share of Content-Length read so far, cut to a whole percent.
        until(main) { percent.text == "33%" }
        until(main) { percent.text == "66%" }
        until(main) { AppHost.handedOut.isNotEmpty() }
        // The install intent can be handed out before the last UI updates run; idling flushes them
        // so the 100% and the closed dialog can be checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("100%", percent.text)
        assertEquals(100, dialog.findViewById<ProgressBar>(R.id.pb_download_file).progress)
        assertFalse(dialog.isShowing)

        val apk = File(PathConfig.getRootDirectory(), "quanya.apk")
        // The saved file must match the served APK byte for byte.
        assertArrayEquals(server.apk, apk.readBytes())
        val install = AppHost.handedOut.single()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(Uri.fromFile(apk), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun aDownloadTheServerRefusesClosesTheProgressSaysSoAndInstallsNothing() {
        server.apkStatus = 404
        val main = startDownload()
        val dialog = ShadowDialog.getLatestDialog()
        until(main) { ShadowToast.getTextOfLatestToast() == "下载失败" }
        assertFalse(dialog.isShowing)
        AppHost.settle(main, 300)
        assertTrue(AppHost.handedOut.isEmpty())
        // A refused download leaves no quanya.apk behind.
        assertFalse(File(PathConfig.getRootDirectory(), "quanya.apk").exists())
    }

    @Test
    fun onlyAnotherVersionWithRemindIsOfferedAndNoUpdateIsToldAndCancelCloses() {
        val main = openMe()
        // With remind "0", a differing version is still not offered.
        server.versionRemind = "0"
        checkUpdate(main)
        AppHost.settle(main, 300)
        assertFalse(offered(main))

        server.versionRemind = "1"
        // This name differs from the installed version only by surrounding spaces, so it is not
        // taken as another version.
        server.versionName = " 1.0.0 "
        checkUpdate(main)
        AppHost.settle(main, 300)
        assertFalse(offered(main))

        // A null version name is told as no update rather than silently ignored.
        server.versionName = null
        checkUpdate(main)
        until(main) { ShadowToast.getTextOfLatestToast() == "当前没有更新" }

        server.versionName = "1.0.1"
        checkUpdate(main)
        until(main) { offered(main) }
        // 取消 closes the offer without starting a download, so nothing is handed out.
        AppHost.tap(main, "取消")
        AppHost.settle(main, 300)
        assertFalse(offered(main))
        assertTrue(AppHost.handedOut.isEmpty())
    }
}
