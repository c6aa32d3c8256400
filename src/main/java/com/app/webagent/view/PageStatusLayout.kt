package com.app.webagent.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Shows its content children, or a loading view over them.
 */
class PageStatusLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Added as the last child, so it lies on top of the content, and hidden until showLoading.
     */
    var loadingView: View? = null
        set(value) {
            field?.let { removeView(it) }
            field = value
            if (value != null) {
                value.visibility = View.GONE
                // Taps on the loading view do not reach the content below it.
                value.isClickable = true
                addView(value, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }

    fun showContent() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (child === loadingView) View.GONE else View.VISIBLE
        }
    }

    fun showLoading() {
        loadingView?.visibility = View.VISIBLE
    }
}
