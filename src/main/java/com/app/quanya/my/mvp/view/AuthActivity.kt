/*
 * Runs one two-field form through several account-security flows chosen by pageType: verifying an
 * account by code and then resetting the password, changing a password, and verifying the bound
 * phone and then binding a new one. The starting flow comes from the intent. When the presenter
 * reports a successful code check, the flow advances: verifyAccount becomes resetPwd and
 * verifyPhone becomes bindNewPhone, and the same two EditTexts are reshaped each time. Text
 * watchers and focus listeners enable buttons and swap icons according to pageType. onClick sends
 * the form to PasswordPresenter, whose results come back through the PasswordContract.PasswordView
 * callbacks. The stored user id and phone are read through PreferenceDelegate, and after binding
 * the phone is written back the same way.
 */
package com.app.quanya.my.mvp.view

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.EditText
import android.widget.Toast
import com.app.quanya.R
import com.app.quanya.base.BaseMvpActivity
import com.app.quanya.config.IndexConfig
import com.app.quanya.config.NumberConfig
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.my.mvp.contract.PasswordContract
import com.app.quanya.my.mvp.presenter.PasswordPresenter
import com.app.quanya.protocol.bean.response.GetCodeResponse
import com.app.quanya.protocol.bean.response.LoginResponse
import com.app.quanya.support.PreferenceDelegate
import com.app.quanya.support.ResendCodeTimer
import org.jetbrains.anko.toast
import unnamed.getDimensionPixelSize2
import unnamed.getMetaData
import unnamed.isMobileNumber
import unnamed.md5

/**
 * Acts as its own click listener and as the presenter's view, so every button press and every
 * server result is handled in this one class.
 */
class AuthActivity : BaseMvpActivity<PasswordContract.PasswordView, PasswordPresenter>(), View.OnClickListener ,PasswordContract.PasswordView{

    /**
     * Each view is looked up lazily on first access; the cast to a non-null type means none of
     * them may be touched before the content view exists. In password modes the phone row holds
     * the first password and the code row the second.
     */
    private val phoneFlagView by lazy { findViewById(R.id.iv_phone_flag) as ImageView }
    private val codeFlagView by lazy { findViewById(R.id.iv_verification_flag) as ImageView }
    private val phoneDeleteView by lazy { findViewById(R.id.iv_phone_delete_flag) as ImageView }
    private val codeDeleteView by lazy { findViewById(R.id.iv_verification_delete_flag) as ImageView }
    private val getCodeButton by lazy { findViewById(R.id.btn_get_code) as TextView }
    private val nextButton by lazy { findViewById(R.id.btn_next) as TextView }
    private val phoneEdit by lazy { findViewById(R.id.et_phone) as EditText }
    private val codeEdit by lazy { findViewById(R.id.et_verification) as EditText }
    //验证码获取间隔计时器
    private var checkCodeTimer: ResendCodeTimer? = null

    //验证账号
    val typeVerifyAccount = 1
    //重置密码
    val typeResetPwd = 2
    //更改密码
    val typeChangePwd = 3
    //验证手机号
    val typeVerifyPhone = 4
    //绑定新手机
    val typeBindNewPhone = 5

    //页面类型
    private var pageType = typeVerifyAccount

    private val blankView by lazy { findViewById(R.id.view_blank) }


