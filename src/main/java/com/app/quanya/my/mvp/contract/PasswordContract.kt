/*
 * Declares the presenter calls and view callbacks for SMS code requests, code checks, password
 * reset and change, and phone binding. A successful code check hands the view a LoginResponse, and
 * the code request has a separate rate-limit callback besides plain failure.
 */
package com.app.quanya.my.mvp.contract

import com.app.quanya.base.NetworkErrorListener
import com.app.quanya.protocol.bean.response.GetCodeResponse
import com.app.quanya.protocol.bean.response.LoginResponse

interface PasswordContract {

    interface PasswordView : NetworkErrorListener {
        fun onCodeSent(response: GetCodeResponse)
        fun onRequestCodeFailed()
        /**
         * Sent when the code request returns the daily SMS limit code, not the success code.
         */
        fun onCodeRateLimited()
        fun onCheckCodeSucceeded(response: LoginResponse)
        fun onCheckCodeFailed()
        fun onResetPasswordSucceeded()
        fun onResetPasswordFailed()
        fun onUpdatePasswordSucceeded()
        fun onUpdatePasswordFailed()
        fun onBindPhoneSucceeded()
        /**
         * Receives the server's result code, so the view can tell failure reasons apart.
         */
        fun onBindPhoneFailed(code: Int)
    }

    interface PasswordPresenter {
        fun requestCode(phone: String, type: Int, channel: String)
        fun checkCode(phone: String, code: String, type: Int)
        fun resetPassword(userId: String, password: String)
        fun updatePassword(userId: String, oldPwd: String, newPwd: String)
        fun bindPhone(userId: String, userPhone: String)
    }
}
