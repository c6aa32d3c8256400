/*
 * Observer for statistics requests whose Base reply is dropped; everything else is inherited from
 * BaseObserver.
 */
package com.app.quanya.service

import com.app.quanya.base.BaseObserver
import com.app.quanya.base.NetworkErrorListener
import com.app.quanya.protocol.bean.Base

class ClickStatCallback(listener: NetworkErrorListener?) : BaseObserver<Base>(listener) {
    override fun onSuccess(t: Base) {
        // 点击统计请求无需处理返回结果
    }
}
