/*
 * Runs the login screen. Users sign in through a third-party platform via the UMeng share SDK, or
 * with a phone number and either a code or a password. Each request goes to the presenter, and the
 * screen reacts to the presenter's view callbacks. A platform tap shows a loading dialog and asks
 * UMShareAPI for the user profile; authListener turns that profile into a loginByPlatform call.
 * Phone login opens one of two dialogs, chosen by whether a phone number is already stored. A
 * successful login saves the user fields, and the type from the last code response decides between
 * opening the web page and asking for a password first.
 */
package com.app.quanya.my.mvp.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.quanya.R
import com.app.quanya.base.BaseActivity
import com.app.quanya.bus.RxBus
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.config.IndexConfig
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.config.ResultCodeConfig
import com.app.quanya.my.mvp.contract.LoginContract
import com.app.quanya.my.mvp.presenter.LoginPresenter
import com.app.quanya.protocol.bean.response.GetCodeResponse
import com.app.quanya.protocol.bean.response.LoginResponse
import com.app.quanya.support.PreferenceDelegate
import com.app.quanya.view.dialog.ActionSheetDialog
import com.app.quanya.view.dialog.LoginByPhoneDialog
import com.app.quanya.view.dialog.LoginDialog
import com.app.quanya.view.dialog.SetPasswordDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import unnamed.getMetaData
import unnamed.md5

/**
 * Implements both the click listener for every button and the presenter's view contract, so all UI
 * and presenter events end up in this activity.
 */
