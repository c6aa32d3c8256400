/*
 * Checks the login paths reached from "我的": sign-in through a platform client, a code login for a
 * new phone followed by setting a password, a password or code login for a stored phone, the
 * forgotten-password link, and outcomes the server decides. The helpers chain AppHost taps with
 * waits on toasts or on the activity on top. getCode relies on the server's record of the last
 * code per phone. assertLoggedInAs compares the stored preferences and the screen with the
 * server's user.
 */
package com.app.quanya

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.RadioButton
import android.widget.TextView
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.host.AppHost
import com.app.quanya.my.mvp.view.AuthActivity
import com.app.quanya.my.mvp.view.LoginActivity
import com.umeng.socialize.UMShareAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.md5
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    /**
     * Opens the "我的" tab, taps "点击登录" and waits for LoginActivity to come on top.
     */
    private fun openLogin() = AppHost.until(openMe().also { AppHost.tap(it, "点击登录") }) { it is LoginActivity } as LoginActivity

    private fun toastAfter(activity: Activity, text: String) = until(activity) { ShadowToast.getTextOfLatestToast() == text }

    /**
     * The code from before the request is kept, so the wait ends only when the server records a
     * new code, even if this phone asked for one earlier.
     */
    private fun getCode(login: Activity, phone: String): String {
        val before = server.lastCode(phone)
        type(login, R.id.et_phone, phone)
        click(login, R.id.btn_get_code)
        until(login) { server.lastCode(phone) != before }
        return server.lastCode(phone)!!
    }

    /**
     * A login counts only if the user id, token and phone are stored and the main screen shows the
     * server's user name.
     */
    private fun assertLoggedInAs(phone: String, main: Activity) {
        val user = server.user(phone)!!
        assertTrue(main is WebActivity)
        assertEquals(user.userId, stored(PreferenceKeys.userIdKey))
        assertEquals(user.token, stored(PreferenceKeys.tokenKey))
        assertEquals(phone, stored(PreferenceKeys.userPhoneKey))
        assertTrue(AppHost.screen(main).contains(user.userName))
    }

    @Test
    fun platformSignInNeedsTheClientAndLogsInItsUser() {
        val login = openLogin()
        login.findViewById(R.id.ib_qq_login).performClick()
        // Before the client is installed, a tap is refused with a toast and no request is started.
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast())

        // The client package is added to Robolectric's package manager, so the app now finds it
        // installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = UMShareAPI.PACKAGE_QQ })
        // The QQ client answers with its user.
        val qqUser = Intent().putExtra("uid", "qq-42").putExtra("name", "小明").putExtra("gender", "男")
            .putExtra("iconurl", server.url + "web/qq42.png")
        // The server is down while the client's answer comes in, so the app's login call fails.
        server.down = true
        login.findViewById(R.id.ib_qq_login).performClick()
        // The client's answer is delivered as the result of the request the activity started.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, qqUser)
        toastAfter(login, "登录失败")
        // After the failure the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        server.down = false
        login.findViewById(R.id.ib_qq_login).performClick()
        val request = shadowOf(login).nextStartedActivityForResult.intent
        // The sign-in request is addressed to the client's package.
        assertEquals(UMShareAPI.PACKAGE_QQ, request.`package`)
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, qqUser)
        val main = until(login) { it is WebActivity }
        // The server keys platform users by uid and type string, with "1" for this client, and its
        // value is the user id the app must store.
        val userId = server.platforms["qq-42" to "1"]!!
        assertEquals(userId, stored(PreferenceKeys.userIdKey))
        assertEquals("小明", stored(PreferenceKeys.userNameKey))
        assertTrue(AppHost.screen(main).contains("小明"))
    }

    @Test
    fun newPhoneLogsInWithACodeThenSetsAPassword() {
        val login = openLogin()
        AppHost.tap(login, "手机号登录")
        type(login, R.id.et_phone, "1381111")
        // A seven-digit number keeps the get-code button disabled.
        assertFalse(AppHost.window(login).findViewById<TextView>(R.id.btn_get_code).isEnabled)
        // Eleven digits enable the button, but this number is still refused as invalid when
        // tapped.
        type(login, R.id.et_phone, "12345678901")
        AppHost.tap(login, "获取验证码")
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast())

        val code = getCode(login, "13811112222")
        // Once the countdown starts, the button text begins with "重新获取".
        until(login) { (AppHost.window(login).findViewById(R.id.btn_get_code) as TextView).text.startsWith("重新获取") }
        type(login, R.id.et_verification, code)
        AppHost.tap(login, "登录")
        // The server did not know the phone, so a password is set next.
        until(login) { AppHost.screen(it).contains("设置密码") }
        // The set-password form reuses et_phone and et_verification as its two password fields.
        type(login, R.id.et_phone, "abc123")
        type(login, R.id.et_verification, "abc124")
        AppHost.tap(login, "完成")
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        // Both fields match here, but five characters are under the minimum of six.
        type(login, R.id.et_phone, "abc12")
        type(login, R.id.et_verification, "abc12")
        AppHost.tap(login, "完成")
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast())
        type(login, R.id.et_phone, "abc123")
        type(login, R.id.et_verification, "abc123")
        AppHost.tap(login, "完成")
        assertLoggedInAs("13811112222", until(login) { it is WebActivity })
        // The server stores the MD5 of the password, not the password itself.
        assertEquals("abc123".md5, server.user("13811112222")!!.password)
    }

    @Test
    fun storedPhoneLogsInWithPasswordOrCode() {
        server.addUser("13822223333", "secret1".md5)
        // With a phone already stored, the phone login opens in password mode, which offers
        // "忘记密码？".
        store(PreferenceKeys.userPhoneKey, "13822223333")
        var login: Activity = openLogin()
        AppHost.tap(login, "手机号登录")
        assertTrue(AppHost.screen(login).contains("忘记密码？"))
        type(login, R.id.et_phone, "13822223333")
        type(login, R.id.et_verification, "secret2")
        AppHost.tap(login, "登录")
        toastAfter(login, "密码错误")
        type(login, R.id.et_verification, "secret1")
        AppHost.tap(login, "登录")
        val main = until(login) { it is WebActivity }
        assertLoggedInAs("13822223333", main)

        // The phone stays stored after a logout.
        AppHost.tap(main, "退出登录")
        AppHost.tap(main, "确定")
        AppHost.tap(main, "点击登录")
        login = until(main) { it is LoginActivity }
        AppHost.tap(login, "手机号登录")
        (AppHost.window(login).findViewById(R.id.rb_login_code) as RadioButton).isChecked = true
        type(login, R.id.et_verification, getCode(login, "13822223333"))
        AppHost.tap(login, "登录")
        assertLoggedInAs("13822223333", until(login) { it is WebActivity })
    }

    @Test
    fun forgotPasswordOpensIdentityCheck() {
        store(PreferenceKeys.userPhoneKey, "13822224444")
        val login = openLogin()
        AppHost.tap(login, "手机号登录")
        AppHost.tap(login, "忘记密码？")
        assertNotNull(until(login) { it is AuthActivity })
    }

    @Test
    fun serverAnswersDecideTheLoginOutcome() {
        val login = openLogin()
        AppHost.tap(login, "手机号登录")
        // Ten codes a day; each new request waits out the countdown.
        repeat(10) {
            getCode(login, "13833334444")
            // Idling 61 seconds runs past the 60-second countdown, so the button is enabled for
            // the next request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        }
        // This is the eleventh request of the day, and the server refuses it.
        click(login, R.id.btn_get_code)
        toastAfter(login, "每日十条短信已达上限")

        // Whichever of "000000" and "111111" differs from the last code is typed, so the code is
        // always wrong: if the last code was "000000", "111111" is typed.
        type(login, R.id.et_verification, "000000".takeIf { it != server.lastCode("13833334444") } ?: "111111")
        AppHost.tap(login, "登录")
        toastAfter(login, "验证码验证失败")

        // With the server down, a code request fails outright instead of being refused.
        server.down = true
        click(login, R.id.btn_get_code)
        toastAfter(login, "获取验证码失败")
    }
}
