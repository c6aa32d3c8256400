// Stand-in for the Bugly crash-report SDK (com.tencent.bugly.crashreport), which is not served here
// as a plain library: no reports are sent; init only logs.
package com.tencent.bugly.crashreport

import android.content.Context
import android.util.Log

object CrashReport {

    /**
     * Only logs; Bugly installs its crash handler here.
     */
    fun initCrashReport(context: Context, appId: String, isDebug: Boolean) {
        Log.d("CrashReport", "initCrashReport debug=$isDebug")
    }
}
