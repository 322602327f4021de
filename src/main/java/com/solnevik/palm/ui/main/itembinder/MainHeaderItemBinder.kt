/*
 * Binds a MainHeaderItemBean to a header row by inflating item_main_header and copying the bean's
 * title into tv_mainHeader. The view is found through Kotlin synthetic access on the holder's
 * itemView.
 */
package com.solnevik.palm.ui.main.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.MainHeaderItemBean
import kotlinx.android.synthetic.main.item_main_header.view.*
import me.drakeet.multitype.ItemViewBinder

class MainHeaderItemBinder : ItemViewBinder<MainHeaderItemBean, ItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_main_header, parent, false))
    }

    /**
     * This runs on every rebind, so a recycled row always shows the current item's title.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, item: MainHeaderItemBean) {
        holder.itemView.run {
            tv_mainHeader.text = item.title
        }
    }

}
