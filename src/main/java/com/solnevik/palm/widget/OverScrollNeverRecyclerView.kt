/*
 * A RecyclerView whose init sets the over-scroll mode to never. Because init runs after the
 * superclass has read the XML attributes, this also overrides any overScrollMode set in XML.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * description ：去除了滑到顶或底的泛蓝
 */
class OverScrollNeverRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs){
    init {
        overScrollMode = OVER_SCROLL_NEVER
    }
}
