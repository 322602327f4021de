/*
 * Binds OrderListBean.Data items to item_order rows for a MultiType list, showing a cover image, a
 * title and the add time. Tapping a row passes its item to onItemClick, which is a var and can be
 * replaced after construction.
 */
package com.solnevik.palm.ui.order

import android.view.LayoutInflater
import android.view.ViewGroup

import com.solnevik.module_common.ItemViewHolder
import com.solnevik.module_common.ext.loadUrl
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.OrderListBean.Data

import kotlinx.android.synthetic.main.item_order.view.*

import me.drakeet.multitype.ItemViewBinder

class OrderItemBinder(var onItemClick: (Data) -> Unit) : ItemViewBinder<Data, ItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        val root = inflater.inflate(R.layout.item_order, parent, false)
        return ItemViewHolder(root)
    }


    override fun onBindViewHolder(holder: ItemViewHolder, item: Data) {
        val itemView = holder.itemView
        itemView.apply {
            iv_orderCover.loadUrl(item.productPicture)
            // A native product shows its productTitle and titleCode joined by a hyphen, so "A" and
            // "7" give "A-7". Any other item shows its orderName.
            val title =
                if (item.productIsNative) item.productTitle + "-" + item.titleCode else item.orderName + ""
            tv_orderTitle.setComplexText(title)
            tv_time.text = item.addTime
        }

        // The listener is set again on every bind, so a recycled row reports its current item and
        // not the one it showed before.
        holder.itemView.setOnClickListener {
            onItemClick.invoke(item)
        }
    }
}
