/*
 * Shows the signed-in user's profile and lets them change name, sex and photo. On create it asks
 * the presenter to load the user, and onUserInfoLoaded writes the result into the
 * preference-backed fields and fills the avatar, name field and sex radio group. Each change goes
 * out through presenter.updateUserInfo with only one of name, sex or photo non-null: sex when a
 * radio button is checked, photo after an image is picked and encoded on a background thread, and
 * name when back is pressed. The loading dialog is built from onCreate via initTitle, before any
 * of these updates can show or dismiss it.
 */
package com.app.quanya.my.mvp.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.app.quanya.R
import com.app.quanya.base.BaseMvpActivity
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.my.mvp.contract.UserInfoContract
import com.app.quanya.my.mvp.presenter.UserInfoPresenter
import com.app.quanya.protocol.bean.response.GetUserInfoResponse
import com.app.quanya.support.PreferenceDelegate
import com.app.quanya.view.CircleImageView
import com.app.quanya.view.dialog.ActionSheetDialog
import com.bumptech.glide.Glide
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import unnamed.bitmapToBase64
import unnamed.decodeSampledBitmap
import unnamed.getPathFromUri

class UserInfoActivity : BaseMvpActivity<UserInfoContract.UserInfoView, UserInfoPresenter>(),
        UserInfoContract.UserInfoView, View.OnClickListener {

    private var userId by PreferenceDelegate(this, PreferenceKeys.userIdKey, "")
    private var token by PreferenceDelegate(this, PreferenceKeys.tokenKey, "")
    private var sex: Int? by PreferenceDelegate(this, PreferenceKeys.sexKey, 1)
    private var photoUrl: String? by PreferenceDelegate(this, PreferenceKeys.photoUrlKey, "")
    private var username: String? by PreferenceDelegate(this, PreferenceKeys.userNameKey, "")

    // sort by abc
    private val civUser by lazy {
        findViewById(R.id.civ_user) as CircleImageView
    }

    private val etUsername by lazy {
        findViewById(R.id.et_username) as EditText
    }

    private val rgSex by lazy {
        findViewById(R.id.rg_sex) as RadioGroup
    }

    /**
     * Request code that onActivityResult matches to recognise the result of the image picker
     * started in onClick.
     */
    val pickRequestCode = 100

    /**
     * Last loaded user; onBackPressed compares the edited name with its userName to decide whether
     * an update is needed.
     */
    private var userInfo: GetUserInfoResponse.User? = null

    /** True while onUserInfoLoaded checks the server's sex, which is no change by the user. */
    private var showingUserInfo = false

    private var loadingDialog: ActionSheetDialog? = null
    private var loadingTip: TextView? = null

    override fun createContentView(): View {
        return View.inflate(this, R.layout.activity_user_info, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle()
        requestUserInfo()
    }

    private fun requestUserInfo() {
        presenter?.loadUserInfo(userId!!)
    }

    override fun initListeners() {
        super.initListeners()
        civUser.setOnClickListener(this)
        // A check on rb_man sends sex 1 and any other check sends 2, with name and photo left
        // null; the listener returns early while onUserInfoLoaded sets the server's value.
        rgSex.setOnCheckedChangeListener { _, i ->
            if (showingUserInfo) {
                return@setOnCheckedChangeListener
            }
            if (i == R.id.rb_man) {
                presenter?.updateUserInfo(userId!!, token!!, null, 1, null)
            } else {
                presenter?.updateUserInfo(userId!!, token!!, null, 2, null)
            }
        }
    }

    private fun initTitle() {
        titleBar.setTitleCenter("个人信息")
        // Built here because dismissLoading asserts the dialog is non-null.
        initLoadingDialog()
    }

    override fun onUserInfoUpdated(username: String?, sex: Int?, photoUrl: String?) {
        dismissLoading()
        // A returned username closes the screen and stores the name; any other update result
        // reloads the user so the view shows fresh values.
        if (username != null) {
            super.onBackPressed()
            this.username = username
        } else {
            presenter?.loadUserInfo(userId!!)
        }
    }

    override fun onUpdateFailed() {
        dismissLoading()
        toast("信息更新失败")
    }

    override fun hideLoading() {
        super.hideLoading()
        dismissLoading()
    }

    override fun onUserInfoLoaded(userInfoResponse: GetUserInfoResponse) {
        userInfo = userInfoResponse.user

        this.photoUrl = userInfo?.photoUrl
        this.sex = userInfo?.sex
        this.username = userInfo?.userName
        Glide.with(this).load(userInfo?.photoUrl).placeholder(R.mipmap.icon_default_head).into(civUser)
        // Keeps text the user has already typed when the user is reloaded after a sex or photo
        // update.
        if (etUsername.text.toString().trim().isEmpty()) {
            etUsername.setText(userInfo?.userName)
        }
        // The flag wraps check() so the listener sends no update; a null user or any sex other
        // than 1 selects rb_women.
        showingUserInfo = true
        rgSex.check(if (userInfo != null && userInfo?.sex == 1) R.id.rb_man else R.id.rb_women)
        showingUserInfo = false
    }

    override fun onUserInfoFailed() {
        toast("获取用户信息失败")
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.civ_user -> {
                val albumIntent = Intent(Intent.ACTION_PICK)
                albumIntent.type = "image/*"
                startActivityForResult(albumIntent, pickRequestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val filePath = data.data.getPathFromUri(this)

            showLoading("正在上传照片...")

            // Decoding and Base64 encoding run off the main thread; if the path or bitmap is null,
            // encodeImage is null and the update is still sent without a photo.
            doAsync {
                val bitmap = filePath?.decodeSampledBitmap
                val encodeImage: String? = bitmap?.bitmapToBase64()
                presenter?.updateUserInfo(userId!!, token!!, null, null, encodeImage)
            }
        }
    }

    private fun showLoading(text: String) {
        loadingTip?.text = text
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        if (loadingDialog!!.isShowing) loadingDialog?.dismiss()
    }

    /**
     * Back acts as save: an empty name is refused with a toast, an unchanged name leaves at once,
     * and a new name is sent, with the screen closed later in onUserInfoUpdated.
     */
    override fun onBackPressed() {
        val username = etUsername.text.toString().trim()

        if (username.isEmpty()) {
            toast("用户名不能为空")
        } else if (username == userInfo?.userName) {
            super.onBackPressed()
        } else {
            showLoading("正在更新信息，请稍候...")
            presenter?.updateUserInfo(userId!!, token!!, username, null, null)
        }
    }

    private fun initLoadingDialog() {
        val customView = View.inflate(this, R.layout.dialog_loading, null)
        // The tip view is kept so showLoading can change the text shown in the centred, full-width
        // dialog.
        loadingTip = customView.findViewById(R.id.tv_loading_tip) as TextView

        loadingDialog = ActionSheetDialog.Builder()
                .contentView(customView)
                .gravity(Gravity.CENTER)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .build()
    }

}
