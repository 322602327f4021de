/*
 * Fills the result header from a ResultHeaderBean. It shows the hand photo via Glide, an icon
 * looked up from the birthday through ConsUtils, the formatted birthday, the birth time, the
 * birthplace and a sex icon.
 */
package com.solnevik.palm.ui.result.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.ResultHeaderBean
import com.solnevik.palm.beans.req.UserBody
import com.solnevik.palm.utils.ConsUtils
import com.solnevik.palm.utils.FormatUtils
import kotlinx.android.synthetic.main.item_result_header.view.*
import me.drakeet.multitype.ItemViewBinder

class ResultHeaderItemBinder : ItemViewBinder<ResultHeaderBean, ItemViewHolder>() {
    override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup
    ): ItemViewHolder {
        val view = inflater.inflate(R.layout.item_result_header, parent, false)

        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: ResultHeaderBean) {
        holder.itemView.apply {
            // The same placeholder drawable shows both while loading and when the load fails.
            Glide.with(context)
                    .load(item.handPath)
                    .placeholder(R.drawable.ic_place_hand)
                    .error(R.drawable.ic_place_hand)
                    .into(iv_cover)
            // The icon is only set when the birthday is non-null and non-empty and ConsUtils
            // returns a bean for the derived name; otherwise iv_cons keeps whatever image it
            // already had.
            item.birthday?.let {
                if (it.isNotEmpty()) {
                    ConsUtils.getConsNameByDate(birthday = it).let {
                        ConsUtils.getConsBean(it)?.let {
                            iv_cons.setImageResource(it.avatarResId)
                        }
                    }
                }
            }
            tv_birthday.text = FormatUtils.spiltBirthDay(item.birthday)
            tv_birthTime.text = item.birthTime
            tv_birthplace.text = item.birthPlace
            // Any sex value other than UserBody.MAN gets the second icon.
            if (item.sex == UserBody.MAN) {
                //男
                iv_sex.setImageResource(R.drawable.ic_man_result)
            } else {
                //女
                iv_sex.setImageResource(R.drawable.ic_woman_result)
            }


        }
    }


}
