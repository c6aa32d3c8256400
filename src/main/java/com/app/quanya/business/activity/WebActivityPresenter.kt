/*
 * Connects the home screen to HttpData. Each request is registered through addSubscription, and
 * its outcome goes to the view, which may be null, so every callback uses a safe call.
 */
package com.app.quanya.business.activity

import com.app.quanya.base.BaseObserver
import com.app.quanya.base.BasePresenter
import com.app.quanya.config.NumberConfig
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.response.CheckVersionResponse
import com.app.quanya.protocol.bean.response.TabWrapper
import com.app.quanya.protocol.bean.response.TabsResponse
import com.google.gson.Gson

class WebActivityPresenter : BasePresenter<BrowseContract.WebActivityView>(), BrowseContract.WebActivityPresenterView {
    override fun checkVersion() {
        addSubscription(HttpData.checkVersion(object : BaseObserver<CheckVersionResponse>(view) {
            override fun onSuccess(data: CheckVersionResponse) {
                // Only a code equal to NumberConfig's success code carries version data. Every
                // other code is reported as already latest.
                if (data.getCode() == NumberConfig.instance.successCode) {
                    view?.onVersionChecked(data)
                } else {
                    view?.onAlreadyLatest()
                }
            }
        }))
    }

    override fun loadTabs(cid: String) {
        addSubscription(HttpData.getTabs(cid,object :BaseObserver<TabWrapper>(view){
            override fun onSuccess(data: TabWrapper) {
                // The wrapper carries the tab list as a JSON string, which is parsed into
                // TabsResponse here before the view gets it.
                val tabsResponse = Gson().fromJson<TabsResponse>(data.getTabs(), TabsResponse::class.java)
                view?.onTabsLoaded(tabsResponse)
            }

            override fun onError(e: Throwable?) {
                // The base observer's error handling runs first, and then the view falls back to
                // the cached tabs.
                super.onError(e)
                view?.onTabsFailed()
            }
        }))
    }
}
