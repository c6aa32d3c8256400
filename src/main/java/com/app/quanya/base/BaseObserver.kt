/*
 * Passes each emitted value to onSuccess, logging it as JSON in debug builds. Errors print a stack
 * trace and call the optional listener's showNetworkError.
 */
package com.app.quanya.base

import android.util.Log
import com.app.webagent.BuildConfig
import com.google.gson.Gson
import rx.Observer

abstract class BaseObserver<T>(val callback: NetworkErrorListener?) : Observer<T> {
    override fun onCompleted() {
    }

    override fun onError(e: Throwable?) {
        e?.printStackTrace()
        callback?.showNetworkError()
    }

    override fun onNext(obj: T) {
        if (BuildConfig.DEBUG) {
            Log.e("devuser", Gson().toJson(obj))
        }
        onSuccess(obj)
    }

    abstract fun onSuccess(data: T)
}
