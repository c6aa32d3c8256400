/*
 * Sends account-info and platform-bind requests through HttpData and turns each reply's result
 * code into one view callback. Each request is passed to addSubscription with a BaseObserver built
 * on the current view.
 */
package com.app.quanya.my.mvp.presenter

import com.app.quanya.base.BaseObserver
import com.app.quanya.base.BasePresenter
import com.app.quanya.config.NumberConfig
import com.app.quanya.my.mvp.contract.AccountContract
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.Base
import com.app.quanya.protocol.bean.response.AccountInfoResponse

/**
 * Only NumberConfig.instance.successCode counts as success; any other code in a delivered response
 * is a failure.
 */
class AccountPresenter : BasePresenter<AccountContract.AccountView>(), AccountContract.AccountPresenter {

    /**
     * Has no onError override, so a thrown request error gets only BaseObserver's handling and
     * onAccountInfoFailed is not called.
     */
    override fun loadAccountInfo(userId: String) {
        addSubscription(
            HttpData.getAccountInfo(userId, object : BaseObserver<AccountInfoResponse>(this.view) {
                override fun onSuccess(t: AccountInfoResponse) {
                    if (t.code == NumberConfig.instance.successCode) {
                        // With view null, the ?. call does nothing and the result is dropped.
                        view?.onAccountInfoLoaded(t)
                    } else {
                        view?.onAccountInfoFailed()
                    }
                }
            })
        )
    }

    override fun bindPlatform(userId: String, uid: String, type: String) {
        addSubscription(
            HttpData.bindPlatform(userId, uid, type, object : BaseObserver<Base>(this.view) {
                override fun onSuccess(t: Base) {
                    if (t.code == NumberConfig.instance.successCode) {
                        view?.onPlatformBound(type)
                    } else {
                        view?.onPlatformBindFailed(type)
                    }
                }

                // Runs BaseObserver's handling first, then reports the bind as failed for the same
                // type that was requested.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    view?.onPlatformBindFailed(type)
                }
            })
        )
    }
}
