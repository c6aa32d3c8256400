// Stand-in for the Anko helper library (org.jetbrains.anko), which is not served here: a working
// replacement for the few Context/View helpers and the small layout DSL the app calls, written from
// its call sites.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(createIntent(this, T::class.java, params))
}

/** Builds the Intent for [startActivity]; public only because the inline function calls it. */
@PublishedApi
internal fun createIntent(context: Context, target: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, target)
    for ((key, value) in params) {
        // Fewer overloads than Anko: Char, Short and arrays fall to the Serializable branch, and a
        // CharSequence that is not a String, Parcelable or Serializable throws here, where Anko
        // stores it.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
        }
    }
    // Only an Activity can start another activity inside its own task.
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    return intent
}

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "doAsync").apply { isDaemon = true }
}

/** Runs [task] on a background thread. */
fun <T> T.doAsync(task: () -> Unit) {
    // Anko's doAsync gives the task an AnkoAsyncContext for uiThread and returns a Future; here
    // there is neither, and an exception goes to the thread's uncaught handler.
    backgroundExecutor.execute { task() }
}

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

var TextView.singleLine: Boolean
    get() = maxLines == 1
    set(value) = setSingleLine(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

/** The receiver of [relativeLayout]'s block: a RelativeLayout whose children can take [lparams]. */
open class _RelativeLayout(context: Context) : RelativeLayout(context) {

    /** Gives this child WRAP_CONTENT RelativeLayout params set up by [init]. */
    fun <T : View> T.lparams(init: RelativeLayout.LayoutParams.() -> Unit): T {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.init()
        layoutParams = params
        return this
    }
}

/** Builds a RelativeLayout with [init] and makes it the activity's content view. */
fun Activity.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout {
    val layout = _RelativeLayout(this)
    layout.init()
    setContentView(layout)
    return layout
}

/** Adds an ImageView showing [imageResource], set up by [init], to this layout. */
fun RelativeLayout.imageView(imageResource: Int, init: ImageView.() -> Unit): ImageView {
    val view = ImageView(context)
    view.setImageResource(imageResource)
    view.init()
    addView(view)
    return view
}

fun RelativeLayout.LayoutParams.centerInParent() {
    addRule(RelativeLayout.CENTER_IN_PARENT)
}
