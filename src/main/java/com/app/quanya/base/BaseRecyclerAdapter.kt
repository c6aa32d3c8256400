/*
 * Generic RecyclerView adapter over a fixed item list. Each holder gets the subclass's inflated
 * layout and is built by the subclass with the shared click listener. Items are then bound by
 * position.
 */
package com.app.quanya.base

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.quanya.listener.OnItemClickListener

abstract class BaseRecyclerAdapter<T,E: BaseRecyclerHolder<T>>(val items:List<T>,val activity: Activity) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read only when a holder is created, so it must be set before holders are built; earlier
     * holders keep the old value.
     */
    var listener:OnItemClickListener?=null
    override fun onCreateViewHolder(group: ViewGroup?, i: Int): E {
        val view: View = inflateView(group)
        return newViewHolder(view, activity, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as BaseRecyclerHolder<T>).bind(items[position],position)
    }


    override fun getItemCount(): Int = items.size

    fun inflateView(group: ViewGroup?): View {
        return LayoutInflater.from(activity).inflate(getLayoutId(),group,false)
    }

    abstract fun newViewHolder(view: View, activity: Activity, listener: OnItemClickListener?): E
    abstract fun getLayoutId():Int

}
