/*
 * Declares loading and updating of a user's profile; the update takes a nullable name, gender and
 * icon URL, and a success echoes those same values back to the view.
 */
package com.app.quanya.my.mvp.contract

import com.app.quanya.base.NetworkErrorListener
import com.app.quanya.protocol.bean.response.GetUserInfoResponse

interface UserInfoContract {

    interface UserInfoView : NetworkErrorListener {
        fun onUserInfoLoaded(response: GetUserInfoResponse)
        fun onUserInfoFailed()
        fun onUserInfoUpdated(userName: String?, gender: Int?, iconUrl: String?)
        fun onUpdateFailed()
    }

    interface UserInfoPresenter {
        fun loadUserInfo(userId: String)
        fun updateUserInfo(
            userId: String,
            token: String,
            userName: String?,
            gender: Int?,
            userIconUrl: String?
        )
    }
}
