/*
 * Stores strings in a reveecache folder under the app cache directory, one file per key, named by
 * the key's hashCode. initCacheDir must run first, because cacheDir is lateinit and reading it
 * earlier throws.
 */
package com.app.quanya.support

import android.content.Context
import java.io.File

object DiskCache {

    lateinit var cacheDir: File

    fun initCacheDir(context: Context) {
        cacheDir = File(context.cacheDir, "reveecache")
    }

    private fun fileFor(key: String): File {
        val hash = key.hashCode().toString()
        return File(cacheDir, hash)
    }

    fun put(key: String, value: String) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val file = fileFor(key)
        if (!file.exists()) {
            file.createNewFile()
        }
        file.writeText(value)
    }

    /**
     * A missing file reads as an empty string.
     */
    fun get(key: String): String {
        val file = fileFor(key)
        if (!file.exists()) {
            return ""
        }
        return file.readText()
    }

    fun remove(key: String) {
        val file = fileFor(key)
        if (file.exists()) {
            file.delete()
        }
    }
}
