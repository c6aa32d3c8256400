package com.app.quanya.config

object ServerConfig {
    /**
     * Retrofit base url, must end with "/". The system property "quanya.server" overrides it.
     */
    val baseUrl: String = System.getProperty("quanya.server", "http://localhost:8080/")
}
