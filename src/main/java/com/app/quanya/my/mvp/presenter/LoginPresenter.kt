/*
 * Drives the login screen: each method sends one HttpData request and maps the reply's result code
 * to a LoginView callback, while thrown errors go first to BaseObserver and then to the matching
 * failure callback. Code check, password login and platform login all end in onLoginSucceeded on
 * success, so the view gets the same LoginResponse path from all three.
 */
package com.app.quanya.my.mvp.presenter

import com.app.quanya.base.BaseObserver
import com.app.quanya.base.BasePresenter
import com.app.quanya.config.NumberConfig
import com.app.quanya.my.mvp.contract.LoginContract
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.Base
import com.app.quanya.protocol.bean.response.GetCodeResponse
import com.app.quanya.protocol.bean.response.LoginResponse

class LoginPresenter : BasePresenter<LoginContract.LoginView>(), LoginContract.LoginPresenter {

    /**
     * channel must not be null: the !! below throws a NullPointerException before any request is
     * made, even though the contract allows null.
     */
    override fun requestCode(phone: String, type: Int, channel: String?) {
        addSubscription(
            HttpData.getCode(phone, type, channel!!, object : BaseObserver<GetCodeResponse>(this.view) {
                override fun onSuccess(t: GetCodeResponse) {
                    if (t.code == NumberConfig.instance.successCode) {
                        view?.onCodeSent(t)
                    } else if (t.code == NumberConfig.instance.smsLimitCode) {
                        view?.onCodeRateLimited()
                    } else {
                        view?.onRequestCodeFailed()
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    view?.onRequestCodeFailed()
                }
            })
        )
    }

    /**
     * Here a correct code counts as a login: success goes to onLoginSucceeded with the response,
     * while a wrong code or an error goes to onCheckCodeFailed rather than onLoginFailed.
     */
    override fun checkCode(phone: String, code: String, type: Int) {
        addSubscription(
            HttpData.checkCode(phone, code, type, object : BaseObserver<LoginResponse>(this.view) {
                override fun onSuccess(t: LoginResponse) {
                    if (t.code == NumberConfig.instance.successCode) {
                        view?.onLoginSucceeded(t)
                    } else {
                        view?.onCheckCodeFailed()
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    view?.onCheckCodeFailed()
                }
            })
        )
    }

    override fun loginWithPassword(phone: String, password: String) {
        addSubscription(
            HttpData.login(phone, password, object : BaseObserver<LoginResponse>(this.view) {
                override fun onSuccess(t: LoginResponse) {
                    if (t.code == NumberConfig.instance.successCode) {
                        view?.onLoginSucceeded(t)
                    } else if (t.code == NumberConfig.instance.errorCode) {
                        view?.onPasswordIncorrect()
                    } else {
                        view?.onLoginFailed()
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Thrown errors are reported the same way as unknown codes.
                    view?.onLoginFailed()
                }
            })
        )
    }

    override fun loginByPlatform(
        uid: String,
        name: String,
        gender: String,
        iconUrl: String,
        type: String
    ) {
        // All five values are passed to HttpData.loginByPlatform unchanged; unlike
        // loginWithPassword, there is no separate incorrect-password branch.
        addSubscription(
            HttpData.loginByPlatform(
                uid, name, gender, iconUrl, type,
                object : BaseObserver<LoginResponse>(this.view) {
                    override fun onSuccess(t: LoginResponse) {
                        if (t.code == NumberConfig.instance.successCode) {
                            view?.onLoginSucceeded(t)
                        } else {
                            view?.onLoginFailed()
                        }
                    }

                    // A thrown error is handled by BaseObserver first, then reported as a failed
                    // login.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        view?.onLoginFailed()
                    }
                })
        )
    }

    /**
     * Only success and failure are distinguished; a thrown error calls onSetPasswordFailed after
     * BaseObserver's handling.
     */
    override fun setPassword(userId: String, password: String) {
        addSubscription(
            HttpData.setPassword(userId, password, object : BaseObserver<Base>(this.view) {
                override fun onSuccess(t: Base) {
                    if (t.code == NumberConfig.instance.successCode) {
                        view?.onSetPasswordSucceeded()
                    } else {
                        view?.onSetPasswordFailed()
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    view?.onSetPasswordFailed()
                }
            })
        )
    }
}
