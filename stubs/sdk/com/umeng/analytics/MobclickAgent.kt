// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which is not served here: it sends
// nothing anywhere and only logs the calls the app makes.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    private const val TAG = "MobclickAgent"

    class UMAnalyticsConfig(val context: Context, val appKey: String, val channelId: String?)

    enum class EScenarioType { E_UM_NORMAL }

    fun startWithConfigure(config: UMAnalyticsConfig) {
        Log.d(TAG, "startWithConfigure channel=${config.channelId}")
    }

    fun setDebugMode(debug: Boolean) {
        Log.d(TAG, "setDebugMode $debug")
    }

    fun setScenarioType(context: Context, type: EScenarioType) {
        Log.d(TAG, "setScenarioType $type")
    }

    /**
     * Only logs, where Umeng's agent starts session timing; onPause likewise ends nothing.
     */
    fun onResume(context: Context) {
        Log.d(TAG, "onResume ${context.javaClass.simpleName}")
    }

    fun onPause(context: Context) {
        Log.d(TAG, "onPause ${context.javaClass.simpleName}")
    }
}
