package com.app.quanya.config

class TabConfig {
    /**
     * DiskCache key of the last tabs response.
     */
    fun getTabCacheKey(): String = "tab_json"

    companion object {
        val instance = TabConfig()
    }
}
