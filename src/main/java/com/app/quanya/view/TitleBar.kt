package com.app.quanya.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.app.quanya.R
import unnamed.actionBarSize
import unnamed.dipToPx

/**
 * The bar above a BaseMvpActivity's content: a centred white title on the title colour. Its height
 * is the theme's action bar size, or 48dp when the theme has none.
 */
class TitleBar(context: Context) : FrameLayout(context) {

    private val titleView = TextView(context)

    init {
        setBackgroundResource(R.color.top_title_bg)
        val barHeight = context.actionBarSize.toInt()
        minimumHeight = if (barHeight > 0) barHeight else context.dipToPx(48f).toInt()

        titleView.setTextColor(Color.WHITE)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // Page titles can be long: one line, cut with an ellipsis.
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        val padding = minimumHeight
        titleView.setPadding(padding, 0, padding, 0)
        addView(titleView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setTitleCenter(title: String) {
        titleView.text = title
    }
}
