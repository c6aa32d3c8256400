/*
 * Runs a centered login dialog that switches between password and verification-code login through
 * a radio group, and hands the actual requests to three abstract callbacks. The constructor
 * inflates the layout, starts in password mode and wires the listeners. show() then wraps the view
 * in an ActionSheetDialog, and dismiss() closes it and cancels any resend timer. One EditText,
 * etCode, holds either the password or the code; each mode switch swaps its hint, length filter,
 * masking and input type. Buttons are enabled only while the phone field holds exactly 11
 * characters.
 */
package com.app.quanya.view.dialog

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.quanya.R
import com.app.quanya.my.mvp.view.AuthActivity
import com.app.quanya.support.ResendCodeTimer
import org.jetbrains.anko.startActivity
import unnamed.getDimensionPixelSize2

/**
 * Subclasses supply onPwdLogin, onCodeLogin and onGetCode; onClick calls them with trimmed field
 * text.
 */
abstract class LoginDialog(activity: Activity) : View.OnClickListener {

    /**
     * Receives the trimmed password first and the trimmed phone second.
     */
    abstract fun onPwdLogin(code: String, phone: String)

    /**
     * Receives the trimmed code first and the trimmed phone second.
     */
    abstract fun onCodeLogin(code: String, phone: String)

    abstract fun onGetCode(phone: String)

    /**
     * Assigned in initView; every lazy view lookup below reads it, so none may be touched before
     * initView runs.
     */
    lateinit var view: View

    val activity: Activity

    /**
     * Assigned only in show(), so dismiss() needs show() to have run first.
     */
    lateinit var dialog: ActionSheetDialog

    /**
     * Each lookup resolves on first access and is cached after that.
     */
    private val tvTitle: TextView by lazy { view.findViewById<View>(R.id.tv_title) as TextView }

    private val tvTips: TextView by lazy { view.findViewById<View>(R.id.tv_tips) as TextView }

    private val btnGetCode: TextView by lazy { view.findViewById<View>(R.id.btn_get_code) as TextView }

    private val tvForgotPwd: TextView by lazy { view.findViewById<View>(R.id.tv_forget_pwd) as TextView }

    private val btnLogin: TextView by lazy { view.findViewById<View>(R.id.btn_login) as TextView }

    private val rgLogin: RadioGroup by lazy { view.findViewById<View>(R.id.rg_login_type) as RadioGroup }

    private val linePwd: View by lazy { view.findViewById<View>(R.id.line_pwd) }

    private val lineCode: View by lazy { view.findViewById<View>(R.id.line_code) }

    private val etPhone: EditText by lazy { view.findViewById<View>(R.id.et_phone) as EditText }

    private val etCode: EditText by lazy { view.findViewById<View>(R.id.et_verification) as EditText }

    private val ivFlagPhone: ImageView by lazy { view.findViewById<View>(R.id.iv_phone_flag) as ImageView }

    private val ivFlagPwd: ImageView by lazy { view.findViewById<View>(R.id.iv_verification_flag) as ImageView }

    private val ivDeletePhone: ImageView by lazy { view.findViewById<View>(R.id.iv_phone_delete_flag) as ImageView }

    private val ivDeletePwd: ImageView by lazy { view.findViewById<View>(R.id.iv_verification_delete_flag) as ImageView }

    /**
     * activity must be set before initView, because inflation uses it. initView must come before
     * initEvent, so listeners attach to the inflated views. The first changeToPwdLogin runs before
     * the radio listener exists, so it is called directly rather than through a check change.
     */
    init {
        this.activity = activity
        initView()
        initEvent()
    }

