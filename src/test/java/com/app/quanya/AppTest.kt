package com.app.quanya

import android.app.Activity
import android.app.Application
import android.content.Context
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.host.AppHost
import org.junit.After
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment

/** Tests run the app as its host does, against the backend replacement. */
abstract class AppTest {
    val server get() = AppHost.server
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun prefs(key: String) = app.getSharedPreferences(key, Context.MODE_PRIVATE)

    /** From the launcher through the privacy dialog to the main screen. */
    fun openMain(): WebActivity {
        val splash = AppHost.launch()
        if (!prefs(PreferenceKeys.hasTipsKey).getBoolean(PreferenceKeys.hasTipsKey, false)) AppHost.tap(splash, "同意")
        return AppHost.settle(AppHost.until(splash) { it is WebActivity }, 200) as WebActivity
    }

    fun until(activity: Activity, done: (Activity) -> Boolean) = AppHost.until(activity, done = done)

    @After
    fun closeApp() {
        AppHost.close()
        server.down = false
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppHost.startServer()
    }
}
