// Stand-in for the Lebian update SDK (com.excelliance.lbsdk), which is not served here: an update
// query always reports that there is no update.
package com.excelliance.lbsdk

import android.content.Context

fun interface IQueryUpdateCallback {
    fun onUpdateResult(result: Int)
}

object LebianSdk {

    /** The result passed to the callback: no update available. */
    const val RESULT_NO_UPDATE = 0

    fun queryUpdate(context: Context, callback: IQueryUpdateCallback, extra: String?) {
        callback.onUpdateResult(RESULT_NO_UPDATE)
    }
}
