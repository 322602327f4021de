/*
 * Binds a PaymentItemBean to one row of a multitype list. onCreateViewHolder inflates
 * item_result_unlock without attaching it to the parent, and onBindViewHolder writes the item's
 * title and content into that row's two ComplexTextView fields.
 */
package com.solnevik.palm.ui.result.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.PaymentItemBean
import com.solnevik.palm.widget.ComplexTextView
import me.drakeet.multitype.ItemViewBinder

class ResultUnlockItemBinder : ItemViewBinder<PaymentItemBean, ItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        val itemView  = inflater.inflate(R.layout.item_result_unlock, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: PaymentItemBean) {
        val itemView = holder.itemView
        // Both views are looked up again on every bind rather than cached in the holder.
        itemView.findViewById<ComplexTextView>(R.id.tv_title).setComplexText(item.title)
        itemView.findViewById<ComplexTextView>(R.id.tv_desc).setComplexText(item.content)
    }
}
