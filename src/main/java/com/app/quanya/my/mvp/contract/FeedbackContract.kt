package com.app.quanya.my.mvp.contract

import com.app.quanya.base.NetworkErrorListener

interface FeedbackContract {

    interface FeedbackView : NetworkErrorListener {
        /**
         * Called only when the server returns the success code.
         */
        fun onFeedbackSubmitted()
        fun onFeedbackFailed()
    }

    interface FeedbackPresenter {
        fun submitFeedback(userId: String, data: String, contact: String)
    }
}