    /**
     * Supplies the root view to BaseMvpActivity; the lazy view lookups above resolve against this
     * layout.
     */
    override fun createContentView(): View {
        return View.inflate(this, R.layout.activity_bind_phone, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the page type from the intent only after the base setup in super.onCreate has run.
        initPage()
    }


    private fun initPage() {
        titleBar.setTitleCenter("身份验证")
        pageType = intent.getIntExtra("pageType", typeVerifyAccount)
        // Change-password reuses the reset layout and then overrides its title and hints, so these
        // lines must stay after resetPasswordLayout. Here the upper field takes the old password
        // and the lower field the new one.
        if (pageType == typeChangePwd) {
            //修改密码页面
            resetPasswordLayout()
            titleBar.setTitleCenter("修改密码")
            phoneEdit.setHint("请输入旧密码")
            codeEdit.setHint("请输入新密码")
        }
    }


    override fun initListeners() {
        super.initListeners()

        phoneEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Password modes only need both fields filled. Phone modes enable get-code at
                // exactly 11 characters, and next also needs a non-blank code. For example, typing
                // the 11th digit of 13812345678 turns get-code on, while a 12th character turns
                // both buttons off again.
                if (pageType == typeResetPwd || pageType == typeChangePwd) {
                    //更改密码以及重置密码
                    nextButton.isEnabled = codeEdit.text.trim().isNotEmpty() && s!!.isNotEmpty()
                } else if (s != null && s.length == 11) {
                    getCodeButton.isEnabled = true
                    nextButton.isEnabled = codeEdit.text.trim().isNotEmpty()
                } else {
                    getCodeButton.isEnabled = false
                    nextButton.isEnabled = false
                }

                // The clear icon shows only while the field has text; in password modes the same
                // view serves as the show/hide toggle.
                if (s!!.isEmpty()) {
                    //删除图片显示隐藏
                    phoneDeleteView.visibility = View.GONE
                } else {
                    phoneDeleteView.visibility = View.VISIBLE
                }
            }
        })

        codeEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty second field always disables next. Otherwise password modes need a
                // non-blank first field, and phone modes need a trimmed phone of exactly 11
                // characters. This mirrors the phone watcher, so editing either field gives the
                // same result.
                if (s!!.isEmpty()) {
                    codeDeleteView.visibility = View.GONE
                    nextButton.isEnabled = false
                } else if (pageType == typeResetPwd || pageType == typeChangePwd) {
                    //更改密码和重置密码
                    codeDeleteView.visibility = View.VISIBLE
                    nextButton.isEnabled = phoneEdit.text.trim().isNotEmpty()
                } else {
                    codeDeleteView.visibility = View.VISIBLE
                    nextButton.isEnabled = phoneEdit.text.trim().length == 11
                }
            }
        })

        // Focus swaps the flag icon between deep and gray, using password or code artwork by mode.
        // Gaining focus shows the clear/toggle icon only when the trimmed text is non-empty;
        // losing focus always hides it.
        codeEdit.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (pageType == typeChangePwd || pageType == typeResetPwd) {
                        codeFlagView.setImageResource(R.mipmap.icon_pwd_flag_deep)
                    } else {
                        codeFlagView.setImageResource(R.mipmap.icon_verification_deep)
                    }

                    if (codeEdit.text.toString().trim().isEmpty()) {
                        codeDeleteView.visibility = View.GONE
                    } else {
                        codeDeleteView.visibility = View.VISIBLE
                    }
                } else {
                    codeDeleteView.visibility = View.GONE
                    if (pageType == typeChangePwd || pageType == typeResetPwd) {
                        codeFlagView.setImageResource(R.mipmap.icon_pwd_flag_gray)
                    } else {
                        codeFlagView.setImageResource(R.mipmap.icon_verification_gray)
                    }
                }
            }
        })


        // Same focus handling as the code field, but with phone artwork outside the password
        // modes.
        phoneEdit.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (pageType == typeChangePwd || pageType == typeResetPwd) {
                        phoneFlagView.setImageResource(R.mipmap.icon_pwd_flag_deep)
                    } else {
                        phoneFlagView.setImageResource(R.mipmap.icon_phone_deep)
                    }
                    if (phoneEdit.text.toString().trim().isEmpty()) {
                        phoneDeleteView.visibility = View.GONE
                    } else {
                        phoneDeleteView.visibility = View.VISIBLE
                    }
                } else {
                    phoneDeleteView.visibility = View.GONE
                    if (pageType == typeChangePwd || pageType == typeResetPwd) {
                        phoneFlagView.setImageResource(R.mipmap.icon_pwd_flag_gray)
                    } else {
                        phoneFlagView.setImageResource(R.mipmap.icon_phone_gray)
                    }
                }
            }
        })



        phoneDeleteView.setOnClickListener(this)
        codeDeleteView.setOnClickListener(this)
        getCodeButton.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        blankView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_phone_delete_flag -> {
                // In password modes this icon toggles visibility. Text counts as shown only when
                // the transformation is the HideReturnsTransformationMethod singleton, so a masked
                // field becomes shown on the first tap.
                if (pageType == typeResetPwd || pageType == typeChangePwd) {
                    //是否显示密码
                    var isShow = phoneEdit.transformationMethod == HideReturnsTransformationMethod.getInstance()
                    if (isShow) {
                        phoneEdit.transformationMethod = PasswordTransformationMethod.getInstance()
                        phoneDeleteView.setImageResource(R.mipmap.reset_pwd_undisplay_icon)
                    } else {
                        phoneEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        phoneDeleteView.setImageResource(R.mipmap.reset_pwd_display_icon)
                    }
                } else {
                    // Clearing the field also runs the phone watcher, which disables both buttons.
                    phoneEdit.setText("")
                    phoneDeleteView.visibility = View.GONE
                }
            }
            R.id.iv_verification_delete_flag -> {
                if (pageType == typeResetPwd || pageType == typeChangePwd) {
                    //是否显示密码
                    var isShow = codeEdit.transformationMethod == HideReturnsTransformationMethod.getInstance()

                    if (isShow) {
                        codeDeleteView.setImageResource(R.mipmap.reset_pwd_undisplay_icon)
                        codeEdit.transformationMethod = PasswordTransformationMethod.getInstance()
                    } else {
                        codeDeleteView.setImageResource(R.mipmap.reset_pwd_display_icon)
                        codeEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    }
                } else {
                    // Clearing the code also disables next through the code watcher.
                    codeEdit.setText("")
                    codeDeleteView.visibility = View.GONE
                }
            }

            R.id.btn_get_code -> {
                val phoneNum = phoneEdit.text.toString().trim()
                // isMobileNumber is checked in addition to the watcher's 11-character rule. Each
                // phone mode sends its own IndexConfig type, and password modes never reach this
                // branch because resetPasswordLayout hides the button.
                if (phoneNum.isMobileNumber) {
                    //获取验证码
                    if (pageType == typeVerifyAccount) {
                        //不需要判断绑定状态
                        requestCode(phoneNum,IndexConfig.instance.verifyAccount)
                    } else if (pageType == typeVerifyPhone) {
                        //验证手机号，输入的需要是当前绑定的手机号
                        val userPhone by PreferenceDelegate(this, PreferenceKeys.userPhoneKey, "")
                        // The stored phone under userPhoneKey, which onBindPhoneSucceeded updates,
                        // is the reference here: verifying requires the input to match it, while
                        // binding a new phone forbids a match.
                        if (userPhone != phoneNum) {
                            toast("您输入的手机号并非当前绑定的手机号")
                        } else {
                            requestCode(phoneNum,IndexConfig.instance.verifyPhone)
                        }
                    } else if (pageType == typeBindNewPhone) {
                        //绑定新手机，获取验证码，需要判断绑定状态，不能输入原手机号。
                        val userPhone by PreferenceDelegate(this, PreferenceKeys.userPhoneKey, "")
                        if (userPhone == phoneNum) {
                            toast("您输入的手机号为原绑定手机号")
                        } else {
                            requestCode(phoneNum,IndexConfig.instance.bindNewPhone)
                        }
                    }
                } else {
                    Toast.makeText(this, "手机号不合法", Toast.LENGTH_LONG).show()
                }
            }
            R.id.btn_next -> {
                val phoneEditStr = phoneEdit.text.toString().trim()
                val codeNumEditStr = codeEdit.text.toString().trim()
                val userId by PreferenceDelegate(this, PreferenceKeys.userIdKey, "")

                //点击下一步，即验证逻辑
                if (pageType == typeResetPwd) {//重置密码
                    // Equality is checked before length. So "abc12" entered twice reports too
                    // short, while "abc123" and "abc124" report a mismatch. Only the first field's
                    // md5 form is sent, since both fields are equal at that point.
                    if (phoneEditStr != codeNumEditStr) {
                        toast("两次输入的密码不一致")
                    }else if(phoneEditStr.length < 6){
                        toast("密码不得小于6位")
                    } else {
                        presenter?.resetPassword(userId!!, phoneEditStr.md5)
                    }
                } else if (pageType == typeChangePwd) {//修改密码
                    // Change mode treats the first field as the old password and the second as the
                    // new one. Both must be at least 6 characters, and they may be equal.
                    if (phoneEditStr.length < 6 || codeNumEditStr.length < 6) {
                        toast("密码不得小于6位")
                    } else {
                        presenter?.updatePassword(userId!!, phoneEditStr.md5, codeNumEditStr.md5)
                    }
                } else if (pageType == typeVerifyAccount) {
                    // Phone modes send the phone and code with the flow's IndexConfig type;
                    // onCheckCodeSucceeded then branches on the same pageType.
                    requestCheckCode(phoneEditStr, codeNumEditStr,IndexConfig.instance.verifyAccount)
                }else if(pageType == typeVerifyPhone){
                    requestCheckCode(phoneEditStr, codeNumEditStr,IndexConfig.instance.verifyPhone)
                }else if (pageType == typeBindNewPhone){
                    requestCheckCode(phoneEditStr, codeNumEditStr,IndexConfig.instance.bindNewPhone)
                }
            }
        }
    }

    private fun requestCode(phoneNum: String,type:Int) {
        // The CHANNEL meta-data value goes to the presenter together with the number and flow
        // type; the !! makes a missing value throw before any request is sent.
        var channel = getMetaData("CHANNEL")
        presenter?.requestCode(phoneNum, type, channel!!)
    }

    private fun requestCheckCode(phoneNum: String, code: String, type: Int) {
        presenter?.checkCode(phoneNum, code, type)
    }

    override fun onCodeRateLimited() {
        toast("每日十条短信已达上限")
    }

    override fun onResetPasswordSucceeded() {
        toast("重置密码成功")
        finish()
    }

    override fun onResetPasswordFailed() {

    }


    override fun onUpdatePasswordFailed() {
        // Every update failure is shown as a wrong-password message.
        toast("密码错误")
    }

    override fun onUpdatePasswordSucceeded() {
        toast("修改密码成功")
        finish()
    }

    override fun onBindPhoneSucceeded() {
        toast("绑定成功")
        var userPhone by PreferenceDelegate(this, PreferenceKeys.userPhoneKey, "")
        // Assigning the delegated local goes through PreferenceDelegate's setter, so this number
        // becomes the one later phone checks compare against.
        userPhone = phoneEdit.text.toString().trim()
        finish()
    }

    override fun onBindPhoneFailed(code: Int) {
        when (code) {
            // Only the phone-bound code gets its own message; any other code falls back to a
            // generic failure toast.
            NumberConfig.instance.phoneBoundCode -> {
                toast("手机号已经被绑定了")
            }
            else -> {
                toast("绑定失败")
            }
        }
    }


    override fun onCodeSent(getCodeResponse: GetCodeResponse) {
        // An unregistered-account reply shows a toast and starts no timer, so get-code stays
        // available.
        if(getCodeResponse.type == IndexConfig.instance.notRegistered ){
            toast("帐号未注册")
        }else {
            toast("验证码已发送")
            // The resend timer is built with 60 * 1000 = 60000 ms and 1000 ms steps, bound to the
            // get-code button; a later send replaces the reference held in the field.
            checkCodeTimer = ResendCodeTimer(60 * 1000, 1000, getCodeButton)
            checkCodeTimer?.start()
        }
    }

    override fun onRequestCodeFailed() {
        toast("获取验证码失败，请稍后再试")
    }

    override fun onCheckCodeSucceeded(loginResponse: LoginResponse) {
        // A successful check advances the flow by mode. Account verification turns the form into
        // the reset-password form, and phone verification into the new-phone form. In new-phone
        // mode, the check is followed by the bind request.
        if (pageType == typeVerifyAccount) {
            //身份验证成功后，设置正式页面状态
            Toast.makeText(this, "身份校验成功，请重新设置密码", Toast.LENGTH_LONG).show()
            // pageType must change before the layout call so that the watchers, focus handlers and
            // clicks switch to password behavior.
            pageType = typeResetPwd
            resetPasswordLayout()
        }else if(pageType == typeVerifyPhone){
            Toast.makeText(this, "身份校验成功，请绑定新的手机号", Toast.LENGTH_LONG).show()
            pageType = typeBindNewPhone
            // Clearing both fields disables next through the watchers. Get-code is disabled
            // explicitly after the timer is stopped and its label restored, and the phone watcher
            // turns it back on at 11 characters.
            phoneEdit.setText("")
            codeEdit.setText("")
            phoneEdit.setHint("请输入新手机号")
            titleBar.setTitleCenter("绑定新手机")
            // No timer runs when the code was sent before this screen asked for one.
            checkCodeTimer?.cancel()
            getCodeButton.text = "获取验证码"
            getCodeButton.isEnabled = false
            phoneEdit.requestFocus()
        }else if(pageType == typeBindNewPhone){
            val userId by PreferenceDelegate(this, PreferenceKeys.userIdKey, "")
            // The number still in the phone field is sent here, and onBindPhoneSucceeded reads
            // that same field again to store it.
            presenter?.bindPhone(userId!!,phoneEdit.text.toString().trim())
        }
    }

    /**
     * Turns both fields into masked password inputs of at most 20 characters, hides get-code and
     * relabels next. Callers set pageType before calling it.
     */
    private fun resetPasswordLayout() {
        titleBar.setTitleCenter("重置密码")
        getCodeButton.visibility = View.GONE
        phoneEdit.setText("")
        codeEdit.setText("")
        phoneEdit.setHint("请输入新密码")
        codeEdit.setHint("确认密码")
        phoneEdit.transformationMethod = PasswordTransformationMethod.getInstance()
        codeEdit.transformationMethod = PasswordTransformationMethod.getInstance()

        //设置填写密码的最大数量
        phoneEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        codeEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        codeEdit.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD

        phoneEdit.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
        // Only ASCII digits and letters are accepted, so symbols and spaces cannot be typed into
        // either password.
        codeEdit.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        phoneEdit.keyListener = DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        // A key listener sets its own input type; the keyboard is told these are passwords after it.
        codeEdit.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        phoneEdit.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        codeDeleteView.setImageResource(R.mipmap.reset_pwd_undisplay_icon)
        phoneDeleteView.setImageResource(R.mipmap.reset_pwd_undisplay_icon)
        nextButton.text = "完成"
        // Focus listeners fire only when focus changes, so the flag icons are set here from the
        // current focus state.
        phoneFlagView.setImageResource(if (phoneEdit.hasFocus()) R.mipmap.icon_pwd_flag_deep else R.mipmap.icon_pwd_flag_gray)
        codeFlagView.setImageResource(if (codeEdit.hasFocus()) R.mipmap.icon_pwd_flag_deep else R.mipmap.icon_pwd_flag_gray)

        // The toggle icon is pinned to the parent's right edge with an x6 margin by editing its
        // existing layout params in place.
        var layoutParams = phoneDeleteView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.rightMargin = getDimensionPixelSize2(R.dimen.x6)

        // Moving focus to the first password field lets its focus listener show the deep icon if
        // focus was elsewhere.
        phoneEdit.requestFocus()

    }

    override fun onCheckCodeFailed() {
        toast("验证码错误")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the resend timer, if one was started, when the screen is destroyed.
        checkCodeTimer?.cancel()
    }
}
