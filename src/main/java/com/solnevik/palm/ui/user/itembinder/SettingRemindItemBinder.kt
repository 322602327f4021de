/*
 * Binds each string item to the text of an item_setting_remind row, which only displays text
 * because no click listener is set.
 */
package com.solnevik.palm.ui.user.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import me.drakeet.multitype.ItemViewBinder

class SettingRemindItemBinder : ItemViewBinder<String, ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, item: String) {
        holder.itemView.run {
            this.findViewById<TextView>(R.id.tv_itemName).text = item
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        // Inflating with attachToRoot false leaves adding the row to the RecyclerView.
        return ItemViewHolder(inflater.inflate(R.layout.item_setting_remind, parent, false))
    }

}
