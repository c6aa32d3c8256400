/*
 * Opens WebActivity with the stored tab list as the "tabs" extra. setTabs returns the object so it
 * can be chained before open, and the list stays stored between opens.
 */
package com.app.quanya.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.protocol.bean.TabBean
import java.io.Serializable

object WebLauncher {

    private var tabs: List<TabBean>? = null

    fun warmUp(context: Context) {
    }

    fun setTabs(tabs: List<TabBean>): WebLauncher {
        this.tabs = tabs
        return this
    }

    fun open(activity: Activity) {
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("tabs", tabs as Serializable)
        activity.startActivity(intent)
    }
}
