/*
 * Runs the password and phone flows: request an SMS code, check it, then reset or update a
 * password, or bind a phone. Each method sends one HttpData request through a BaseObserver tied to
 * the current view and picks a callback from the reply's result code.
 */
package com.app.quanya.my.mvp.presenter

import com.app.quanya.base.BaseObserver
import com.app.quanya.base.BasePresenter
import com.app.quanya.config.NumberConfig
import com.app.quanya.my.mvp.contract.PasswordContract
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.Base
import com.app.quanya.protocol.bean.response.GetCodeResponse
import com.app.quanya.protocol.bean.response.LoginResponse

/**
 * Success is always the success code; every other code goes to the matching failure callback.
 */
class PasswordPresenter : BasePresenter<PasswordContract.PasswordView>(),
    PasswordContract.PasswordPresenter {

    /**
     * Unlike LoginPresenter.requestCode, channel is non-null here, so no !! is needed; the code
     * mapping is the same, with smsLimitCode sent to onCodeRateLimited.
     */
    override fun requestCode(phone: String, type: Int, channel: String) {
        addSubscription(
            HttpData.getCode(phone, type, channel, object : BaseObserver<GetCodeResponse>(this.view) {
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

    override fun checkCode(phone: String, code: String, type: Int) {
        addSubscription(
            HttpData.checkCode(phone, code, type, object : BaseObserver<LoginResponse>(this.view) {
                override fun onSuccess(t: LoginResponse) {
                    if (t.code == NumberConfig.instance.successCode) {
                        // A correct code hands the LoginResponse to onCheckCodeSucceeded, not to
                        // onLoginSucceeded as LoginPresenter does.
                        view?.onCheckCodeSucceeded(t)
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

    override fun resetPassword(userId: String, password: String) {
        addSubscription(
            HttpData.resetPassword(userId, password, object : BaseObserver<Base>(this.view) {
                override fun onSuccess(t: Base) {
                    if (t.code == NumberConfig.instance.successCode) {
                        view?.onResetPasswordSucceeded()
                    } else {
                        view?.onResetPasswordFailed()
                    }
                }

                // Runs BaseObserver's handling first, then onResetPasswordFailed, matching
                // requestCode and checkCode.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    view?.onResetPasswordFailed()
                }
            })
        )
    }

    /**
     * Has no onError override, so a thrown error never reaches onUpdatePasswordFailed; only a
     * delivered non-success code does.
     */
    override fun updatePassword(userId: String, oldPwd: String, newPwd: String) {
        addSubscription(
            HttpData.updatePassword(
                userId,
                oldPwd,
                newPwd,
                object : BaseObserver<Base>(this.view) {
                    override fun onSuccess(t: Base) {
                        if (t.code == NumberConfig.instance.successCode) {
                            view?.onUpdatePasswordSucceeded()
                        } else {
                            view?.onUpdatePasswordFailed()
                        }
                    }
                })
        )
    }

    /**
     * Also lacks an onError override, so onBindPhoneFailed only fires for a delivered reply.
     */
    override fun bindPhone(userId: String, userPhone: String) {
        addSubscription(
            HttpData.bindPhone(userId, userPhone, object : BaseObserver<Base>(this.view) {
                override fun onSuccess(t: Base) {
                    if (t.code == NumberConfig.instance.successCode) {
                        view?.onBindPhoneSucceeded()
                    } else {
                        // Forwards the raw result code; for example, a reply whose code is
                        // smsLimitCode or errorCode still arrives here, and the view must
                        // interpret it.
                        view?.onBindPhoneFailed(t.code)
                    }
                }
            })
        )
    }
}
