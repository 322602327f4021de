/*
 * Binds a result item by setting its title and side images from resource ids and putting its whole
 * content into the mixed text view. Unlike ResultHaveTileItemBinder, it does not split the
 * content, and it attaches no click handling.
 */
package com.solnevik.palm.ui.result.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.PaymentItemBean
import kotlinx.android.synthetic.main.item_result.view.*
import me.drakeet.multitype.ItemViewBinder

class ResultItemBinder : ItemViewBinder<PaymentItemBean, ItemViewHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ItemViewHolder {
        val view = inflater.inflate(R.layout.item_result, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: PaymentItemBean) {
        holder.itemView.apply {
            iv_title.setImageResource(item.tileImage)
            iv_rightImage.setImageResource(item.rightImage)
            mixtureTextView.setText(item.content)
        }
    }

}
