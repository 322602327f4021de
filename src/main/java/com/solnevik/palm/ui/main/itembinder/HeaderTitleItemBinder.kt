/*
 * Binds a String item to a fixed title row inflated from item_main_header_title.
 */
package com.solnevik.palm.ui.main.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import me.drakeet.multitype.ItemViewBinder

class HeaderTitleItemBinder : ItemViewBinder<String, ItemViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_main_header_title, parent, false))
    }

    /**
     * Binding does nothing, so the String's value is never shown and the row's content comes only
     * from the layout.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, item: String) {

    }
}
