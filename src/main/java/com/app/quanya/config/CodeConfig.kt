package com.app.quanya.config

/**
 * The CHANNEL meta-data value of the app's own channel.
 */
object CodeConfig {
    val mainChannel = "quanya"
}
