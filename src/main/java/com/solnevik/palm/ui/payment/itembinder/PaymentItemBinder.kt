/*
 * Binds a purchasable item into a list row showing its title, formatted description, price button
 * and optional discount badge. Pressing the button hands the item to the constructor's callback.
 * Impression and click events are tracked with an index derived from the adapter position.
 */
package com.solnevik.palm.ui.payment.itembinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.PaymentItemBean
import com.solnevik.palm.utils.TrackUtils
import kotlinx.android.synthetic.main.item_payment.view.*
import me.drakeet.multitype.ItemViewBinder

class PaymentItemBinder(var onPlaceOrder: (PaymentItemBean) -> Unit) : ItemViewBinder<PaymentItemBean, ItemViewHolder>() {


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        val view = inflater.inflate(R.layout.item_payment, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: PaymentItemBean) {
        // The tracked index is one less than the adapter position, so the row at position 1 is
        // reported as money.[0].IM; the impression event fires on every bind of the row.
        val index = holder.adapterPosition - 1
        TrackUtils.onEvent("money.[$index].IM")

        holder.itemView.apply {
            tv_itemName.text = item.title
            tv_itemDesc.setComplexText(item.content)
            val str = "$ ${item.totalFee}${context.getString(R.string.app_view_now)}"
            btn_viewNow.text = str
            // A null or empty discount hides the badge; otherwise the badge is shown with that
            // text.
            if (item.discount.isNullOrEmpty()) {
                tv_off.visibility = View.GONE
            } else {
                tv_off.visibility = View.VISIBLE
                tv_off.text = item.discount
            }
            btn_viewNow.setOnClickListener {
                onPlaceOrder(item)
                TrackUtils.onEvent("purchase.[$index].CK")
            }
        }
    }

}
