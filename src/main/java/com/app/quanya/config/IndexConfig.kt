package com.app.quanya.config

/**
 * Verification code types: sent with getVerificationCode/checkVerificationCode and read back
 * from GetCodeResponse.type.
 */
class IndexConfig {
    // 登录验证码 / 已注册用户
    val login = 1
    // 绑定新手机
    val bindNewPhone = 2
    // 手机号未注册（服务端对未知手机号返回此类型）
    val notRegistered = 3
    // 更换前验证已绑定的手机号
    val verifyPhone = 4
    // 找回密码时验证账号
    val verifyAccount = 5

    companion object {
        val instance = IndexConfig()
    }
}
