/*
 * Presents a share sheet for one web link and hands the chosen platform to the Umeng share SDK.
 * The link, title and icon arrive as intent extras in onCreate and are kept in fields until a tap.
 * onClick maps the tapped item to a SHARE_MEDIA platform, checks that its client is installed,
 * shows the loading state, then builds a UMWeb that ShareAction sends. The result, cancel and
 * error callbacks each toast and close the activity. onActivityResult passes results on to
 * UMShareAPI, and Umeng analytics is told of each resume and pause.
 */
package com.app.quanya.business.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import com.app.quanya.R
import com.app.quanya.view.ShareView
import com.app.webagent.view.PageStatusLayout
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import org.jetbrains.anko.toast

class ShareActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Views are looked up lazily on first use, so none may be touched before setContentView in
     * onCreate; each cast fails if the layout holds a different view type under that id.
     */
    val share_item_01 by lazy { findViewById(R.id.share_item_01) as ShareView }
    val share_item_02 by lazy { findViewById(R.id.share_item_02) as ShareView }
    val share_item_03 by lazy { findViewById(R.id.share_item_03) as ShareView }
    val share_item_04 by lazy { findViewById(R.id.share_item_04) as ShareView }
    val share_item_05 by lazy { findViewById(R.id.share_item_05) as ShareView }
    val share_cancel_btn by lazy { findViewById(R.id.share_cancel_btn) as Button }
    val view_blank by lazy { findViewById(R.id.view_blank) }

    /**
     * Status layout that starts on its content and switches to the white loading view once a
     * platform with an installed client is chosen.
     */
    val psl_share by lazy { findViewById(R.id.psl_share) as PageStatusLayout }
    /**
     * Share data copied from intent extras in onCreate; each is null when the starter omitted that
     * extra, and all are passed to UMWeb and UMImage unchanged.
     */
    var url: String? = null
    var shareTitle: String? = null
    var icon: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        url = intent.getStringExtra("url")
        shareTitle = intent.getStringExtra("title")
        icon = intent.getStringExtra("icon")
        // The loading view is installed before showContent, so the later showLoading calls in
        // onClick display this white view.
        val loadingView = View.inflate(this@ShareActivity, R.layout.layout_loading, null)
        loadingView.setBackgroundColor(Color.WHITE)
        psl_share.loadingView = loadingView
        psl_share.showContent()

        bindClickListeners()
    }


    /**
     * Paired with the MobclickAgent call in onPause so Umeng analytics sees this activity enter
     * and leave the foreground.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    /**
     * The activity is the one listener for all five items, the cancel button and the blank area;
     * onClick tells them apart by view id.
     */
    private fun bindClickListeners() {
        share_item_01.setOnClickListener(this)
        share_item_02.setOnClickListener(this)
        share_item_03.setOnClickListener(this)
        share_item_04.setOnClickListener(this)
        share_item_05.setOnClickListener(this)
        share_cancel_btn.setOnClickListener(this)
        view_blank.setOnClickListener(this)
    }

    /**
     * Each tap builds a fresh ShareAction. For the five platform items the matching SHARE_MEDIA is
     * picked; only if its client is installed is loading shown and control falls through to the
     * share code below, otherwise a toast is shown and nothing is sent. Cancel and the blank area
     * just finish. Example: tapping share_item_04 with WeChat installed sets WEIXIN_CIRCLE, shows
     * loading and reaches the share call.
     */
    override fun onClick(view: View?) {
        var shareType: SHARE_MEDIA? = null
        val shareAction = ShareAction(this)
        val api = UMShareAPI.get(this)
        when (view?.id) {
            R.id.share_item_01 -> {
                shareType = SHARE_MEDIA.QQ
                if (api.isInstall(this, shareType)) {
                    psl_share.showLoading()
                } else {
                    toast("请先安装qq客户端")
                    return
                }
            }
            R.id.share_item_02 -> {
                shareType = SHARE_MEDIA.QZONE
                if (api.isInstall(this, shareType)) {
                    psl_share.showLoading()
                } else {
                    toast("请先安装qq客户端")
                    return
                }
            }
            R.id.share_item_03 -> {
                shareType = SHARE_MEDIA.WEIXIN
                if (api.isInstall(this, shareType)) {
                    psl_share.showLoading()
                } else {
                    toast("请先安装微信客户端")
                    return
                }
            }
            R.id.share_item_04 -> {
                shareType = SHARE_MEDIA.WEIXIN_CIRCLE
                if (api.isInstall(this, shareType)) {
                    psl_share.showLoading()
                } else {
                    toast("请先安装微信客户端")
                    return
                }

            }
            R.id.share_item_05 -> {
                shareType = SHARE_MEDIA.SINA
                if (api.isInstall(this, shareType)) {
                    psl_share.showLoading()
                } else {
                    toast("请先安装微博客户端")
                    return
                }
            }

            R.id.share_cancel_btn -> {
                finish()
                return
            }
            R.id.view_blank -> {
                finish()
                return
            }
        }

        // The title doubles as the description, and the icon string is handed to UMImage as the
        // thumbnail source.
        val web = UMWeb(url)
        web.setTitle(shareTitle)
        Log.e("jdoe", "icon:" + icon)
        web.setThumb(UMImage(this@ShareActivity, icon))
        web.setDescription(shareTitle)

        // Once a share completes, is cancelled or fails, the sheet toasts and closes; onStart does
        // nothing, so the loading view stays up until one of those three arrives.
        shareAction.setPlatform(shareType).withMedia(web).setCallback(object : UMShareListener {
            override fun onStart(p0: SHARE_MEDIA?) {
            }

            override fun onResult(p0: SHARE_MEDIA?) {
                toast("分享成功")
                finish()
            }

            override fun onCancel(p0: SHARE_MEDIA?) {
                toast("分享取消")
                finish()
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                toast("分享失败")
                finish()
            }
        }).share()
    }

    /**
     * Results from the platform's screen are forwarded to UMShareAPI so the SDK can process them
     * for the share started above.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
