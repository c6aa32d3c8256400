/*
 * Pairs the calls the home screen can ask of its presenter (a version check and a tab load by
 * channel) with the callbacks the presenter reports back through, including a failed tab load.
 */
package com.app.quanya.business.activity

import com.app.quanya.base.NetworkErrorListener
import com.app.quanya.protocol.bean.response.CheckVersionResponse
import com.app.quanya.protocol.bean.response.TabsResponse

interface BrowseContract {
    interface WebActivityPresenterView {
        fun checkVersion()
        fun loadTabs(cid:String)
    }
    interface WebActivityView : NetworkErrorListener{
        fun onVersionChecked(response: CheckVersionResponse)
        fun onTabsLoaded(tabsResponse: TabsResponse)
        fun onTabsFailed()
        fun onAlreadyLatest()
    }
}
