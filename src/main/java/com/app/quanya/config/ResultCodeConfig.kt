package com.app.quanya.config

object ResultCodeConfig {
    /**
     * Message.what of the login result posted on RxBus.
     */
    val resultCode: Int = 1001
}