    private fun initEvent() {
        rgLogin.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_login_pwd -> {
                        changeToPwdLogin()
                    }
                    R.id.rb_login_code -> {
                        changeToCodeLogin()
                    }
                }
            }
        })

        // The clear icon shows only while the field has focus and holds non-blank text. The
        // leading icon switches between its deep and gray versions with focus.
        etPhone.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            ivDeletePhone.visibility =
                    if (hasFocus) if (etPhone.text.toString().trim().isEmpty()) View.GONE else View.VISIBLE
                    else View.GONE
            ivFlagPhone.setImageResource(
                if (hasFocus) R.mipmap.icon_phone_deep
                else R.mipmap.icon_phone_gray
            )
        }

        // The leading icon depends on both focus and mode, e.g. a focused field in code mode shows
        // icon_verification_deep.
        etCode.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            ivDeletePwd.visibility =
                    if (hasFocus) if (etCode.text.toString().trim().isEmpty()) View.GONE else View.VISIBLE
                    else View.GONE
            ivFlagPwd.setImageResource(
                if (hasFocus) {
                    if (rgLogin.checkedRadioButtonId == R.id.rb_login_pwd) R.mipmap.icon_pwd_flag_deep
                    else R.mipmap.icon_verification_deep
                } else {
                    if (rgLogin.checkedRadioButtonId == R.id.rb_login_pwd) R.mipmap.icon_pwd_flag_gray
                    else R.mipmap.icon_verification_gray
                }
            )

        }

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // With "1380013800" (10 characters), both buttons are disabled. Typing an 11th
            // character enables get-code; login also needs non-blank text in etCode.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                ivDeletePhone.visibility =
                        if (sequence!!.isEmpty()) View.GONE else if (etPhone.hasFocus()) View.VISIBLE else View.GONE
                btnGetCode.isEnabled = sequence.length == 11
                btnLogin.isEnabled = sequence.length == 11 && etCode.text.toString().trim().isNotEmpty()
            }

        })

        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Mirrors the phone watcher: login needs text here plus an 11-character trimmed phone.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                ivDeletePwd.visibility =
                        if (sequence!!.isEmpty()) View.GONE else if (etCode.hasFocus()) View.VISIBLE else View.GONE
                btnLogin.isEnabled =
                        sequence.isNotEmpty() && etPhone.text.toString().trim().length == 11
            }

        })

        // All clicks go to onClick, which dispatches on view id.
        ivDeletePhone.setOnClickListener(this)
        ivDeletePwd.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        btnGetCode.setOnClickListener(this)
        tvForgotPwd.setOnClickListener(this)

    }

    /**
     * Hides the title and tips, shows the mode selector and starts in password mode.
     */
    private fun initView() {
        view = View.inflate(activity, R.layout.layout_dialog_first_login, null)
        tvTips.visibility = View.GONE
        tvTitle.visibility = View.GONE
        rgLogin.visibility = View.VISIBLE
        changeToPwdLogin()
    }

    /**
     * Code mode: the phone clear icon is placed left of the now-visible get-code button, with the
     * larger x240 right margin. The field is unmasked and takes at most 6 digits.
     */
    private fun changeToCodeLogin() {
        btnGetCode.visibility = View.VISIBLE
        tvForgotPwd.visibility = View.GONE
        linePwd.visibility = View.GONE
        lineCode.visibility = View.VISIBLE
        (ivDeletePhone.layoutParams as RelativeLayout.LayoutParams).rightMargin =
            activity.getDimensionPixelSize2(R.dimen.x240)
        (ivDeletePhone.layoutParams as RelativeLayout.LayoutParams).addRule(
            RelativeLayout.LEFT_OF,
            R.id.btn_get_code
        )
        // In code mode, this icon clears the field (see onClick).
        ivDeletePwd.setImageResource(R.mipmap.icon_delete)
        etCode.transformationMethod = HideReturnsTransformationMethod.getInstance()
        etCode.hint = "请输入验证码"
        // Assigning a new array replaces the password mode's 20-character filter instead of adding
        // to it.
        etCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        ivFlagPwd.setImageResource(
            if (etCode.hasFocus()) R.mipmap.icon_verification_deep
            else R.mipmap.icon_verification_gray
        )
        etCode.inputType = InputType.TYPE_CLASS_NUMBER
    }

    /**
     * Password mode: get-code is hidden, so the clear icon aligns to the parent's right edge with
     * the smaller x30 margin.
     */
    private fun changeToPwdLogin() {
        btnGetCode.visibility = View.GONE
        tvForgotPwd.visibility = View.VISIBLE
        linePwd.visibility = View.VISIBLE
        lineCode.visibility = View.GONE
        (ivDeletePhone.layoutParams as RelativeLayout.LayoutParams).rightMargin =
            activity.getDimensionPixelSize2(R.dimen.x30)
        (ivDeletePhone.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        // Equal x30 padding on every side enlarges the tappable area around the icon.
        ivDeletePhone.setPadding(
            activity.getDimensionPixelSize2(R.dimen.x30),
            activity.getDimensionPixelSize2(R.dimen.x30),
            activity.getDimensionPixelSize2(R.dimen.x30),
            activity.getDimensionPixelSize2(R.dimen.x30)
        )
        // In password mode, this icon toggles masking instead of clearing (see onClick).
        ivDeletePwd.setImageResource(R.mipmap.undisplay_icon)
        etCode.transformationMethod = PasswordTransformationMethod.getInstance()
        etCode.hint = "请输入密码"
        etCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        ivFlagPwd.setImageResource(
            if (etCode.hasFocus()) R.mipmap.icon_pwd_flag_deep
            else R.mipmap.icon_pwd_flag_gray
        )
        etCode.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
        // Passwords are limited to ASCII letters and digits
        etCode.keyListener =
            DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
        // The key listener sets its own input type; the keyboard is told this is a password after it.
        etCode.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
    }


    /**
     * Dispatches on the clicked view's id; a null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_phone_delete_flag -> {
                etPhone.setText("")
            }

            R.id.iv_verification_delete_flag -> {
                // Clears the code in code mode, toggles password visibility in password mode
                if (rgLogin.checkedRadioButtonId == R.id.rb_login_code) etCode.setText("")
                else {
                    // The comparison is by identity with the shared instance, which works because
                    // both modes assign getInstance(). Masked text becomes visible, and any other
                    // method becomes masked.
                    etCode.transformationMethod = if (etCode.transformationMethod == PasswordTransformationMethod.getInstance())
                        HideReturnsTransformationMethod.getInstance()
                    else
                        PasswordTransformationMethod.getInstance()
                }
            }

            R.id.btn_login -> {
                // Holds the password or the code, depending on the checked mode; no checks are
                // made here beyond the button's enabled state.
                val cOrP = etCode.text.toString().trim()
                val phone = etPhone.text.toString().trim()
                if (rgLogin.checkedRadioButtonId == R.id.rb_login_pwd) onPwdLogin(cOrP, phone)
                else onCodeLogin(cOrP, phone)
            }

            R.id.btn_get_code -> {
                onGetCode(etPhone.text.toString().trim())
            }

            // The dialog is closed before AuthActivity opens, which also cancels the resend timer.
            R.id.tv_forget_pwd -> {
                dismiss()
                activity.startActivity<AuthActivity>()
            }
        }
    }

    fun show() {
        // A new dialog is built around the same view on each call, centered and sized to wrap its
        // content.
        dialog = ActionSheetDialog.Builder(R.style.ActionSheetDialogAlphaStyle).contentView(view).gravity(Gravity.CENTER).size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).build()
        dialog.show()
    }

    private var checkCodeTimer: ResendCodeTimer? = null

    /**
     * Cancels any running timer before creating a new one, so two timers never drive the get-code
     * button at once. The new timer takes 60000 and 1000 along with that button.
     */
    fun getCodeSuccess() {
        checkCodeTimer?.cancel()
        checkCodeTimer = ResendCodeTimer(1000 * 60, 1000, btnGetCode)
        checkCodeTimer?.start()
    }

    /**
     * The timer is cancelled first; isShowing stops dismiss being called on a dialog that is
     * already hidden.
     */
    fun dismiss() {
        checkCodeTimer?.cancel()
        if (dialog.isShowing) dialog.dismiss()
    }
}
