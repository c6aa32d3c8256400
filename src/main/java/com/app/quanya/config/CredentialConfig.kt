package com.app.quanya.config

/**
 * Platform credentials QuanyaApplication hands to the share and analytics services, one set per
 * channel. Placeholders: put the real values here.
 */
object CredentialConfig {
    // CodeConfig.mainChannel channel
    val wechatAppId = "YOUR_WECHAT_APP_ID"
    val wechatAppSecret = "YOUR_WECHAT_APP_SECRET"
    val qqAppId = "YOUR_QQ_APP_ID"
    val qqAppKey = "YOUR_QQ_APP_KEY"
    val weiboAppKey = "YOUR_WEIBO_APP_KEY"
    val weiboAppSecret = "YOUR_WEIBO_APP_SECRET"
    val umengAppKey = "YOUR_UMENG_APP_KEY"

    // other channels
    val wechatSecondAppId = "YOUR_WECHAT_SECOND_APP_ID"
    val wechatSecondAppSecret = "YOUR_WECHAT_SECOND_APP_SECRET"
    val qqSecondAppId = "YOUR_QQ_SECOND_APP_ID"
    val qqSecondAppKey = "YOUR_QQ_SECOND_APP_KEY"
    val weiboSecondAppKey = "YOUR_WEIBO_SECOND_APP_KEY"
    val weiboSecondAppSecret = "YOUR_WEIBO_SECOND_APP_SECRET"
    val umengSecondAppKey = "YOUR_UMENG_SECOND_APP_KEY"

    // both channels
    val weiboRedirectUrl = "YOUR_WEIBO_REDIRECT_URL"
}
