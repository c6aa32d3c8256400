/*
 * Runs the splash screen. On first launch it shows a terms dialog, and accepting it is stored in
 * has_tips. It then starts an update check and asks the presenter for the channel's tabs; on the
 * main channel this happens after a logo scale animation. The presenter answers through
 * onTabsLoaded or showError, and showError either replays the disk-cached response or shows a
 * refresh page that retries startLoading. onTabsLoaded turns the response into TabBean entries,
 * sets tabsReady and, after a two-second wait, hands tabs to WebLauncher and finishes, while
 * X5InitReceiver can open the main page sooner once tabsReady is true.
 */
package com.app.quanya.business

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.app.quanya.R
import com.app.quanya.base.BaseActivity
import com.app.quanya.config.CodeConfig
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.config.TabConfig
import com.app.quanya.protocol.bean.TabBean
import com.app.quanya.protocol.bean.response.TabsResponse
import com.app.quanya.support.DiskCache
import com.app.quanya.support.PreferenceDelegate
import com.app.quanya.support.WebLauncher
import com.excelliance.lbsdk.IQueryUpdateCallback
import com.excelliance.lbsdk.LebianSdk
import com.google.gson.Gson
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageView
import org.jetbrains.anko.relativeLayout
import unnamed.getColor2
import unnamed.getMetaData
import java.util.Timer
import java.util.TimerTask

/**
 * 闪屏页
 */
class SplashActivity : BaseActivity<TabsContract.TabsView, TabsPresenter>(), TabsContract.TabsView {

    private lateinit var receiver: X5InitReceiver
    /**
     * Stored through PreferenceDelegate under hasTipsKey with default false; it becomes true only
     * when the terms dialog is accepted, so later launches skip the dialog.
     */
    var has_tips: Boolean by PreferenceDelegate(this, PreferenceKeys.hasTipsKey, false)
    private val tabs: ArrayList<TabBean> = arrayListOf()
    /**
     * Set by onTabsLoaded once tabs holds the full list; X5InitReceiver checks it before opening
     * the main page.
     */
    private var tabsReady: Boolean = false

