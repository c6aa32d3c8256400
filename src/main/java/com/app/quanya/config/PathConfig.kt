package com.app.quanya.config

import android.os.Environment

object PathConfig {
    /**
     * The app's folder on external storage (downloaded apk goes here).
     */
    fun getRootDirectory(): String = Environment.getExternalStorageDirectory().absolutePath + "/quanya"
}
