package com.app.quanya.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView that draws its image clipped to the largest circle inside its padding. Clipping the
 * canvas works for any drawable, including Glide's placeholders and cross-fades.
 */
class CircleImageView : ImageView {

    private val clipPath = Path()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        clipPath.reset()
        clipPath.addCircle(paddingLeft + contentWidth / 2f, paddingTop + contentHeight / 2f,
                Math.min(contentWidth, contentHeight) / 2f, Path.Direction.CW)
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