    override fun updateStatusBar(init: Boolean) {
        // Passes false to the base whatever init is.
        super.updateStatusBar(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cache dir is set up first so showError and onTabsLoaded can read and write
        // DiskCache.
        DiskCache.initCacheDir(this)
        if (has_tips) {
            startLoading()
        } else {
            showPrivacyDialog()
        }
    }

    private fun registerX5Receiver() {
        receiver = X5InitReceiver()
        IntentFilter().apply {
            addAction("com.app.quanya.X5InitCompleteReceiver")
            registerReceiver(receiver, this)
        }
    }

    private fun startLoading() {
        // The update query's result is only logged; loading goes on without waiting for it.
        LebianSdk.queryUpdate(applicationContext, IQueryUpdateCallback { updateResult ->
            Log.e("mingze", "result=" + updateResult)
        }, null)
        val channel = getMetaData("CHANNEL")
        // Only the main channel gets the logo animation; other channels request tabs at once.
        if (channel == CodeConfig.mainChannel) {
            animateLogoThenLoad(channel)
        } else {
            presenter?.loadTabs(channel!!)
        }
    }

    /**
     * Set while building the layout in animateLogoThenLoad so the animator listeners can scale and
     * show the logo.
     */
    var logoView: ImageView? = null

    private fun animateLogoThenLoad(channel: String) {
        // Anko's relativeLayout becomes the activity's content here, with the logo centred and
        // hidden until the animation starts.
        relativeLayout {
            imageView(R.mipmap.icon_app) {
                visibility = View.GONE
            }.lparams {
                centerInParent()
            }.apply {
                logoView = this
            }
        }

        // Five evenly spaced keyframes over 1000 ms with a linear interpolator give four 250 ms
        // legs: scale reaches 1 at 250 ms, 1.5 at 500 ms and 2 at 750 ms, then falls back to 1.5
        // at the end.
        val scaleAnimator = ValueAnimator.ofFloat(0.5f, 1f, 1.5f, 2f, 1.5f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Float
                logoView?.scaleX = value
                logoView?.scaleY = value
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                // Tabs are requested only when the animation ends, so the main channel's request
                // starts about one second later than other channels'.
                override fun onAnimationEnd(animation: Animator?) {
                    presenter?.loadTabs(channel)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    logoView?.visibility = View.VISIBLE
                }
            })
        }
        scaleAnimator.start()
    }

    private fun showPrivacyDialog() {
        AlertDialog
            .Builder(this@SplashActivity)
            .setTitle("用户条约")
            .setMessage("1.本软件使用过程中需要访问网络为您提供相关服务，为保证服务质量，建议您在WLAN环境下使用本软件。在移动网络下使用本软件可能产生的流量费用，将由运营商直接收取。\n\n" +
                "2.本软件需要使用电话(IMEI)、存储和您的位置权限以为您提供基础服务。\n\n" +
                "3.使用该软件即表示您已阅读并同意上述内容。\n")
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // Declining closes the splash without loading anything.
                finish()
            })
            .setPositiveButton("同意", DialogInterface.OnClickListener { dialog, which ->
                has_tips = true
                startLoading()
            })
            .create()
            .apply {
                // Neither outside touches nor the back key dismiss the dialog, so one of the two
                // buttons must be chosen.
                this.setCanceledOnTouchOutside(false)
                this.setCancelable(false)
            }
            .show()
    }

    override fun onTabsLoaded(tabsResponse: TabsResponse) {
        // The raw response is cached as JSON so showError can replay it when a later request
        // fails.
        DiskCache.put(TabConfig.instance.getTabCacheKey(), Gson().toJson(tabsResponse))
        val topTitleColor = getColor2(R.color.top_title_bg)
        tabsResponse.data?.toList()?.forEachIndexed { index, data ->
            tabs.add(
                TabBean()
                    .apply {
                        this.name = data.name
                        this.url = data.url
                        this.checkColor = topTitleColor
                        this.color = Color.parseColor("#bcbcbc")

                        // Only the first three entries get icons; any entry past index 2 keeps
                        // TabBean's default resId and checkResId.
                        when (index) {
                            0 -> {
                                this.resId = R.mipmap.icon_homepage_release
                                this.checkResId = R.mipmap.icon_homepage_press
                            }
                            1 -> {
                                this.resId = R.mipmap.icon_post_release
                                this.checkResId = R.mipmap.icon_post_press
                            }
                            2 -> {
                                this.resId = R.mipmap.icon_discover_release
                                this.checkResId = R.mipmap.icon_discover_press
                            }
                        }
                    }
            )
        }
        // A fixed local tab is always appended last, so a three-entry response yields four tabs
        // and an empty or null data list yields one.
        tabs.add(TabBean().apply {
            name = "我的"
            resId = R.mipmap.icon_me_release
            checkResId = R.mipmap.icon_me_press
            checkColor = topTitleColor
            color = Color.parseColor("#bcbcbc")
        })
        // Set before the delay, so an X5 broadcast arriving during the two seconds can open the
        // main page first.
        tabsReady = true
        // 等待2秒后打开主页
        doAsync {
            // The wait runs on Anko's background thread, so openMain is called from that thread.
            Thread.sleep(2000)
            openMain()
        }
    }

    private fun openMain() {
        WebLauncher
            .setTabs(tabs)
            .open(this)
        finish()
    }

    override fun showError() {
        val tab_json = DiskCache.get(TabConfig.instance.getTabCacheKey())
        // An empty cache string means there is no earlier success to fall back on, so the error
        // page with a refresh button is shown.
        if (tab_json.length == 0) {
            val layoutView = View.inflate(this@SplashActivity, R.layout.layout_web_error, null)
            val refreshTv = layoutView.findViewById(R.id.tv_refresh) as TextView
            refreshTv.setOnClickListener {
                // The error page is swapped for a blank view, and after a one-second Timer delay
                // startLoading is posted back to the UI thread.
                setContentView(View(this@SplashActivity))
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread { startLoading() }
                    }
                }, 1000)
            }
            setContentView(layoutView)
        } else {
            // A cached response is replayed as if freshly loaded, which also writes the same JSON
            // back to the cache.
            onTabsLoaded(Gson().fromJson(tab_json, TabsResponse::class.java))
        }
    }

    /**
     * X5 内核初始化完成后，若标签已就绪则打开主页
     */
    inner class X5InitReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts that arrive before the tabs are ready are ignored; the delayed call in
            // onTabsLoaded still opens the main page.
            if (tabsReady) {
                openMain()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
