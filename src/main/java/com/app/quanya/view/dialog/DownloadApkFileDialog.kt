/*
 * Shows one centered download-progress dialog that the user cannot cancel, and lets callers update
 * its progress text, percentage text and bar. showDialog must run first: it inflates the layout
 * and stores the views in the shared singleton fields, which the setters dereference with !! and
 * so throw if called earlier.
 */
package com.app.quanya.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.app.quanya.R
import unnamed.SCREEN_WIDTH
import unnamed.getDimensionPixelSize2

@SuppressLint("StaticFieldLeak")
object DownloadApkFileDialog {

	private var mDialog: ActionSheetDialog? = null
	private var mTvCurrentProgress: TextView? = null
	private var mTvCurrentPercentage: TextView? = null
	private var mFileProgress: ProgressBar? = null

	fun showDialog(activity: Activity) {
		val view = activity.layoutInflater.inflate(R.layout.dialog_download_apk_file, null)
		// Dialog width is the screen width less the x100 dimension in pixels.
		val width = activity.SCREEN_WIDTH - activity.getDimensionPixelSize2(R.dimen.x100)
		mTvCurrentProgress = view.findViewById<View>(R.id.tv_current_progress) as TextView
		mTvCurrentPercentage = view.findViewById<View>(R.id.tv_current_percentage) as TextView
		mFileProgress = view.findViewById<View>(R.id.pb_download_file) as ProgressBar
		// A second call replaces the stored dialog and views without dismissing the earlier one.
		mDialog = ActionSheetDialog.Builder()
			.contentView(view)
			.gravity(Gravity.CENTER)
			.size(width, ViewGroup.LayoutParams.WRAP_CONTENT)
			.cancelable(false)
			.canceledOnTouchOutside(false)
			.build()
		mDialog!!.show()
	
	}
	
	fun setCurrentProgress(progress:String){
		mTvCurrentProgress!!.setText(progress)
	}
	
	fun setCurrentPercentage(percentage:String){
		mTvCurrentPercentage!!.text = percentage
	}
	
	fun setDownFileProgress(progress:Int){
		mFileProgress!!.progress = progress
	}
	
	/**
	 * Closes only a dialog that exists and is showing; the fields keep their references
	 * afterwards.
	 */
	fun dismiss(){
		if (mDialog != null) {
			if (mDialog!!.isShowing()) {
				mDialog!!.dismiss()
			}
		}
	
	}
	
	
}
