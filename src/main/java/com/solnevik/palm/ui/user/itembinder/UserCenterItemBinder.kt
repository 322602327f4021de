/*
 * Binds each UserCenterItemBean to an item_user_center row showing its itemName, and passes
 * onItemClick both the tapped row's adapter position and the bean.
 */
package com.solnevik.palm.ui.user.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.UserCenterItemBean
import me.drakeet.multitype.ItemViewBinder

class UserCenterItemBinder(
    var onItemClick: (Int, UserCenterItemBean) -> Unit
) : ItemViewBinder<UserCenterItemBean, ItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_user_center, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: UserCenterItemBean) {
        holder.itemView.run {
            this.setOnClickListener {
                // The listener captures the bean from this bind. Rebinding the holder replaces the
                // listener, so the callback gets the bean the row currently shows.
                onItemClick.invoke(holder.adapterPosition, item)
            }
            this.findViewById<TextView>(R.id.tv_itemName).text = item.itemName
        }

    }
}
