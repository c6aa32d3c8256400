/*
 * Holds the attached view and a CompositeSubscription that gathers the presenter's Rx
 * subscriptions; detach cancels them all.
 */
package com.app.quanya.base

import rx.Subscription
import rx.subscriptions.CompositeSubscription

open class BasePresenter<T> {
    var view: T? = null
    val compositeSubscription: CompositeSubscription = CompositeSubscription()
    fun addSubscription(subscription: Subscription) {
        compositeSubscription.add(subscription)
    }

    fun detach() {
        if (compositeSubscription.hasSubscriptions())
            // After this, RxJava cancels at once any subscription added to the composite.
            compositeSubscription.unsubscribe()
    }

    fun attach(view: T) {
        this.view = view
    }

    fun isAttached(): Boolean {
        return this.view != null
    }

}
