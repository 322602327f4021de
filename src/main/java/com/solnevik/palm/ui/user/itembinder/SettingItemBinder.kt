/*
 * Shows each string item of a multitype list in an item_setting row and reports a tap on the row
 * to onItemClick as the row's adapter position.
 */
package com.solnevik.palm.ui.user.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import me.drakeet.multitype.ItemViewBinder

class SettingItemBinder(
    var onItemClick: (Int) -> Unit
) : ItemViewBinder<String, ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, item: String) {
        holder.itemView.run {
            this.findViewById<TextView>(R.id.tv_itemName).text = item
            this.setOnClickListener {
                // The position is read when the tap happens, not at bind time, so it follows any
                // later move of the row.
                onItemClick.invoke(holder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_setting, parent, false))
    }

}
