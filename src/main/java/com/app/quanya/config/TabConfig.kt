package com.app.quanya.config

class TabConfig {
    /**
     * DiskCache key of the last tabs response.
     */
    fun getTabJson(): String = "tab_json"

    companion object {
        val instance = TabConfig()
    }
}
