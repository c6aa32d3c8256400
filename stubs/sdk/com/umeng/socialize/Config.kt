// Stand-in for the Umeng share/sign-in SDK's settings (com.umeng.socialize), which is not served
// here: the debug flag and the platform keys the app sets; nothing here reads the keys.
package com.umeng.socialize

object Config {
    var DEBUG: Boolean = false
}

object PlatformConfig {

    /**
     * Keys are dropped; Umeng stores them for platform calls.
     */
    fun setWeixin(appId: String, appSecret: String) {
    }

    fun setQQZone(appId: String, appKey: String) {
    }

    fun setSinaWeibo(appKey: String, appSecret: String, redirectUrl: String) {
    }
}
