package com.app.quanya.config

/**
 * Result codes the server puts in Base.code.
 */
class NumberConfig {
    // 成功
    val successCode = 200
    // 失败（如密码错误）
    val errorCode = 300
    // 手机号已被其他用户绑定
    val phoneBoundCode = 400
    // 每日短信已达上限
    val smsLimitCode = 500

    companion object {
        val instance = NumberConfig()
    }
}
