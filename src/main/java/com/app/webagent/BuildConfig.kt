package com.app.webagent

object BuildConfig {
    const val DEBUG = false
}
