/*
 * Tests the screens a logged-in user opens from "我的": AuthActivity for identity checks and
 * password or phone changes, AccountSafeActivity for binding platform accounts, UserInfoActivity
 * for name, sex and photo, and FeedbackActivity. logIn registers a user on the server and logs in
 * through HttpData, storing the same preferences the login screen would, so each test starts
 * logged in without going through the UI. Because the server keeps users for the whole run, each
 * test takes new phones from a counter shared by all instances. tapFor waits for a toast, and
 * answer plays the other app by replying to the intent the app hands out. Views are looked up in a
 * showing dialog before the activity.
 */
package com.app.quanya

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.config.IndexConfig
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.host.AppHost
import com.app.quanya.my.mvp.view.AccountSafeActivity
import com.app.quanya.my.mvp.view.AuthActivity
import com.app.quanya.my.mvp.view.FeedbackActivity
import com.app.quanya.my.mvp.view.LoginActivity
import com.app.quanya.my.mvp.view.UserInfoActivity
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.response.LoginResponse
import com.umeng.socialize.UMShareAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rx.Observer
import rx.observers.TestSubscriber
import unnamed.md5
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

/** Jobs 8-11: the screens a logged-in user opens from "我的". */
@RunWith(RobolectricTestRunner::class)
class MePagesTest : AppTest() {
    /**
     * Request types that the server records with each code request; codesSent compares against
     * them.
     */
    private val types = IndexConfig.instance

    /** A phone no other test uses: the server keeps its users for the whole run. */
    private fun newPhone() = "1395" + "%07d".format(phones.incrementAndGet())

