/*
 * Loads and updates a user's profile through HttpData, reporting each result to UserInfoView by
 * the reply's result code.
 */
package com.app.quanya.my.mvp.presenter

import com.app.quanya.base.BaseObserver
import com.app.quanya.base.BasePresenter
import com.app.quanya.config.NumberConfig
import com.app.quanya.my.mvp.contract.UserInfoContract
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.Base
import com.app.quanya.protocol.bean.response.GetUserInfoResponse

class UserInfoPresenter : BasePresenter<UserInfoContract.UserInfoView>(),
    UserInfoContract.UserInfoPresenter {

    /**
     * No onError override: a thrown error is left to BaseObserver and onUserInfoFailed is not
     * called.
     */
    override fun loadUserInfo(userId: String) {
        addSubscription(
            HttpData.getUserInfo(userId, object : BaseObserver<GetUserInfoResponse>(this.view) {
                override fun onSuccess(t: GetUserInfoResponse) {
                    if (t.code == NumberConfig.instance.successCode) {
                        view?.onUserInfoLoaded(t)
                    } else {
                        view?.onUserInfoFailed()
                    }
                }
            })
        )
    }

    /**
     * userName, gender and userIconUrl may be null and are passed to HttpData.updateUser as given,
     * along with token.
     */
    override fun updateUserInfo(
        userId: String,
        token: String,
        userName: String?,
        gender: Int?,
        userIconUrl: String?
    ) {
        addSubscription(
            HttpData.updateUser(
                userId,
                token,
                userName,
                gender,
                userIconUrl,
                object : BaseObserver<Base>(this.view) {
                    override fun onSuccess(t: Base) {
                        if (t.code == NumberConfig.instance.successCode) {
                            // Echoes the values this call sent, not values read from the reply, so
                            // the view sees exactly what was requested, nulls included.
                            view?.onUserInfoUpdated(userName, gender, userIconUrl)
                        } else {
                            view?.onUpdateFailed()
                        }
                    }
                })
        )
    }
}
