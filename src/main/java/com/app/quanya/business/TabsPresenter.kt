/*
 * Fetches tabs for a cid through HttpData and reports the result to the attached view, registering
 * the request through addSubscription.
 */
package com.app.quanya.business

import com.app.quanya.base.BaseObserver
import com.app.quanya.base.BasePresenter
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.response.TabWrapper
import com.app.quanya.protocol.bean.response.TabsResponse
import com.google.gson.Gson

class TabsPresenter : BasePresenter<TabsContract.TabsView>(), TabsContract.TabsLoader {
    override fun loadTabs(cid: String) {
        addSubscription(HttpData.getTabs(
            cid,
            object : BaseObserver<TabWrapper>(view) {
                override fun onSuccess(t: TabWrapper) {
                    val jsonTabs = t.tabs
                    // The wrapper's tabs field is itself JSON text, so it is parsed a second time
                    // into TabsResponse.
                    val tabsResponse = Gson().fromJson(jsonTabs, TabsResponse::class.java)
                    view?.onTabsLoaded(tabsResponse)
                }

                override fun onError(e: Throwable?) {
                    // Base error handling runs first; the view then gets showError, which may fall
                    // back to cached tabs.
                    super.onError(e)
                    view?.showError()
                }
            }
        ))
    }
}
