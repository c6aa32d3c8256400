/*
 * Shows the account-security screen: the saved phone number, rows that open phone binding and
 * password change, and checkboxes marking QQ, WeChat and Weibo bindings. On creation the presenter
 * loads account info for the stored user id, and the reply checks the matching boxes. Tapping an
 * unchecked social row shows a loading dialog and asks the UMeng share API for that platform's
 * user info. The shared auth listener closes the dialog and sends the returned uid with a type
 * code to the presenter's bind call. The codes "1" QQ, "2" WeChat and "3" Weibo are shared by that
 * listener, the bind callbacks and the account-info handler.
 */
package com.app.quanya.my.mvp.view

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.quanya.R
import com.app.quanya.base.BaseMvpActivity
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.my.mvp.contract.AccountContract
import com.app.quanya.my.mvp.presenter.AccountPresenter
import com.app.quanya.protocol.bean.response.AccountInfoResponse
import com.app.quanya.support.PreferenceDelegate
import com.app.quanya.view.dialog.ActionSheetDialog
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AccountSafeActivity : BaseMvpActivity<AccountContract.AccountView, AccountPresenter>(), View.OnClickListener, AccountContract.AccountView {

    private var shareApi: UMShareAPI? = null
    private var loadingDialog: ActionSheetDialog? = null

    /**
     * Read through PreferenceDelegate with an empty default; both presenter calls unwrap it with
     * !!, so a stored null throws there.
     */
    private var userId: String? by PreferenceDelegate(this, PreferenceKeys.userIdKey, "")
    /**
     * Re-read in onResume as well as initViews, so the label shows any value saved while another
     * screen was in front.
     */
    private var userPhone: String by PreferenceDelegate(this, PreferenceKeys.userPhoneKey, "")

    /**
     * Views are found lazily on first use, which happens in initViews after super.onCreate has
     * run.
     */
    private val tvPhone: TextView by lazy { findViewById(R.id.tv_phone) as TextView }
    private val rlBindPhone: RelativeLayout by lazy { findViewById(R.id.rl_bind_phone) as RelativeLayout }
    private val rlUpdatePassword: RelativeLayout by lazy { findViewById(R.id.rl_update_password) as RelativeLayout }

    private val cbBindQq: CheckBox by lazy { findViewById(R.id.cb_bind_qq) as CheckBox }
    private val cbBindWeibo: CheckBox by lazy { findViewById(R.id.cb_bind_weibo) as CheckBox }
    private val cbBindWeichat: CheckBox by lazy { findViewById(R.id.cb_bind_weichat) as CheckBox }

    private val rlBindQq: RelativeLayout by lazy { findViewById(R.id.rl_bind_qq) as RelativeLayout }
    private val rlBindWechat: RelativeLayout by lazy { findViewById(R.id.rl_bind_wechat) as RelativeLayout }
    private val rlBindWeibo: RelativeLayout by lazy { findViewById(R.id.rl_bind_weibo) as RelativeLayout }

    override fun createContentView(): View {
        return View.inflate(this@AccountSafeActivity, R.layout.activity_account_safe, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        initData()
    }

    private fun initData() {
        // The reply arrives in onAccountInfoLoaded or onAccountInfoFailed; with no presenter the
        // call is skipped.
        presenter?.loadAccountInfo(userId!!)
    }

    private fun initViews() {
        titleBar.setTitleCenter("账号安全")
        tvPhone.text = userPhone
        shareApi = UMShareAPI.get(this@AccountSafeActivity)
    }

    override fun onResume() {
        super.onResume()
        tvPhone.text = userPhone
    }

    override fun initListeners() {
        super.initListeners()
        rlBindPhone.setOnClickListener(this)
        rlUpdatePassword.setOnClickListener(this)
        rlBindQq.setOnClickListener(this)
        rlBindWechat.setOnClickListener(this)
        rlBindWeibo.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Social rows start a binding only when their checkbox is unchecked; otherwise they just
        // toast that the platform is already bound.
        when (v?.id) {
            R.id.rl_bind_phone -> {
                startActivity<AuthActivity>("pageType" to 4)
            }
            R.id.rl_update_password -> {
                startActivity<AuthActivity>("pageType" to 3)
            }
            R.id.rl_bind_weibo -> {
                // The checkbox is the only bound-state record here, set by onAccountInfoLoaded and
                // the bind callbacks.
                if (!cbBindWeibo.isChecked) {
                    showLoading("正在启动微博...")
                    shareApi?.getPlatformInfo(this@AccountSafeActivity, SHARE_MEDIA.SINA, umAuthListener)
                } else {
                    toast("已绑定微博")
                }
            }
            R.id.rl_bind_wechat -> {
                if (!cbBindWeichat.isChecked) {
                    showLoading("正在启动微信...")
                    shareApi?.getPlatformInfo(this@AccountSafeActivity, SHARE_MEDIA.WEIXIN, umAuthListener)
                } else {
                    toast("已绑定微信")
                }
            }
            R.id.rl_bind_qq -> {
                if (!cbBindQq.isChecked) {
                    showLoading("正在启动qq...")
                    shareApi?.getPlatformInfo(this@AccountSafeActivity, SHARE_MEDIA.QQ, umAuthListener)
                } else {
                    toast("已绑定qq")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to the share API as well as the base class.
        shareApi?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * One listener serves all three platforms; the platform argument tells them apart.
     */
    private val umAuthListener: UMAuthListener = object : UMAuthListener {
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            dismissLoadingDialog()
            val uid = data["uid"]
            // Example: a QQ login gives "1", and a later onPlatformBound("1") checks cbBindQq. Any
            // other platform gives "", which no branch of the bind callbacks matches.
            val type = when (platform) {
                SHARE_MEDIA.SINA -> "3"
                SHARE_MEDIA.QQ -> "1"
                SHARE_MEDIA.WEIXIN -> "2"
                else -> ""
            }
            // Throws if the result map has no "uid" entry.
            presenter?.bindPlatform(userId!!, uid!!, type)
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            dismissLoadingDialog()
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            t.printStackTrace()
            dismissLoadingDialog()
            // Every error for a platform is reported as its client not being installed, whatever
            // the throwable says.
            when (platform) {
                SHARE_MEDIA.SINA -> toast("未安装新浪客户端")
                SHARE_MEDIA.QQ -> toast("未安装QQ客户端")
                SHARE_MEDIA.WEIXIN -> toast("未安装微信客户端")
                else -> Unit
            }
        }

        override fun onStart(platform: SHARE_MEDIA) {
        }
    }

    private fun showLoading(msg: String) {
        //设置dialog显示相关信息
        val loadView = View.inflate(this, R.layout.dialog_loading, null)
        loadView.findViewById<TextView>(R.id.tv_loading_tip).text = msg
        // A new dialog is built on each call and replaces the previous reference: full width,
        // wrap-content height.
        loadingDialog = ActionSheetDialog.Builder()
            .contentView(loadView)
            .gravity(Gravity.CENTER)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .build()

        // Each call builds and shows a new dialog, and dismissLoadingDialog only reaches the
        // newest one.
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        // Requires showLoading to have run first: with no dialog the safe call yields null and !!
        // throws.
        if (loadingDialog?.isShowing!!) {
            loadingDialog?.dismiss()
        }
    }

    override fun onPlatformBound(type: String) {
        toast("绑定成功")
        // Codes match those built in onComplete, so the box of the platform just bound becomes
        // checked.
        when (type) {
            "1" -> cbBindQq.isChecked = true
            "2" -> cbBindWeichat.isChecked = true
            "3" -> cbBindWeibo.isChecked = true
        }
    }

    override fun onPlatformBindFailed(type: String) {
        toast("绑定失败")
        // A failed bind unchecks the box, so the row can start a new binding attempt.
        when (type) {
            "1" -> cbBindQq.isChecked = false
            "2" -> cbBindWeichat.isChecked = false
            "3" -> cbBindWeibo.isChecked = false
        }
    }

    override fun onAccountInfoLoaded(accountInfoResponse: AccountInfoResponse) {
        // A null list, null entries and null types are skipped. Boxes are only ever checked here,
        // so platforms missing from the reply keep their current state.
        accountInfoResponse.data?.filterNotNull()?.forEach { accountInfo ->
            accountInfo.type?.let { type ->
                when (type) {
                    "1" -> cbBindQq.isChecked = true
                    "2" -> cbBindWeichat.isChecked = true
                    "3" -> cbBindWeibo.isChecked = true
                }
            }
        }
    }

    /**
     * Failure leaves the checkboxes as they are.
     */
    override fun onAccountInfoFailed() {
    }
}
