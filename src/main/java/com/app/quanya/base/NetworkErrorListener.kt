/*
 * Implemented by screens that show request failures; BaseObserver calls it on error.
 */
package com.app.quanya.base

interface NetworkErrorListener {
    fun showNetworkError()
}
