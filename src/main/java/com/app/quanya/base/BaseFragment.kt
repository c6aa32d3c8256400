/*
 * Fragments must report shouldLoadData; loadUrl is an empty hook for subclasses.
 */
package com.app.quanya.base

import android.support.v4.app.Fragment

abstract class BaseFragment : Fragment() {
    abstract fun shouldLoadData():Boolean

    open fun loadUrl(url:String){

    }
}
