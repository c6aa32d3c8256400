/*
 * Initializes the app's services once when the process starts: crash reporting, share-platform
 * credentials, usage analytics, the network protocol layer and push messaging. The CHANNEL
 * metadata value decides which of two CredentialConfig sets is registered with PlatformConfig and
 * which analytics key builds the MobclickAgent config. The channel string is also passed into that
 * config. Analytics starts only after one branch has assigned the config. Push intents go to
 * ReceivePushService once PushManager is initialized.
 */
package com.app.quanya

import android.app.Application
import com.app.quanya.config.CodeConfig
import com.app.quanya.config.CredentialConfig
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.config.ServerConfig
import com.app.quanya.protocol.VinoProtocol
import com.app.quanya.service.ReceivePushService
import com.app.quanya.support.PreferenceDelegate
import com.igexin.sdk.PushManager
import com.igexin.sdk.PushService
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.Config
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import unnamed.getMetaData

open class QuanyaApplication : Application() {
    private var x5HadLoad by PreferenceDelegate(this, PreferenceKeys.x5LoadedKey,false)
    override fun onCreate() {
        super.onCreate()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        // The channel value picks which credential set below is used; anything other than
        // CodeConfig.mainChannel takes the second set.
        val channel = getMetaData("CHANNEL")
        // Declared without a value, so Kotlin's definite-assignment check makes each branch set it
        // before startWithConfigure reads it.
        val platformConfig: MobclickAgent.UMAnalyticsConfig
        // Each distribution channel uses its own set of platform credentials
        if (channel == CodeConfig.mainChannel) {
            PlatformConfig.setWeixin(CredentialConfig.wechatAppId, CredentialConfig.wechatAppSecret)
            PlatformConfig.setQQZone(CredentialConfig.qqAppId, CredentialConfig.qqAppKey)
            PlatformConfig.setSinaWeibo(CredentialConfig.weiboAppKey, CredentialConfig.weiboAppSecret, CredentialConfig.weiboRedirectUrl)
            platformConfig = MobclickAgent.UMAnalyticsConfig(this, CredentialConfig.umengAppKey,channel)
        }else{
            PlatformConfig.setWeixin(CredentialConfig.wechatSecondAppId, CredentialConfig.wechatSecondAppSecret)
            PlatformConfig.setQQZone(CredentialConfig.qqSecondAppId, CredentialConfig.qqSecondAppKey)
            PlatformConfig.setSinaWeibo(CredentialConfig.weiboSecondAppKey, CredentialConfig.weiboSecondAppSecret, CredentialConfig.weiboRedirectUrl)
            platformConfig = MobclickAgent.UMAnalyticsConfig(this, CredentialConfig.umengSecondAppKey,channel)
        }
        MobclickAgent.startWithConfigure(platformConfig)
        // Debug output from both the share library and analytics is switched off for every
        // channel.
        Config.DEBUG = false
        MobclickAgent.setDebugMode(false)
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL)
        // Called for its side effect of obtaining the share API for this Application; the returned
        // instance is not kept.
        UMShareAPI.get(this)
        // Application.onCreate runs before any activity, so the protocol layer has its base URL
        // before any screen can issue requests.
        VinoProtocol.initProtocol(this,ServerConfig.baseUrl)
        // The push service is initialized first; ReceivePushService is then registered to receive
        // the push message intents.
        PushManager.getInstance().initialize(this, PushService::class.java)
        PushManager.getInstance().registerPushIntentService(this, ReceivePushService::class.java)


    }
}
