/*
 * Hosts a single WebAgentView as the fragment's whole view and drives it through the fragment
 * lifecycle. The url field is loaded in onActivityCreated, after the view exists, along with a
 * JavaScript bridge named android, a user agent suffix and an error view with a retry control.
 * loadUrl replaces the page later on. Resume, pause and destroy are forwarded to the web view, and
 * destroy also clears all cookies; pages can reload, go forward or open ShareActivity through the
 * bridge.
 */
package com.app.quanya.business.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.widget.TextView
import com.app.quanya.R
import com.app.quanya.base.BaseFragment
import com.app.quanya.business.activity.ShareActivity
import com.app.webagent.view.WebAgentView
import org.jetbrains.anko.startActivity

class WebFragment : BaseFragment(), View.OnClickListener {

    /**
     * Read once, in initWebView, so it must be set before onActivityCreated; later pages go
     * through loadUrl.
     */
    var url = ""
    private var webView: WebAgentView? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        webView = WebAgentView(activity)
        return webView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initWebView()
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        webView?.loadUrl(url)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> webView?.handleBack()
            R.id.iv_refresh -> webView?.reload()
        }
    }

    override fun onResume() {
        super.onResume()
        // 恢复webview的一些计时器
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // 暂停webview里的一些计时器
        webView?.onPause()
    }

    /**
     * Returns the web view's back-handling result; the !! requires onCreateView to have run first.
     */
    override fun shouldLoadData(): Boolean {
        return webView?.handleBack()!!
    }

    private fun initWebView() {
        webView?.addJavascriptInterface(JsBridge(), "android")
        val userAgent = webView?.getUserAgent()
        // The existing agent string is kept and the suffix appended, so requests from this view
        // carry both.
        webView?.setUserAgent(userAgent + "/kkeymall")
        webView?.loadUrl(url)

        // The error layout is built once here; its refresh text reloads the current page.
        val view = View.inflate(activity, R.layout.layout_web_error, null)
        val tvRefresh = view.findViewById(R.id.tv_refresh) as TextView
        tvRefresh.setOnClickListener { webView?.reload() }
        webView?.setErrorView(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // CookieManager is process-wide, so this clears cookies for every WebView in the app, not
        // only this one.
        CookieManager.getInstance().removeAllCookie()
        webView?.onDestroy()
    }


    /** Pages call these on the web view's bridge thread; web view calls are posted to the UI thread. */
    inner class JsBridge {
        @JavascriptInterface
        fun hideTab() {
        }

        @JavascriptInterface
        fun showTab() {
        }

        @JavascriptInterface
        fun refresh() {
            webView?.post { webView?.reload() }
        }

        @JavascriptInterface
        fun goBack() {

        }

        @JavascriptInterface
        fun goForward() {
            webView?.post { webView?.goForward() }
        }

        @JavascriptInterface
        fun share(title: String, icon: String, url: String) {
            // The extra keys match the ones ShareActivity reads in onCreate, and the hosting
            // activity starts the share sheet.
            activity.startActivity<ShareActivity>("title" to title, "url" to url, "icon" to icon)
        }
    }
}
