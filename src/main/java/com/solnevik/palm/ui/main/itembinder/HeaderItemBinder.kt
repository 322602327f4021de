/*
 * Renders the user header row of a MultiType list. It shows the user's name and birthday, and
 * plays an animation chosen from the birthday. Taps on the menu icon go to the callback given at
 * construction. Taps elsewhere on the row only send a tracking event.
 */
package com.solnevik.palm.ui.main.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.HeaderItemBean
import com.solnevik.palm.utils.ConsUtils
import com.solnevik.palm.utils.TrackUtils
import kotlinx.android.synthetic.main.item_main_user.view.*
import me.drakeet.multitype.ItemViewBinder

class HeaderItemBinder(var onItemClick: () -> Unit) :
    ItemViewBinder<HeaderItemBean, ItemViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_main_user, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: HeaderItemBean) {
        holder.itemView.run {
            iv_menu.setOnClickListener {
                onItemClick()
            }

            holder.itemView.setOnClickListener {
                TrackUtils.onEvent("testTOP.ck")
            }

            item.user?.let {
                tv_name.text = it.name
                tv_birthday.text = it.birthDay
                // The birthday string is mapped to a name, and that name is mapped to a bean. When
                // no bean matches, the consBean block is skipped and iv_cons is not played.
                val consBean = ConsUtils.getConsBean(ConsUtils.getConsNameByDate(it.birthDay))
                consBean?.run {
                    iv_cons.play(gifResId)
                }
            }
        }
    }
}