class LoginActivity : BaseActivity<LoginContract.LoginView, LoginPresenter>(),
    View.OnClickListener, LoginContract.LoginView {

    private val ivBack by lazy { findViewById(R.id.iv_back) as ImageView }
    private val ibQq by lazy { findViewById(R.id.ib_qq_login) as ImageButton }
    private val rlLogin by lazy { findViewById(R.id.rl_login) as RelativeLayout }
    private val ibWeichat by lazy { findViewById(R.id.ib_weichat_login) as ImageButton }
    private val ibWeibo by lazy { findViewById(R.id.ib_weibo_login) as ImageButton }
    private val tvLoginByPhone by lazy { findViewById (R.id.tv_login_by_phone) as TextView }

    /**
     * Each delegated property reads and writes shared preferences under its key, so the
     * assignments in onLoginSucceeded persist the user. The stored userPhone also chooses which
     * phone dialog opens.
     */
    private var userId: String? by PreferenceDelegate(this, PreferenceKeys.userIdKey, "")
    private var token: String? by PreferenceDelegate(this, PreferenceKeys.tokenKey, "")
    private var photoUrl: String? by PreferenceDelegate(this, PreferenceKeys.photoUrlKey, "")
    private var sex: Int? by PreferenceDelegate(this, PreferenceKeys.sexKey, 1)
    private var userName: String? by PreferenceDelegate(this, PreferenceKeys.userNameKey, "")
    private var userPhone: String? by PreferenceDelegate(this, PreferenceKeys.userPhoneKey, "")

    private var loadingDialog: ActionSheetDialog? = null
    private var shareApi: UMShareAPI? = null
    private var phoneLoginDialog: LoginByPhoneDialog? = null
    private var setPasswordDialog: SetPasswordDialog? = null
    private var loginDialog: LoginDialog? = null
    private var loginResponse: LoginResponse? = null
    private var channel: String? = null
    /**
     * Starts as the login value and is replaced by the type in each code response. Code checks
     * pass it to the presenter, and onLoginSucceeded compares it with the login value.
     */
    private var type: Int = IndexConfig.instance.login

    private val authListener = object : UMAuthListener {

        override fun onStart(platform: SHARE_MEDIA) {}

        // Closes the "opening" dialog and reads the profile map. Gender becomes "1" only when the
        // value equals the literal shown; any other or missing value gives "2".
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            dismissLoadingDialog()
            val userName = data["name"]
            val uid = data["uid"]
            val gender = if ("男" == data["gender"]) "1" else "2"
            val iconUrl = data["iconurl"]
            Log.e("jdoe", "userName=$userName")
            Log.e("jdoe", "uid=$uid")
            Log.e("jdoe", "gender=$gender")
            Log.e("jdoe", "iconUrl=$iconUrl")

            // Maps the platform to the login type code the presenter receives: QQ is 1, WeChat is
            // 2, Sina is 3.
            val loginType = when (platform) {
                SHARE_MEDIA.SINA -> "3"
                SHARE_MEDIA.QQ -> "1"
                SHARE_MEDIA.WEIXIN -> "2"
                else -> null
            }
            // Replaces the loading dialog reference. onLoginSucceeded or onLoginFailed dismisses
            // it once the presenter answers.
            showLoadingDialog("登陆中...")
            presenter?.loginByPlatform(uid!!, userName!!, gender, iconUrl!!, loginType!!)
        }

        // Every error from the SDK is reported as the platform's client not being installed,
        // whatever the throwable is.
        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            dismissLoadingDialog()
            t.printStackTrace()
            Log.e("jdoe", "onerror=============================")
            when (platform) {
                SHARE_MEDIA.SINA -> toast("未安装新浪客户端")
                SHARE_MEDIA.QQ -> toast("未安装QQ客户端")
                SHARE_MEDIA.WEIXIN -> toast("未安装微信客户端")
                else -> Unit
            }
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            Log.e("jdoe", "oncancel=============================")
            dismissLoadingDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The share API must exist before any platform button is tapped and before
        // onActivityResult forwards results to it.
        shareApi = UMShareAPI.get(this)
        // Read from the manifest meta-data and sent with every code request.
        channel = getMetaData("CHANNEL")
        // setupBackground calls setContentView, so it must run before bindClickListeners.
        // Otherwise the lazy findViewById lookups would have no layout to search.
        setupBackground()
        bindClickListeners()
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        ivBack.setOnClickListener(this)
        ibQq.setOnClickListener(this)
        ibWeichat.setOnClickListener(this)
        ibWeibo.setOnClickListener(this)
        tvLoginByPhone.setOnClickListener(this)
    }

    /**
     * 设置背景图
     */
    private fun setupBackground() {
        setContentView(R.layout.activity_login)
        // Decodes the background drawable asynchronously and applies it to rlLogin only when the
        // bitmap is ready.
        Glide.with(this).load(R.drawable.login_bg).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                val drawable = BitmapDrawable(resource)
                rlLogin.backgroundDrawable = drawable
            }
        })
    }

    override fun onCodeSent(getCodeResponse: GetCodeResponse) {
        // Uses the same test as onClick: an empty stored phone means the phone-login dialog was
        // the one opened, so that dialog is told the code was sent.
        if (userPhone?.isEmpty()!!) {
            phoneLoginDialog?.getCodeSuccess()
        } else {
            loginDialog?.getCodeSuccess()
        }
        // Stores the server-reported type, which is used by the next checkCode call and by
        // onLoginSucceeded.
        type = getCodeResponse.type
    }

    override fun onLoginSucceeded(response: LoginResponse) {
        loginResponse = response
        // User fields are read with safe calls, so a response without a user assigns null to each
        // stored property.
        userId = response.user?.userId
        token = response.token
        photoUrl = response.user?.photoUrl
        sex = response.user?.sex
        userName = response.user?.userName
        userPhone = response.user?.userPhone

        phoneLoginDialog?.dismiss()
        loginDialog?.dismiss()
        dismissLoadingDialog()

        // A login-type code goes straight on; any other type first asks the user to set a
        // password.
        if (this.type == IndexConfig.instance.login) {
            navigateToWeb()
        } else {
            showSetPasswordDialog()
        }
    }

    /**
     * Opens WebActivity, then posts a Message with the result code and the saved response on RxBus
     * for subscribers. loginResponse is always set by onLoginSucceeded before either path reaches
     * here.
     */
    private fun navigateToWeb() {
        startActivity<WebActivity>()
        val message = Message.obtain()
        message.what = ResultCodeConfig.resultCode
        message.obj = loginResponse
        RxBus.post(message)
    }

    override fun onRequestCodeFailed() {
        toast("获取验证码失败")
    }

    override fun onCheckCodeFailed() {
        toast("验证码验证失败")
    }

    override fun onLoginFailed() {
        dismissLoadingDialog()
        toast("登录失败")
    }

    override fun onPasswordIncorrect() {
        toast("密码错误")
    }

    override fun onCodeRateLimited() {
        toast("每日十条短信已达上限")
    }

    /**
     * Inflates the loading layout, sets its tip text and shows it as a centred, full-width,
     * wrap-height dialog.
     */
    private fun showLoadingDialog(message: String) {
        val contentView = View.inflate(this, R.layout.dialog_loading, null)
        val tvTip = contentView.findViewById(R.id.tv_loading_tip) as TextView
        tvTip.text = message
        loadingDialog = ActionSheetDialog.Builder().contentView(contentView).gravity(Gravity.CENTER).size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).build()
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        // Dismisses only a dialog that is actually showing, so repeated dismiss calls from the
        // auth and login callbacks do nothing.
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.ib_qq_login -> {
                showLoadingDialog("正在打开qq...")
                shareApi?.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener)
            }
            R.id.ib_weichat_login -> {
                showLoadingDialog("正在打开微信...")
                shareApi?.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
            }
            R.id.ib_weibo_login -> {
                showLoadingDialog("正在打开微博...")
                shareApi?.getPlatformInfo(this, SHARE_MEDIA.SINA, authListener)
            }
            R.id.tv_login_by_phone -> {
                // A stored phone number means the user has logged in before, so the dialog that
                // also offers password login is shown.
                if (userPhone?.isEmpty()!!) {
                    showLoginByPhoneDialog()
                } else {
                    showLoginDialog()
                }
            }
        }
    }

    private fun showLoginDialog() {
        // A new dialog is built on each tap, and its callbacks only forward to the presenter.
        loginDialog = object : LoginDialog(this) {

            override fun onGetCode(phone: String) {
                // Code requests always send the login type, whatever the current type holds.
                presenter?.requestCode(phone, IndexConfig.instance.login, channel)
            }

            override fun onCodeLogin(code: String, phone: String) {
                presenter?.checkCode(phone, code, type)
            }

            override fun onPwdLogin(code: String, phone: String) {
                // The parameter named code carries the typed password, which is sent as its md5
                // hash.
                presenter?.loginWithPassword(phone, code.md5)
            }
        }
        loginDialog?.show()
    }

    private fun showSetPasswordDialog() {
        setPasswordDialog = object : SetPasswordDialog(this) {
            override fun setPassword(password: String) {
                // userId was written to preferences by onLoginSucceeded before this dialog was
                // shown, and the password is sent as its md5 hash.
                presenter?.setPassword(userId!!, password.md5)
            }
        }
        setPasswordDialog?.show()
    }

    private fun showLoginByPhoneDialog() {
        phoneLoginDialog = object : LoginByPhoneDialog(this) {
            override fun getCode(phone: String) {
                presenter?.requestCode(phone, IndexConfig.instance.login, channel)
            }

            override fun checkCode(phone: String, code: String) {
                presenter?.checkCode(phone, code, type)
            }
        }
        // Logs a fixed debug line before showing the dialog.
        Log.e("jdoe", "debug:false")
        phoneLoginDialog?.show()
    }

    override fun onSetPasswordFailed() {
        toast("设置密码失败")
    }

    /**
     * After the password is set, navigation continues exactly as after a direct login.
     */
    override fun onSetPasswordSucceeded() {
        setPasswordDialog?.dismiss()
        toast("设置成功")
        navigateToWeb()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The SDK receives its platform sign-in result through this forward; without it
        // authListener would not be called back.
        shareApi?.onActivityResult(requestCode, resultCode, data)
    }

}
