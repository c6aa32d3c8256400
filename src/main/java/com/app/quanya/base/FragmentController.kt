/*
 * Shows one fragment at a time in a container. Fragments are registered with add. show hides every
 * registered fragment, adds the chosen one if it is not yet added, and shows it. One instance is
 * shared through getOrCreate until release clears it.
 */
package com.app.quanya.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

class FragmentController private constructor(private val fragmentManager: FragmentManager, private val containerId:Int){
    private var fragments: MutableList<Fragment>? = null

    companion object {
        // Single shared controller, created on first request
        private  var instance: FragmentController?=null
        /**
         * Later calls return the existing instance and ignore their arguments, so a different
         * manager or container takes effect only after release.
         */
        fun getOrCreate(fragmentManager: FragmentManager, containerId: Int):FragmentController{
            if (instance==null){
                instance= FragmentController(fragmentManager,containerId)
            }
            return instance as FragmentController
        }

    }

    fun release(){
        instance=null
    }

    /**
     * Needs at least one add call first; otherwise the fragments list is still null and the !!
     * throws.
     */
    fun addAll(){
        val beginTransaction = fragmentManager.beginTransaction()
        fragments!!.forEach { fragment ->
            beginTransaction.add(containerId,fragment)
        }
        beginTransaction.commit()
    }

    fun show(i:Int){
        hideAll()
        val fragment = fragments!![i]
        fragmentManager.beginTransaction().apply {
            if (!fragment.isAdded){
                add(containerId,fragment)
            }
            show(fragment)
        }.commit()
    }

    fun hideAll(){
        fragmentManager.beginTransaction().apply {
            fragments!!.toList().forEach {
                hide(it)
            }

        }.commit()
    }


    fun getFragment(i: Int) = fragments!![i]

    fun add(fragment: Fragment){
        if (fragments==null){
            fragments= mutableListOf()
        }
        fragments!!.add(fragment)
    }

    fun getCount() = fragments!!.size

}
