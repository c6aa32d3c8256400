/*
 * Links the splash view, which receives a loaded TabsResponse or an error, to the loader that
 * fetches tabs for a given cid.
 */
package com.app.quanya.business

import com.app.quanya.base.NetworkErrorListener
import com.app.quanya.protocol.bean.response.TabsResponse

interface TabsContract {
    interface TabsView : NetworkErrorListener {
        fun onTabsLoaded(tabsResponse: TabsResponse)

        fun showError()
    }

    interface TabsLoader {
        fun loadTabs(cid: String)
    }
}
