package com.app.quanya.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.app.quanya.R

/**
 * A dialog around one content view, made by Builder. The dialog's context is the content view's,
 * so inflate the content view with an activity.
 */
class ActionSheetDialog private constructor(context: Context, styleRes: Int) : Dialog(context, styleRes) {

    class Builder(private val styleRes: Int = R.style.ActionSheetDialogAlphaStyle) {
        private lateinit var contentView: View
        private var gravity = Gravity.CENTER
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var cancelable = true
        private var canceledOnTouchOutside = true

        fun contentView(view: View): Builder {
            contentView = view
            return this
        }

        fun gravity(gravity: Int): Builder {
            this.gravity = gravity
            return this
        }

        fun size(width: Int, height: Int): Builder {
            this.width = width
            this.height = height
            return this
        }

        fun cancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun canceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            this.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        fun build(): ActionSheetDialog {
            val dialog = ActionSheetDialog(contentView.context, styleRes)
            // Callers build a new dialog around the same view on each show, so the view leaves the
            // previous dialog first.
            (contentView.parent as? ViewGroup)?.removeView(contentView)
            dialog.setContentView(contentView)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            // After setContentView, which sets a floating window's layout to wrap content.
            dialog.window?.setGravity(gravity)
            dialog.window?.setLayout(width, height)
            return dialog
        }
    }
}
