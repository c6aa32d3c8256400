package com.app.quanya.business.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.app.quanya.base.BaseMvpActivity
import com.app.quanya.base.BaseObserver
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.Base
import com.app.webagent.view.WebAgentView
import org.jetbrains.anko.startActivity

class WebSubActivity : BaseMvpActivity<BrowseContract.WebActivityView, WebActivityPresenter>() {

    private lateinit var webView: WebAgentView

    private lateinit var pushUrl: String
    private lateinit var showUrl: String

    override fun createContentView(): View {
        webView = WebAgentView(this)
        return webView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView.setReveeWebListener { _, title ->
            titleBar.setTitleCenter(title)
        }
        initUrls()
    }

    private fun initUrls() {
        // pushUrl is always loaded; showUrl only decides whether pushUrl is also requested over
        // HTTP.
        pushUrl = intent.getStringExtra("pushUrl")
        showUrl = intent.getStringExtra("showUrl")
        webView.loadUrl(pushUrl)
        if (showUrl.isNotEmpty()) {
            // The response is ignored; only the request itself matters.
            HttpData.get(pushUrl, object : BaseObserver<Base>(null) {
                override fun onSuccess(data: Base) {

                }
            })
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so initUrls reads the new extras instead of the original
        // ones.
        setIntent(intent)
        initUrls()
    }

    override fun onBackPressed() {
        // With no page history, back returns to WebActivity and closes this screen. Otherwise the
        // press is consumed and nothing happens.
        if (!webView.canGoBack()) {
            startActivity<WebActivity>()
            finish()
        }
    }

    /**
     * The web view's lifecycle is forwarded from the activity's.
     */
    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.onDestroy()
    }
}
