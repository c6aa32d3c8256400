package com.app.quanya.listener

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
}
