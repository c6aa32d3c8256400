/*
 * Tab bar adapter that renders each TabBean as an icon and a label, picking the checked or
 * unchecked icon and color from isCheck. Item height is fixed when the holder is created. Clicks
 * report the item view and its bound position to the shared listener.
 */
package com.app.quanya.tab

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.quanya.R
import com.app.quanya.base.BaseRecyclerAdapter
import com.app.quanya.base.BaseRecyclerHolder
import com.app.quanya.listener.OnItemClickListener
import com.app.quanya.protocol.bean.TabBean
import org.jetbrains.anko.sdk25.coroutines.onClick
import unnamed.SCREEN_WIDTH

class TabAdapter(list: List<TabBean>, activity: Activity):BaseRecyclerAdapter<TabBean,TabAdapter.TabHolder>(list,activity) {
    /**
     * With a 720 px SCREEN_WIDTH the height comes to 720*144/1080 = 96 px; toInt truncates any
     * fraction.
     */
    override fun newViewHolder(view: View, activity: Activity, listener: OnItemClickListener?): TabHolder {
        // Item height scales with the screen width (144 px on a 1080 px wide screen)
        view.layoutParams.height =(activity.SCREEN_WIDTH*144f/1080f).toInt()
        return TabHolder(view, activity, listener)
    }

    override fun getLayoutId(): Int = R.layout.item_tab

    inner class TabHolder(itemView: View, activity: Activity, listener: OnItemClickListener?) : BaseRecyclerHolder<TabBean>(itemView, activity, listener) {
        private val tvName by lazy { itemView.findViewById(R.id.tv_name) as TextView }
        private val ivTab by lazy { itemView.findViewById(R.id.iv_tab) as ImageView }
        override fun bind(t: TabBean, position: Int) {
            tvName.setText(t.name)
            // A value of -1 marks an unset field, and the view keeps its current image or color.
            if (t.isCheck){
                if (t.checkResId!=-1){
                    ivTab.setImageResource(t.checkResId)
                }
                if (t.checkColor!=-1){
                    tvName.setTextColor(t.checkColor)
                }
            }else{
                if (t.resId!=-1){
                    ivTab.setImageResource(t.resId)
                }
                if (t.color!=-1){
                    tvName.setTextColor(t.color)
                }
            }
            // Each bind replaces the previous click handler, so the reported position is the one
            // most recently bound to this holder.
            itemView.onClick {
                listener?.onItemClick(itemView,position)
            }
        }

    }
}
