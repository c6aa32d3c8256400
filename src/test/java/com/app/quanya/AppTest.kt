/*
 * Base for the Robolectric tests: the backend replacement is started once per class, and after
 * each test the app is closed and the server is brought back up. Its helpers drive AppHost the way
 * a user would, from launch through the agreement dialog to the main screen and the "我的" tab.
 * Preference helpers treat each key as the name of its own SharedPreferences file. Taps and typing
 * go to a dialog when one is showing, otherwise to the activity.
 */
package com.app.quanya

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.app.quanya.business.activity.WebActivity
import com.app.quanya.config.PreferenceKeys
import com.app.quanya.host.AppHost
import org.junit.After
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Tests run the app as its host does, against the backend replacement. */
abstract class AppTest {
    /**
     * One server is shared by every test, so users and codes it stores carry over from test to
     * test.
     */
    val server get() = AppHost.server
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The key is used as the file name too, so each preference has a file of its own.
     */
    fun prefs(key: String) = app.getSharedPreferences(key, Context.MODE_PRIVATE)

    /** From the launcher through the privacy dialog to the main screen. */
    fun openMain(): WebActivity {
        val splash = AppHost.launch()
        // Tapping is needed only when the flag is unset, because the dialog is skipped once the
        // user has agreed.
        if (!prefs(PreferenceKeys.hasTipsKey).getBoolean(PreferenceKeys.hasTipsKey, false)) AppHost.tap(splash, "同意")
        // The main screen gets a further settle before it is returned, so its tabs are in place
        // for the caller.
        return AppHost.settle(AppHost.until(splash) { it is WebActivity }, 200) as WebActivity
    }

    fun until(activity: Activity, done: (Activity) -> Boolean) = AppHost.until(activity, done = done)

    /** The main screen with its last tab, "我的", shown. */
    fun openMe(): WebActivity = AppHost.settle(openMain().also { AppHost.tap(it, "我的") }, 200) as WebActivity

    /** Stores a preference as PreferenceDelegate does (the key names the file too). */
    fun store(key: String, value: String) = prefs(key).edit().putString(key, value).commit()

    /**
     * Returns "" rather than null when the key was never stored.
     */
    fun stored(key: String): String? = prefs(key).getString(key, "")

    /** Taps a view of the showing dialog, else of the activity, by its id. */
    fun click(activity: Activity, id: Int) {
        AppHost.window(activity).findViewById<View>(id).performClick()
        // Idling the main looper runs the work the click posted, so the caller can assert right
        // after.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types into a field of the showing dialog, else of the activity. */
    fun type(activity: Activity, id: Int, text: String) = (AppHost.window(activity).findViewById<View>(id) as EditText).setText(text)

    @After
    fun closeApp() {
        // Closing first and then bringing the server back means the next test starts with no
        // activity open and the server reachable.
        AppHost.close()
        server.down = false
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppHost.startServer()
    }
}
