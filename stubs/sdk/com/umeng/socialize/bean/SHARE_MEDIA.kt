// Stand-in for the Umeng share/sign-in SDK's platform enum (com.umeng.socialize.bean), which is not
// served here: the platforms the app shares to and signs in with.
package com.umeng.socialize.bean

enum class SHARE_MEDIA {
    /**
     * Five of the many platforms Umeng's enum lists.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
