/*
 * Holder base that gives subclasses the item view, the activity and an optional click listener;
 * subclasses implement bind for one item and its position.
 */
package com.app.quanya.base

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.app.quanya.listener.OnItemClickListener

abstract class BaseRecyclerHolder<T>(itemView:View,val activity: Activity,val listener:OnItemClickListener?):RecyclerView.ViewHolder(itemView) {
    private inline fun <reified V :View>findView(id:Int) = itemView.findViewById(id) as V
    abstract fun bind(t:T,position:Int)
}
