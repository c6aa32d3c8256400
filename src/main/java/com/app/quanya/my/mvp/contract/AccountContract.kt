/*
 * Declares the view and presenter pair for account info and platform binding: the presenter takes
 * a user id, and the view receives the loaded response or per-type bind results.
 */
package com.app.quanya.my.mvp.contract

import com.app.quanya.base.NetworkErrorListener
import com.app.quanya.protocol.bean.response.AccountInfoResponse

interface AccountContract {

    interface AccountView : NetworkErrorListener {
        fun onAccountInfoLoaded(response: AccountInfoResponse)
        fun onAccountInfoFailed()
        fun onPlatformBound(accountType: String)
        fun onPlatformBindFailed(accountType: String)
    }

    interface AccountPresenter {
        fun loadAccountInfo(userId: String)
        fun bindPlatform(userId: String, uid: String, type: String)
    }
}
