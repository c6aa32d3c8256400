/*
 * Posts a user's feedback text and contact through HttpData and tells the view whether the server
 * answered with the success code.
 */
package com.app.quanya.my.mvp.presenter

import com.app.quanya.base.BaseObserver
import com.app.quanya.base.BasePresenter
import com.app.quanya.config.NumberConfig
import com.app.quanya.my.mvp.contract.FeedbackContract
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.Base

class FeedbackPresenter : BasePresenter<FeedbackContract.FeedbackView>(),
    FeedbackContract.FeedbackPresenter {

    /**
     * No onError override: a thrown request error goes only to BaseObserver's handling, so neither
     * onFeedbackSubmitted nor onFeedbackFailed is called.
     */
    override fun submitFeedback(userId: String, data: String, contact: String) {
        addSubscription(
            HttpData.submitFeedback(userId, data, contact, object : BaseObserver<Base>(this.view) {
                override fun onSuccess(t: Base) {
                    // Only the success code counts as submitted; any other code is a failure.
                    if (t.code == NumberConfig.instance.successCode) {
                        view?.onFeedbackSubmitted()
                    } else {
                        view?.onFeedbackFailed()
                    }
                }
            })
        )
    }
}
