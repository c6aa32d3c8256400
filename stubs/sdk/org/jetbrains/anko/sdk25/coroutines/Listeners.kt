// Stand-in for Anko's sdk25 coroutine listeners (org.jetbrains.anko.sdk25.coroutines), which are
// not served here: onClick as a plain click listener, since no coroutines library is available.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (View?) -> Unit) {
    // Calls the handler at once; Anko launches a coroutine.
    setOnClickListener { v -> handler(v) }
}
