/*
 * Base for activities paired with a presenter. onCreate builds the presenter by reflection from
 * the subclass's type arguments and attaches the activity as its view. onDestroy detaches it,
 * which cancels its subscriptions. Pause and resume are reported to MobclickAgent. On the first
 * resume only, a colored status bar is painted behind the system bar. Subclasses can override
 * updateStatusBar and showNetworkError.
 */
package com.app.quanya.base

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.app.quanya.R
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.toast
import unnamed.getColor2
import java.lang.reflect.ParameterizedType

/**
 * T is the view type the presenter expects. E is the presenter class, which needs a public
 * no-argument constructor because it is created with newInstance.
 */
abstract class BaseActivity<T,E:BasePresenter<T>> :AppCompatActivity(){
    /**
     * Keeps the status-bar setup to once per activity instance; each call to setupStatusBar adds
     * another colored view to the decor.
     */
    private var resumed: Boolean=false
    var presenter: E? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter class is taken from the subclass's second type argument
        val types=(javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        // With fewer than two type arguments no presenter is created, and the null-safe calls on
        // presenter do nothing.
        if (types.size>1)
        presenter = (types[1] as Class<E>).newInstance()
        presenter?.attach(this as T)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        if (!resumed){
            updateStatusBar(true)
            resumed=true
        }
        MobclickAgent.onResume(this)
    }


    open fun showNetworkError() {
        toast("网络连接异常，请稍后再试")
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }


    /**
     * Passing false does nothing; only true applies the top_title_bg color.
     */
    open fun updateStatusBar(visible: Boolean) {
        if (visible) {
            setupStatusBar(this, getColor2(R.color.top_title_bg))
        }
    }

    // Makes the status bar translucent and draws a colored view of its height behind it
    private fun setupStatusBar(activity: Activity, color: Int) {
        // FLAG_TRANSLUCENT_STATUS needs KitKat, so older devices keep their default status bar.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return
        }
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val statusBarView = createStatusBarView(activity, color)
        val decorView = activity.window.decorView as ViewGroup
        decorView.addView(statusBarView)

        val contentView = activity.findViewById<View>(android.R.id.content)
        if (contentView != null) {
            val rootView = (contentView as ViewGroup).getChildAt(0) as ViewGroup?
            if (rootView != null) {
                // fitsSystemWindows pads the layout root below the now-translucent status bar, and
                // clipToPadding keeps its children out of that padding.
                rootView.fitsSystemWindows = true
                rootView.clipToPadding = true
            }
        }
    }

    private fun createStatusBarView(activity: Activity, color: Int): View {
        // Reads the platform's status_bar_height dimension so the colored view matches the system
        // bar's height.
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = activity.resources.getDimensionPixelSize(resourceId)

        val statusBarView = View(activity)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
        statusBarView.layoutParams = lp
        statusBarView.setBackgroundColor(color)

        return statusBarView
    }
}
