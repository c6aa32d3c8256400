/*
 * Shows the remaining whole seconds on a TextView and disables it while counting; for example,
 * 59500 ms shows 59s. It re-enables the view at finish.
 */
package com.app.quanya.support

import android.os.CountDownTimer
import android.widget.TextView

class ResendCodeTimer(millisInFuture: Long, countDownInterval: Long, private val mTextView: TextView) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(time: Long) {
        mTextView.text = "重新获取${time/1000}s"
        mTextView.isEnabled = false
    }

    override fun onFinish() {
        mTextView.text = "重新获取"
        mTextView.isEnabled = true
    }
}
