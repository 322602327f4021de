/*
 * Shows a locked result item with its formatted title and description, its price and its discount.
 * Tapping the pay button passes the item to the constructor's callback and then tracks a click
 * event.
 */
package com.solnevik.palm.ui.result.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.PaymentItemBean
import com.solnevik.palm.utils.TrackUtils
import kotlinx.android.synthetic.main.item_result_lock.view.*
import me.drakeet.multitype.ItemViewBinder

class ResultLockItemBinder(var onPay: (PaymentItemBean) -> Unit) :
    ItemViewBinder<PaymentItemBean, ItemViewHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ItemViewHolder {
        val view = inflater.inflate(R.layout.item_result_lock, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: PaymentItemBean) {
        holder.itemView.apply {
            tv_title.setComplexText(item.title)
            tv_desc.setComplexText(item.content)
            tv_price.text = item.totalFee.toString()
            tv_off.text = item.discount
            // The click event is keyed by the item's id rather than its list position; for
            // example, id 3 gives resultpurchase.[3].CK.
            btn_pay.setOnClickListener {
                onPay(item)
                TrackUtils.onEvent("resultpurchase.[${item.id}].CK")
            }
        }
    }

}
