/*
 * Shows one pushed web page in a WebAgentView that fills the whole content view, with the page
 * title copied into the title bar. Both the first launch and each new intent load the page and
 * send the click URL request. Back goes through page history first and then returns to
 * WebActivity. The web view's onResume, onPause and onDestroy follow the activity's own.
 */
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

    /**
     * Both URLs are read again from the intent on every initUrls call.
     */
    private lateinit var pushUrl: String
    private lateinit var clickUrl: String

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
        // pushUrl is always loaded; the push's click statistics URL, when it has one, is requested
        // as the page opens.
        pushUrl = intent.getStringExtra("pushUrl")
        // A missing click URL becomes an empty string, which skips the request below.
        clickUrl = intent.getStringExtra("clickUrl") ?: ""
        webView.loadUrl(pushUrl)
        if (clickUrl.isNotEmpty()) {
            // The response is not used; only sending the request matters here.
            HttpData.get(clickUrl, object : BaseObserver<Base>(null) {
                override fun onSuccess(data: Base) {

                }
            })
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come first, so that initUrls reads the new push's extras and not the ones
        // from the first launch.
        setIntent(intent)
        initUrls()
    }

    override fun onBackPressed() {
        // With page history, back goes to the previous page. Otherwise it returns to WebActivity
        // and closes this screen.
        if (!webView.handleBack()) {
            startActivity<WebActivity>()
            finish()
        }
    }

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
