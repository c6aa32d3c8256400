/*
 * Shows a centered action-sheet dialog for logging in with a phone number and a verification code,
 * and leaves both network requests to a subclass through getCode and checkCode. The constructor
 * inflates the layout and wires the text watchers, focus listeners and click handling, so every
 * view exists before show wraps it in a dialog. The watchers enable the get-code button only at
 * eleven phone characters, and the login button only when the code is also non-blank. After a
 * successful request the subclass calls getCodeSuccess to start a resend countdown on the get-code
 * button; dismiss stops that countdown and must come after show, since the dialog is assigned only
 * there.
 */
package com.app.quanya.view.dialog

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.app.quanya.R
import com.app.quanya.support.ResendCodeTimer
import unnamed.isMobileNumber

/**
 * 使用手机号验证码登录
 * 有关内容由调用者去实现，此处只提供UI交互和有效性的判断
 * 手机号为11位且验证码不为空时，登录按钮可用
 * 获取验证码成功后开始60秒倒计时
 * getCode 获取验证码的接口
 * checkCode 校验验证码的接口
 */
abstract class LoginByPhoneDialog(val activity: Activity) : View.OnClickListener {
    //弹窗内容布局
    private lateinit var view: View
    private lateinit var et_phone: EditText
    private lateinit var iv_phone_flag: ImageView
    private lateinit var iv_phone_delete: ImageView
    private lateinit var et_code: EditText
    private lateinit var iv_code_delete: ImageView
    private lateinit var iv_code_flag: ImageView
    private lateinit var btn_get_code: TextView
    private lateinit var btn_login: TextView

    /**
     * Assigned only in show, so calling dismiss before show throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: ActionSheetDialog
    /**
     * Null until the first getCodeSuccess, then replaced on each later success.
     */
    private var checkCodeTimer: ResendCodeTimer? = null

    init {
        initView()
        initEvent()
    }

    //初始化布局
    private fun initView() {
        view = View.inflate(activity, R.layout.layout_dialog_first_login, null)
        et_phone = view.findViewById(R.id.et_phone)
        iv_phone_flag = view.findViewById(R.id.iv_phone_flag)
        iv_phone_delete = view.findViewById(R.id.iv_phone_delete_flag)
        et_code = view.findViewById(R.id.et_verification)
        iv_code_delete = view.findViewById(R.id.iv_verification_delete_flag)
        iv_code_flag = view.findViewById(R.id.iv_verification_flag)
        btn_get_code = view.findViewById(R.id.btn_get_code)
        btn_login = view.findViewById(R.id.btn_login)
    }

    //初始化事件
    private fun initEvent() {
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // This counts raw characters, so the number format is not checked here;
                // isMobileNumber checks it only when the get-code button is pressed.
                if (sequence != null && sequence.length == 11) {
                    btn_get_code.isEnabled = true
                    btn_login.isEnabled = et_code.text.toString().trim().isNotEmpty()
                } else {
                    btn_get_code.isEnabled = false
                    btn_login.isEnabled = false
                }
                // The delete icon follows only whether the raw text is empty, whatever the length.
                if (sequence!!.isEmpty()) {
                    iv_phone_delete.visibility = View.GONE
                } else {
                    iv_phone_delete.visibility = View.VISIBLE
                }
            }
        })
        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // A code of only spaces counts as empty and disables login; otherwise login needs
                // a trimmed phone of exactly 11 characters, e.g. "13800138000".
                if (sequence!!.trim().isEmpty()) {
                    iv_code_delete.visibility = View.GONE
                    btn_login.isEnabled = false
                } else {
                    iv_code_delete.visibility = View.VISIBLE
                    btn_login.isEnabled = et_phone.text.toString().trim().length == 11
                }
            }
        })
        // Focus turns the flag icon deep and shows the delete icon only if there is text; losing
        // focus turns it gray and always hides the delete icon.
        et_code.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    iv_code_flag.setImageResource(R.mipmap.icon_verification_deep)
                    if (et_code.text.toString().trim().isEmpty()) {
                        iv_code_delete.visibility = View.GONE
                    } else {
                        iv_code_delete.visibility = View.VISIBLE
                    }
                } else {
                    iv_code_delete.visibility = View.GONE
                    iv_code_flag.setImageResource(R.mipmap.icon_verification_gray)
                }
            }

        // Same focus handling as the code field, using the phone icons.
        et_phone.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    iv_phone_flag.setImageResource(R.mipmap.icon_phone_deep)
                    if (et_phone.text.toString().trim().isEmpty()) {
                        iv_phone_delete.visibility = View.GONE
                    } else {
                        iv_phone_delete.visibility = View.VISIBLE
                    }
                } else {
                    iv_phone_delete.visibility = View.GONE
                    iv_phone_flag.setImageResource(R.mipmap.icon_phone_gray)
                }
            }
        // All four views share onClick, which dispatches on the view id, so those ids must match
        // the ones set in initView.
        iv_phone_delete.setOnClickListener(this)
        iv_code_delete.setOnClickListener(this)
        btn_get_code.setOnClickListener(this)
        btn_login.setOnClickListener(this)
    }

    fun show() {
        // A new dialog is built on every call around the same inflated view, and the field keeps
        // only the latest one.
        dialog = ActionSheetDialog.Builder(R.style.ActionSheetDialogAlphaStyle)
            .contentView(view)
            .gravity(Gravity.CENTER)
            .size(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            .build()
        dialog.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_phone_delete_flag -> {
                // Clearing the text also fires the phone watcher, which disables both buttons.
                et_phone.setText("")
                iv_phone_delete.visibility = View.GONE
            }
            R.id.iv_verification_delete_flag -> {
                et_code.setText("")
                iv_code_delete.visibility = View.GONE
            }
            R.id.btn_get_code -> {
                val phone = et_phone.text.toString().trim()
                // A number that fails isMobileNumber shows a toast and sends no request.
                if (phone.isMobileNumber) {
                    getCode(phone)
                } else {
                    Toast.makeText(activity, "手机号不合法", Toast.LENGTH_LONG).show()
                }
            }
            R.id.btn_login -> {
                val phone = et_phone.text.toString().trim()
                val code = et_code.text.toString().trim()
                // Nothing is validated here; the watchers enable this button only when both fields
                // qualify.
                checkCode(phone, code)
            }
        }
    }

    /**
     * 获取验证码成功
     */
    fun getCodeSuccess(){
        // 开始计时
        checkCodeTimer?.cancel()
        // Runs 60 000 ms with 1000 ms ticks, about 60 ticks, on btn_get_code; the cancel just
        // above keeps a second success from leaving two countdowns driving the same button.
        checkCodeTimer = ResendCodeTimer(1000L * 60, 1000L, btn_get_code)
        checkCodeTimer?.start()
    }

    /**
     * 获取验证码
     */
    abstract fun getCode(phone: String)

    /**
     * 提交手机号和验证码
     */
    abstract fun checkCode(phone: String, code: String)

    fun dismiss() {
        // Stops the countdown first so it no longer updates the button, then dismisses only a
        // dialog that is still showing.
        checkCodeTimer?.cancel()
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
