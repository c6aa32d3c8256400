package com.app.webagent.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/**
 * A WebView with JavaScript on that keeps navigation inside itself, reports page titles, and shows
 * an error view over the page when the main frame fails to load.
 */
class WebAgentView(context: Context) : FrameLayout(context) {

    val webView = WebView(context)
    private var errorView: View? = null
    private var titleListener: ((WebView, String) -> Unit)? = null

    init {
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.settings.javaScriptEnabled = true
        // Any WebViewClient keeps link navigation in this view instead of handing it to a browser.
        webView.webViewClient = object : WebViewClient() {
            // From API 23 the framework's WebResourceRequest form of onReceivedError forwards
            // main-frame errors here, so this one override covers both forms.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                errorView?.visibility = View.VISIBLE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                if (view != null && title != null) titleListener?.invoke(view, title)
            }
        }
    }

    fun setReveeWebListener(listener: (WebView, String) -> Unit) {
        titleListener = listener
    }

    /**
     * Adds the view hidden over the page; a failed main-frame load shows it, and loadUrl or reload
     * hides it again.
     */
    fun setErrorView(view: View) {
        errorView?.let { removeView(it) }
        errorView = view
        view.visibility = View.GONE
        addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun loadUrl(url: String) {
        errorView?.visibility = View.GONE
        webView.loadUrl(url)
    }

    fun reload() {
        errorView?.visibility = View.GONE
        webView.reload()
    }

    /**
     * Goes back one page and returns true when there is one, otherwise returns false.
     */
    fun handleBack(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    fun canGoBack(): Boolean = webView.canGoBack()

    fun goForward() {
        webView.goForward()
    }

    fun addJavascriptInterface(obj: Any, name: String) {
        webView.addJavascriptInterface(obj, name)
    }

    fun getUserAgent(): String = webView.settings.userAgentString

    fun setUserAgent(userAgent: String) {
        webView.settings.userAgentString = userAgent
    }

    fun onResume() {
        webView.onResume()
    }

    fun onPause() {
        webView.onPause()
    }

    fun onDestroy() {
        removeView(webView)
        webView.destroy()
    }
}