    /** Runs an HttpData call of the app and waits for its reply. */
    private fun <T> call(request: (Observer<T>) -> Unit): T = TestSubscriber<T>().also(request).let { s ->
        repeat(500) { if (s.onNextEvents.isEmpty()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) } }
        s.onNextEvents.single()
    }

    /** Registers [phone], logs in by the app's login call and stores what LoginActivity.onLoginSucceeded does. */
    private fun logIn(phone: String = newPhone()) = server.addUser(phone, "secret1".md5).also {
        val r = call<LoginResponse> { HttpData.login(phone, "secret1".md5, it) }
        mapOf(PreferenceKeys.userIdKey to r.user.userId, PreferenceKeys.tokenKey to r.token, PreferenceKeys.photoUrlKey to r.user.photoUrl,
            PreferenceKeys.userNameKey to r.user.userName, PreferenceKeys.userPhoneKey to r.user.userPhone)
            .forEach { (key, value) -> prefs(key).edit().putString(key, value).commit() }
        // Sex is stored as an Int, in its own file like the other keys.
        prefs(PreferenceKeys.sexKey).edit().putInt(PreferenceKeys.sexKey, r.user.sex).commit()
    }

    /**
     * The reified type lets the wait test the activity on top against T.
     */
    private inline fun <reified T : Activity> open(from: Activity, text: String): T {
        AppHost.tap(from, text)
        return until(from) { it is T } as T
    }

    /** Taps [text], waits until the app says [said]; returns the activity then on top. */
    private fun tapFor(a: Activity, text: String, said: String): Activity {
        // The old toast is cleared, so an earlier toast with the same text cannot end the wait.
        ShadowToast.reset()
        AppHost.tap(a, text)
        // Also requires the activity on top not to be finishing, so after a screen closes the one
        // it returned to is returned.
        return until(a) { ShadowToast.getTextOfLatestToast() == said && !it.isFinishing }
    }

    /**
     * When the dialog window lacks the id, the activity's own view is used.
     */
    private fun <T : View> view(a: Activity, id: Int): T = AppHost.window(a).findViewById<T>(id) ?: a.findViewById(id)
    private fun text(a: Activity, id: Int) = view<TextView>(a, id).text.toString()
    /**
     * et_phone and et_verification are the two fields every form here reuses, whatever it asks
     * for.
     */
    private fun fill(a: Activity, first: String, second: String) = type(a, R.id.et_phone, first).also { type(a, R.id.et_verification, second) }
    /**
     * The second line of the screen text holds the screen's title.
     */
    private fun title(a: Activity) = AppHost.screen(a).lines()[1].trim()
    /**
     * Advances the main looper's clock, which runs countdown ticks due within that time.
     */
    private fun waitFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Plays the other app: answers what [a] hands out on [action]. */
    private fun answer(a: Activity, data: Intent, action: () -> Unit): Intent {
        // The count before the action marks where the new intent will land, so the intent at index
        // n is the one this action handed out.
        val n = AppHost.handedOut.size
        action()
        until(a) { AppHost.handedOut.size > n }
        // The data goes back as a successful result for exactly that intent; the intent is
        // returned so callers can check its action or package.
        shadowOf(a).receiveResult(AppHost.handedOut[n], Activity.RESULT_OK, data)
        return AppHost.handedOut[n]
    }

    private fun safe() = open<AccountSafeActivity>(openMe(), "账号安全")

    /** Personal info once loaded. */
    private fun info() = open<UserInfoActivity>(openMe(), "个人信息").also {
        // RadioGroup reports -1 while no button is checked, so the wait ends once the server's sex
        // is shown, and a settle follows.
        AppHost.settle(until(it) { a -> view<RadioGroup>(a, R.id.rg_sex).checkedRadioButtonId != -1 }, 300)
    }

    // Job 8: AuthActivity

    /** Logged out with the phone still stored: "我的" → LoginActivity → LoginDialog → "忘记密码？". */
    private fun forgotPassword(phone: String): AuthActivity {
        // Logging out keeps the phone stored, which makes the phone login offer "忘记密码？".
        logIn(phone)
        val main = openMe()
        AppHost.tap(main, "退出登录")
        AppHost.tap(main, "确定")
        val login = open<LoginActivity>(main, "点击登录")
        AppHost.tap(login, "手机号登录")
        return open<AuthActivity>(login, "忘记密码？")
    }

    /**
     * The button label is a parameter because after a countdown it reads "重新获取" instead of
     * "获取验证码".
     */
    private fun verify(auth: Activity, phone: String, said: String, getCode: String = "获取验证码") {
        type(auth, R.id.et_phone, phone)
        tapFor(auth, getCode, "验证码已发送")
        type(auth, R.id.et_verification, server.lastCode(phone)!!)
        tapFor(auth, "下一步", said)
    }

    /**
     * Keeps the server's (phone, type) code log in order, only for the given phones.
     */
    private fun codesSent(vararg phones: String) = server.codeRequests.filter { it.first in phones }

    @Test
    fun forgotPasswordVerifiesThePhoneResetsThePasswordAndItLogsIn() {
        val phone = newPhone()
        val auth = forgotPassword(phone)
        assertEquals("身份验证", title(auth))
        verify(auth, phone, "身份校验成功，请重新设置密码")
        fill(auth, "newpass1", "newpass1")
        val login = tapFor(auth, "完成", "重置密码成功")
        // Exactly one code was sent, of the verifyAccount type.
        assertEquals(listOf(phone to types.verifyAccount), codesSent(phone))

        AppHost.tap(login, "手机号登录")
        fill(login, phone, "newpass1")
        AppHost.tap(login, "登录")
        until(login) { it is WebActivity }
        assertEquals(server.user(phone)!!.userId, stored(PreferenceKeys.userIdKey))
    }

    @Test
    fun verifyAccountRefusesBadPhonesAndCodesAndChecksTheNewPasswords() {
        val phone = newPhone()
        val stranger = newPhone()
        val auth = forgotPassword(phone)
        // The button is kept so its text and state can be checked as the form changes.
        val getCode = view<TextView>(auth, R.id.btn_get_code)
        type(auth, R.id.et_phone, "12345678901")
        tapFor(auth, "获取验证码", "手机号不合法")
        type(auth, R.id.et_phone, stranger)
        // An unregistered phone is refused, though its request still reaches the server, as the
        // log checked at the end shows.
        tapFor(auth, "获取验证码", "帐号未注册")

        type(auth, R.id.et_phone, phone)
        tapFor(auth, "获取验证码", "验证码已发送")
        // During the countdown the text is "重新获取" followed by digits and "s", and the button is
        // disabled.
        assertTrue(getCode.text.matches(Regex("重新获取\\d+s")) && !getCode.isEnabled)
        val code = server.lastCode(phone)!!
        type(auth, R.id.et_verification, if (code == "000000") "111111" else "000000")
        tapFor(auth, "下一步", "验证码错误")
        // Sixty seconds end the countdown, after which the button is enabled with plain "重新获取".
        waitFor(60)
        assertTrue(getCode.text == "重新获取" && getCode.isEnabled)

        type(auth, R.id.et_verification, code)
        tapFor(auth, "下一步", "身份校验成功，请重新设置密码")
        assertEquals("重置密码", title(auth))
        // The reset form no longer shows the get-code button.
        assertFalse(getCode.isShown)
        fill(auth, "newpass1", "newpass2")
        tapFor(auth, "完成", "两次输入的密码不一致")
        fill(auth, "abc12", "abc12")
        tapFor(auth, "完成", "密码不得小于6位")
        // Neither refused form changed the stored password.
        assertEquals("secret1".md5, server.user(phone)!!.password)
        // The invalid number is not in the log, but the stranger's refused request is, and it
        // comes before the phone's own.
        assertEquals(listOf(stranger to types.verifyAccount, phone to types.verifyAccount), codesSent(phone, stranger))
    }

    @Test
    fun changePhoneTakesACodeAskedForOnAnEarlierVisit() {
        val user = logIn()
        val safe = safe()
        val earlier = open<AuthActivity>(safe, "绑定手机")
        type(earlier, R.id.et_phone, user.phone)
        tapFor(earlier, "获取验证码", "验证码已发送")
        // Going back from the first AuthActivity leaves AccountSafeActivity on top; the wait
        // checks for that very instance.
        earlier.onBackPressed()
        val auth = open<AuthActivity>(until(earlier) { it === safe }, "绑定手机")
        // A second AuthActivity accepts the code asked for on the first one.
        fill(auth, user.phone, server.lastCode(user.phone)!!)
        tapFor(auth, "下一步", "身份校验成功，请绑定新的手机号")
        assertEquals("绑定新手机", title(auth))
    }

    @Test
    fun changePasswordNeedsSixCharactersAndTheRightOldOne() {
        val user = logIn()
        val auth = open<AuthActivity>(safe(), "修改密码")
        assertEquals("修改密码", title(auth))
        // The length is checked before the old password: "new12" is refused even though the old
        // one is right.
        fill(auth, "secret1", "new12")
        tapFor(auth, "完成", "密码不得小于6位")
        fill(auth, "wrong1", "newpass1")
        tapFor(auth, "完成", "密码错误")
        // Only the old password is corrected, so "newpass1" is still in the second field.
        type(auth, R.id.et_phone, "secret1")
        // A successful change closes the form and returns to AccountSafeActivity.
        assertTrue(tapFor(auth, "完成", "修改密码成功") is AccountSafeActivity)
        assertEquals("newpass1".md5, user.password)
    }

    @Test
    fun changePhoneVerifiesTheBoundPhoneThenBindsANumberNoOneElseHas() {
        val user = logIn()
        val old = user.phone
        // The number is registered to another user, so it can neither verify as the bound phone
        // nor be bound as the new one.
        val taken = server.addUser(newPhone()).phone
        val fresh = newPhone()
        val safe = safe()
        val auth = open<AuthActivity>(safe, "绑定手机")
        type(auth, R.id.et_phone, taken)
        tapFor(auth, "获取验证码", "您输入的手机号并非当前绑定的手机号")
        verify(auth, old, "身份校验成功，请绑定新的手机号")
        assertEquals("绑定新手机", title(auth))

        type(auth, R.id.et_phone, old)
        // In the bind step the old phone is refused as the new number.
        tapFor(auth, "获取验证码", "您输入的手机号为原绑定手机号")
        verify(auth, taken, "手机号已经被绑定了")
        // The earlier requests started a countdown that must run out before the next request; the
        // button then reads "重新获取".
        waitFor(60)
        verify(auth, fresh, "绑定成功", "重新获取")
        assertEquals(fresh, user.phone)
        assertEquals(fresh, text(safe, R.id.tv_phone))
        // The bound phone's code has the verifyPhone type; the candidate numbers' codes have
        // bindNewPhone.
        assertEquals(listOf(old to types.verifyPhone, taken to types.bindNewPhone, fresh to types.bindNewPhone), codesSent(old, taken, fresh))
    }

    // Job 9: AccountSafeActivity

    private fun install(vararg packages: String) =
        packages.forEach { shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it }) }

    /**
     * The checked states of the three rows, in a fixed order: QQ, WeChat, Weibo.
     */
    private fun checks(safe: Activity) = listOf(R.id.cb_bind_qq, R.id.cb_bind_weichat, R.id.cb_bind_weibo).map { view<CheckBox>(safe, it).isChecked }

    /** Taps [row]; the platform's client signs in as [uid]; waits until the app says [said]. */
    private fun bind(safe: Activity, row: String, uid: String, said: String): Intent {
        ShadowToast.reset()
        // The client's answer carries only the uid under UMShareAPI.EXTRA_UID.
        val request = answer(safe, Intent().putExtra(UMShareAPI.EXTRA_UID, uid)) { AppHost.tap(safe, row) }
        until(safe) { ShadowToast.getTextOfLatestToast() == said }
        return request
    }

    @Test
    fun accountSafetyShowsThePhoneAndBindsQqThroughItsClient() {
        val user = logIn()
        install(UMShareAPI.PACKAGE_QQ)
        val safe = safe()
        assertEquals(user.phone, text(safe, R.id.tv_phone))
        assertEquals(UMShareAPI.PACKAGE_QQ, bind(safe, "QQ", "qq-" + user.userId, "绑定成功").`package`)
        assertEquals(listOf(true, false, false), checks(safe))
        // The server keys bindings by uid and type, "1" here.
        assertEquals(user.userId, server.platforms["qq-" + user.userId to "1"])
    }

    @Test
    fun accountSafetyChecksTheBoundTypesAndUnchecksARefusedBind() {
        val weibo = "wb-" + newPhone()
        // Someone else signed in with this Weibo account first.
        call<LoginResponse> { HttpData.loginByPlatform(weibo, "别人", "1", "", "3", it) }
        val user = logIn()
        var safe: Activity = safe()
        tapFor(safe, "微博", "未安装新浪客户端")
        install(UMShareAPI.PACKAGE_WECHAT, UMShareAPI.PACKAGE_WEIBO)
        bind(safe, "微信", "wx-" + user.userId, "绑定成功")
        // Tapping a row that is already bound only toasts and starts no sign-in.
        tapFor(safe, "微信", "已绑定微信")
        // The refused bind leaves its box unchecked, and WeChat stays the only one checked.
        bind(safe, "微博", weibo, "绑定失败")
        assertEquals(listOf(false, true, false), checks(safe))
        assertEquals(user.userId, server.platforms["wx-" + user.userId to "2"])

        safe.onBackPressed()
        // A reopened screen rebuilds the boxes; the wait lasts until the server's bindings are
        // shown.
        safe = open<AccountSafeActivity>(AppHost.settle(safe, 200), "账号安全")
        assertEquals(listOf(false, true, false), checks(until(safe) { checks(it).contains(true) }))
    }

    // Job 10: UserInfoActivity

    @Test
    fun personalInfoShowsTheServersNameAndSexAndSavesARenameOnBack() {
        val user = logIn()
        // The server counts requests by name; a missing entry means none yet.
        val updates = server.hits["updateUser"] ?: 0
        val info = info()
        assertEquals(user.userName, text(info, R.id.et_username))
        assertTrue(view<RadioButton>(info, R.id.rb_man).isChecked)
        // Showing the server's sex is no change by the user: nothing is sent.
        assertEquals(updates, server.hits["updateUser"] ?: 0)

        // The new name is sent on back; the main screen then shows it.
        type(info, R.id.et_username, "新名字")
        info.onBackPressed()
        val main = until(info) { it is WebActivity }
        assertEquals("新名字", user.userName)
        assertEquals("新名字", text(main, R.id.tv_username))
    }

    @Test
    fun personalInfoBackRefusesAnEmptyNameAndJustClosesWhenUnchanged() {
        val user = logIn()
        val info = info()
        // A name of a single space counts as empty.
        type(info, R.id.et_username, " ")
        info.onBackPressed()
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast())
        // The refused back leaves the screen open.
        assertFalse(AppHost.settle(info, 300).isFinishing)

        // Typing back the unchanged name makes back just close the screen.
        type(info, R.id.et_username, user.userName)
        info.onBackPressed()
        assertTrue(info.isFinishing)
    }

    @Test
    fun personalInfoSendsSexAndAvatarChangesAndReloads() {
        val user = logIn()
        val info = info()
        AppHost.tap(info, "女")
        // The sex read falls back to 1, so the wait ends only once 2 has been stored.
        until(info) { prefs(PreferenceKeys.sexKey).getInt(PreferenceKeys.sexKey, 1) == 2 }
        assertEquals(2, user.sex)

        // A 64 by 48 image written as a JPEG into the cache directory gives the pick something
        // real to upload.
        val photo = File(app.cacheDir, "me.jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // Tapping the avatar hands out a pick intent, which is answered with the file's uri.
        val pick = answer(info, Intent().setData(Uri.fromFile(photo))) { view<View>(info, R.id.civ_user).performClick() }
        assertEquals(Intent.ACTION_PICK, pick.action)
        until(info) { user.photoUrl.isNotEmpty() && stored(PreferenceKeys.photoUrlKey) == user.photoUrl }
        // The url is numbered by the server's photo count, so after the first upload of the run it
        // ends in "photos/1.jpg".
        assertEquals(server.url + "photos/${server.photos.size}.jpg", user.photoUrl)
        // The uploaded bytes start with 0xFF 0xD8, the JPEG start-of-image marker.
        assertEquals(listOf(0xFF, 0xD8), server.photos.last().take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun personalInfoKeepsThePhotoWhenThePickedDownloadHasNoPath() {
        val user = logIn()
        val info = info()
        // The system's Downloads documents, whose ids newer devices give as "msf:<n>".
        val downloads = ProviderInfo().apply { authority = "com.android.providers.downloads.documents"; packageName = "com.android.providers.downloads" }
        // The Downloads provider is registered, so this uri resolves as a document of that
        // provider.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE), ResolveInfo().apply { providerInfo = downloads })
        answer(info, Intent().setData(DocumentsContract.buildDocumentUri(downloads.authority, "msf:12"))) { view<View>(info, R.id.civ_user).performClick() }
        // The upload ends without a photo url, and the old photo is kept.
        until(info) { !AppHost.screen(it).contains("正在上传照片...") }
        assertEquals("", user.photoUrl)
    }

    // Job 11: FeedbackActivity

    @Test
    fun feedbackIsStoredOnTheServerAndTheScreenCloses() {
        val user = logIn()
        val feedback = open<FeedbackActivity>(openMe(), "问题反馈")
        type(feedback, R.id.et_feedback_content, "页面打不开")
        type(feedback, R.id.et_contact, "qq 12345")
        tapFor(feedback, "提交", "提交成功")
        assertTrue(feedback.isFinishing)
        // The server records the user's id with the content and the contact text.
        server.feedback.last().let { assertEquals(listOf(user.userId, "页面打不开", "qq 12345"), listOf(it.userId, it.data, it.contact)) }
    }

    @Test
    fun feedbackSubmitNeedsBothFieldsAndARefusalKeepsTheText() {
        logIn()
        val feedback = open<FeedbackActivity>(openMe(), "问题反馈")
        val submit = view<View>(feedback, R.id.btn_submit)
        type(feedback, R.id.et_feedback_content, "慢")
        // Submit is enabled only while both fields hold text.
        assertFalse(submit.isEnabled)
        type(feedback, R.id.et_contact, "a@b.c")
        assertTrue(submit.isEnabled)
        type(feedback, R.id.et_feedback_content, "")
        assertFalse(submit.isEnabled)

        type(feedback, R.id.et_feedback_content, "  ")
        // Content of only spaces still enables submit, but the submission ends with "提交失败".
        tapFor(feedback, "提交", "提交失败")
        assertFalse(feedback.isFinishing)
        // After the refusal the screen stays open with both texts untouched.
        assertEquals("  ", text(feedback, R.id.et_feedback_content))
        assertEquals("a@b.c", text(feedback, R.id.et_contact))
    }

    companion object {
        /**
         * Kept in the companion because JUnit makes a new instance for each test; a per-instance
         * counter would start again and give the same phones, which the server already holds.
         */
        private val phones = AtomicInteger()
    }
}
