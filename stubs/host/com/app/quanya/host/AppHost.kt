package com.app.quanya.host

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.webkit.WebView
import android.widget.TextView
import com.app.quanya.server.BackendServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The app's host. Robolectric stands in for the device: it creates QuanyaApplication from the
 * manifest, and this class launches the launcher activity as a home screen does, follows the
 * activities the app starts and prints what a user sees. The user's taps come from -Dtaps (the
 * texts of the views to tap, comma separated). The backend replacement is started first and named
 * to the app through the quanya.server setting (ServerConfig).
 */
@RunWith(RobolectricTestRunner::class)
open class AppHost {
    @Test
    fun start() {
        var activity = launch()
        println(screen(activity))
        for (text in System.getProperty("taps", "同意").split(',').filter { it.isNotBlank() }) {
            println("> tap $text")
            tap(activity, text)
            activity = settle(activity, 4000)
            println(screen(activity))
        }
    }

    companion object {
        private val app get() = RuntimeEnvironment.getApplication()

        val server: BackendServer by lazy { BackendServer.start().also { System.setProperty("quanya.server", it.url) } }

        /** Runs before the application is created, so that it reads the server's address. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server
        }

        /** The activities alive, bottom to top, as in the app's one task. */
        private val running = mutableListOf<ActivityController<out Activity>>()

        /** Intents the app handed to other apps (no component of its own). */
        val handedOut = mutableListOf<Intent>()

        /** Starts the activity the manifest names as the launcher. */
        fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

        /**
         * Covers the top activity with the one [intent] names, or, for a singleTask activity
         * already alive (singleTop: already on top), clears what is above it and hands it the intent.
         */
        @Suppress("UNCHECKED_CAST")
        fun start(intent: Intent): Activity {
            val mode = app.packageManager.getActivityInfo(intent.component!!, 0).launchMode
            val alive = running.lastOrNull { it.get().javaClass.name == intent.component!!.className }
            if (alive != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || (mode == ActivityInfo.LAUNCH_SINGLE_TOP && alive === running.last()))) {
                running.subList(running.indexOf(alive) + 1, running.size).asReversed().forEach { it.get().finish() }
                clearFinished()
                return alive.newIntent(intent).get()
            }
            running.lastOrNull()?.let { if (!it.get().isFinishing) it.pause() }
            val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            running += controller
            return controller.setup().get()
        }

        /** Destroys finished activities; the one that comes back on top is resumed. */
        private fun clearFinished() {
            val top = running.lastOrNull()
            running.filter { it.get().isFinishing }.asReversed().forEach { it.close(); running.remove(it) }
            running.lastOrNull()?.takeIf { it !== top }?.resume()
        }

        /** Ends every activity still alive, as the system does when the app's process goes. */
        fun close() {
            running.asReversed().forEach { if (!it.get().isDestroyed) it.close() }
            running.clear()
            handedOut.clear()
        }

        /** Runs the main looper for [millis] of real time, starting each activity the app asks for. */
        fun settle(current: Activity, millis: Long): Activity {
            var activity = current
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                activity = step(activity)
            }
            return activity
        }

        /** Like [settle], but returns as soon as [done] holds for the current activity. */
        fun until(current: Activity, millis: Long = 10000, done: (Activity) -> Boolean): Activity {
            var activity = current
            val end = System.currentTimeMillis() + millis
            while (!done(activity)) {
                check(System.currentTimeMillis() < end) { "timed out on:\n" + screen(activity) }
                activity = step(activity)
            }
            return activity
        }

        private fun step(activity: Activity): Activity {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = shadowOf(app).nextStartedActivity
            Thread.sleep(10)
            if (next != null && next.component?.packageName != app.packageName) handedOut += next
            else if (next != null) start(next)
            clearFinished()
            return running.lastOrNull()?.get() ?: activity
        }

        /** The showing dialog, if any, else the activity's window. */
        fun window(activity: Activity): View =
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView

        fun tap(activity: Activity, text: String) {
            val view = find(window(activity), text) ?: find(activity.window.decorView, text)
            // A touch lands on the nearest view that takes clicks.
            var target: View = checkNotNull(view) { "nothing to tap named $text on:\n" + screen(activity) }
            while (!target.isClickable && target.parent is View) target = target.parent as View
            target.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        private fun find(view: View, text: String): View? {
            if (!view.isShown) return null
            if (view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
            return null
        }

        fun screen(activity: Activity): String {
            val lines = mutableListOf("[${activity.javaClass.simpleName}]")
            texts(activity.window.decorView, lines)
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
                lines += "  [dialog]"
                texts(it.window!!.decorView, lines)
            }
            ShadowToast.getTextOfLatestToast()?.let { lines += "  (toast) $it" }
            return lines.joinToString("\n")
        }

        private fun texts(view: View, out: MutableList<String>) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) out += if (view is Button) "  [${view.text}]" else "  ${view.text}"
            if (view is WebView) out += "  (page) ${shadowOf(view).lastLoadedUrl}"
            if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        }
    }
}
