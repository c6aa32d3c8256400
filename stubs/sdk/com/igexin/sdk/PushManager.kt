// Stand-in for the Getui push SDK (com.igexin.sdk), which is not served here: no push connection is
// made. PushManager remembers the services the app registers, and GTIntentService declares the
// callbacks the app's receiving service implements, so a test can call them directly.
package com.igexin.sdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTTransmitMessage

class PushManager private constructor() {

    /** The service class passed to [registerPushIntentService]; it would receive the pushes. */
    var intentServiceClass: Class<*>? = null
        private set

    /**
     * The empty body starts nothing here, unlike the Getui SDK, whose initialize starts its push
     * service.
     */
    fun initialize(context: Context, serviceClass: Class<*>) {
    }

    fun registerPushIntentService(context: Context, serviceClass: Class<*>) {
        intentServiceClass = serviceClass
    }

    companion object {
        private val instance = PushManager()

        fun getInstance(): PushManager = instance
    }
}

/** The push connection service; here it does nothing. */
class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

/** Base of the app's service that receives push callbacks. */
abstract class GTIntentService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    abstract fun onReceiveServicePid(context: Context?, pid: Int)

    abstract fun onReceiveClientId(context: Context?, clientid: String?)

    abstract fun onReceiveMessageData(context: Context?, message: GTTransmitMessage?)

    abstract fun onReceiveOnlineState(context: Context?, online: Boolean)

    abstract fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?)
}
