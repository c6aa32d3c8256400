package com.app.quanya.bus

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * App-wide event bus: subscribers get the events posted after they subscribed.
 */
object RxBus {

    private val bus = SerializedSubject<Any, Any>(PublishSubject.create<Any>())

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun toObservable(): Observable<Any> = bus
}
