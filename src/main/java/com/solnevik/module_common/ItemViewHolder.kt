package com.solnevik.module_common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Plain holder for item binders that read their views from itemView.
 */
class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
