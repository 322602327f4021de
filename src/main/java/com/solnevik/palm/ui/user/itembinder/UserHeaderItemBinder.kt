/*
 * Fills the item_user_header row from a UserBean. Name and birthday text come straight from the
 * bean. ConsUtils turns the birthday string into a constellation name, then into a bean whose
 * avatarResId sets the header image.
 */
package com.solnevik.palm.ui.user.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.UserBean
import com.solnevik.palm.utils.ConsUtils
import me.drakeet.multitype.ItemViewBinder

class UserHeaderItemBinder : ItemViewBinder<UserBean, ItemViewHolder>() {


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_user_header, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: UserBean) {
        holder.itemView.run {
            // The raw birthDay string is passed on unchanged, and ConsUtils does any parsing of
            // it.
            val constellationNameByDate = ConsUtils.getConsNameByDate(item.birthDay)
            val consBean = ConsUtils.getConsBean(constellationNameByDate)
            // If no constellation bean is found, the image is cleared, so a rebound holder shows no
            // sign of the user bound before.
            consBean?.let {
                this.findViewById<ImageView>(R.id.iv_cons).setImageResource(it.avatarResId)
            } ?: this.findViewById<ImageView>(R.id.iv_cons).setImageDrawable(null)
            this.findViewById<TextView>(R.id.tv_name).text = item.name
            // The birthday is shown exactly as stored, with no reformatting.
            this.findViewById<TextView>(R.id.tv_birthday).text = item.birthDay
        }


    }

}
