package com.app.quanya.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * One share target in the share sheet: the layout gives its label (android:text) and icon
 * (android:drawableTop).
 */
class ShareView : TextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
