package com.app.quanya.config

/**
 * Platform credentials QuanyaApplication hands to the share and analytics services, one set per
 * channel. Placeholders: put the real values here.
 */
object CredentialConfig {
    // CodeConfig.firstCode channel
    val wechatAppId = "YOUR_WECHAT_APP_ID"
    val wechatAppSecret = "YOUR_WECHAT_APP_SECRET"
    val qqAppId = "YOUR_QQ_APP_ID"
    val weiboAppKey = "YOUR_WEIBO_APP_KEY"
    val thirdAppId = "YOUR_THIRD_APP_ID"
    val firstSecretHash = "YOUR_FIRST_SECRET_HASH"
    val fourthAppId = "YOUR_FOURTH_APP_ID"

    // other channels
    val wechatSecondAppId = "YOUR_WECHAT_SECOND_APP_ID"
    val wechatSecondAppSecret = "YOUR_WECHAT_SECOND_APP_SECRET"
    val qqSecondAppId = "YOUR_QQ_SECOND_APP_ID"
    val weiboAppSecret = "YOUR_WEIBO_APP_SECRET"
    val thirdAppKey = "YOUR_THIRD_APP_KEY"
    val secondSecretHash = "YOUR_SECOND_SECRET_HASH"
    val fourthAppSecret = "YOUR_FOURTH_APP_SECRET"

    // both channels
    val weiboRedirectUrl = "YOUR_WEIBO_REDIRECT_URL"
}
