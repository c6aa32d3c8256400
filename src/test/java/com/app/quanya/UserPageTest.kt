/*
 * Tests the header and account items of the 我的 page in both login states. The logged-in state is
 * set up by storing the user id, token, name and photo URL in preferences before openMe. A
 * LoginResponse posted on RxBus plays a login finishing elsewhere. The head image is checked
 * through the resource its drawable was created from.
 */
package com.app.quanya

import android.os.Message
import android.view.View
import com.app.quanya.bus.RxBus
import com.app.quanya.config.ResultCodeConfig
import com.app.quanya.protocol.bean.response.LoginResponse
import android.widget.ImageView
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.host.AppHost
import com.app.quanya.my.mvp.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserPageTest : AppTest() {
    private fun head(activity: android.app.Activity) =
        shadowOf((activity.findViewById(R.id.civ_user) as ImageView).drawable).createdFromResId

    @Test
    fun loggedOutAsksToLogInAndTheNameOpensLogin() {
        val main = openMe()
        assertTrue(AppHost.screen(main).contains("点击登录"))
        assertEquals(R.mipmap.icon_default_head, head(main))
        // These three items need a logged-in user, so each only toasts.
        for (item in listOf(R.id.tv_update_userInfo, R.id.tv_account_safe, R.id.tv_feedback)) {
            main.findViewById(item).performClick()
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        }
        AppHost.tap(main, "点击登录")
        // AppHost.until keeps stepping the main looper, starting the activities asked for, until
        // LoginActivity is on top.
        assertTrue(AppHost.until(main) { it is LoginActivity } is LoginActivity)
    }

    @Test
    fun loggedInShowsTheStoredUserAndLogoutClearsIt() {
        store(PreferenceKeys.userIdKey, "7")
        store(PreferenceKeys.tokenKey, "t7")
        store(PreferenceKeys.userNameKey, "小红")
        // The photo URL points at the test server, so its hit counter shows that the image was
        // requested.
        store(PreferenceKeys.photoUrlKey, server.url + "web/head7.png")
        val main = openMe()
        assertTrue(AppHost.screen(main).contains("小红"))
        // Glide fetches the stored photo for the round head.
        until(main) { server.hits["web/head7.png"] != null }

        AppHost.tap(main, "退出登录")
        assertTrue(AppHost.screen(main).contains("确定要注销账户吗？"))
        AppHost.tap(main, "确定")
        // Logout leaves both keys reading as empty strings.
        assertEquals("", stored(PreferenceKeys.userIdKey))
        assertEquals("", stored(PreferenceKeys.tokenKey))
        assertTrue(AppHost.screen(main).contains("点击登录"))
        assertEquals(R.mipmap.icon_default_head, head(main))
        // The logout button is hidden once logged out.
        assertEquals(View.GONE, main.findViewById(R.id.btn_logout).visibility)
    }

    @Test
    fun loginMessageOnTheBusUpdatesTheHeader() {
        val main = openMe()
        RxBus.post(Message.obtain().apply {
            // `what` must equal ResultCodeConfig.resultCode for the page to treat the message as a
            // login; an empty photoUrl is sent.
            what = ResultCodeConfig.resultCode
            obj = LoginResponse().apply { user = LoginResponse.User().apply { userName = "小刚"; photoUrl = "" } }
        })
        assertTrue(AppHost.screen(main).contains("小刚"))
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_logout).visibility)
    }
}
