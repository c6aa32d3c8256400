package com.app.quanya.base

import rx.Subscription
import rx.subscriptions.CompositeSubscription

open class BasePresenter<T> {
    /**
     * Null until attach. detach does not clear it, so isAttached stays true afterwards.
     */
    var view: T? = null
    val compositeSubscription: CompositeSubscription = CompositeSubscription()
    fun addSubscription(subscription: Subscription) {
        compositeSubscription.a(subscription)
    }

    fun detach() {
        if (compositeSubscription.d())
            compositeSubscription.K_()
    }

    fun attach(view: T) {
        this.view = view
    }

    fun isAttached(): Boolean {
        return this.view != null
    }

}
