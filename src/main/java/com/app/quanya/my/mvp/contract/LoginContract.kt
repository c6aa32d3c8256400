/*
 * Declares the login screen's presenter calls (code request, code check, password login, platform
 * login, setting a password) and the view callbacks they end in, with separate callbacks for rate
 * limits, wrong codes and wrong passwords, and network errors also covered by
 * NetworkErrorListener.
 */
package com.app.quanya.my.mvp.contract

import com.app.quanya.base.NetworkErrorListener
import com.app.quanya.protocol.bean.response.GetCodeResponse
import com.app.quanya.protocol.bean.response.LoginResponse

interface LoginContract {

    interface LoginView : NetworkErrorListener {
        fun onCodeSent(response: GetCodeResponse)
        fun onRequestCodeFailed()
        fun onCodeRateLimited()
        fun onLoginSucceeded(response: LoginResponse)
        fun onLoginFailed()
        fun onCheckCodeFailed()
        fun onPasswordIncorrect()
        fun onSetPasswordSucceeded()
        fun onSetPasswordFailed()
    }

    interface LoginPresenter {
        /**
         * channel is nullable here, but LoginPresenter requires it to be non-null.
         */
        fun requestCode(phone: String, type: Int, channel: String?)
        fun checkCode(phone: String, code: String, type: Int)
        fun loginWithPassword(phone: String, password: String)
        fun loginByPlatform(
            uid: String,
            name: String,
            gender: String,
            iconUrl: String,
            type: String
        )

        fun setPassword(userId: String, password: String)
    }
}
