package com.app.quanya.base

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class ViewPagerAdapter<T>(val items:List<T>):PagerAdapter(){
    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        // Each page object is its own view, so identity comparison is enough.
        return view === obj
    }

    override fun getCount(): Int =items.size

    // Each item is the page's view: it is added to the pager and serves as the page object.
    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val view = items[position] as View
        container?.addView(view)
        return view
    }

    // Forces every page to be recreated when the data set changes
    override fun getItemPosition(`object`: Any?): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * The page object must be the View that was added to the container.
     */
    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
        container?.removeView(obj as View)
    }
}
