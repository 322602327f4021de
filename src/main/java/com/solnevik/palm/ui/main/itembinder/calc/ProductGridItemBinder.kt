/*
 * Renders one product as a grid cell: a title and description via setComplexText, a cover loaded
 * from the picture URL, and a randomly chosen arrow. Tapping the cell opens the product URL in
 * WebViewActivity when one is set. Every tap sends a tracking event whose id depends on isMain and
 * the cell's adapter position.
 */
package com.solnevik.palm.ui.main.itembinder.calc

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.module_common.ext.loadUrl
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.ProductBean
import com.solnevik.palm.ui.web.WebViewActivity
import com.solnevik.palm.utils.TrackUtils
import kotlinx.android.synthetic.main.item_product_grid.view.*
import me.drakeet.multitype.ItemViewBinder
import java.util.Random

class ProductGridItemBinder(var context: Context) :
    ItemViewBinder<ProductBean, ItemViewHolder>() {
    private val mArrowRes =
        arrayOf(R.drawable.ic_product_arr_1, R.drawable.ic_product_arr_2, R.drawable.ic_product_arr_3)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_product_grid, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: ProductBean) {
        holder.itemView.run {
            tv_calcName.setComplexText(item.title)
            tv_calcDesc.setComplexText(item.content)
            iv_calcCover.loadUrl(item.picture)
            // pick one of the arrow drawables at random
            val random = Random().nextInt(3)
            iv_productArrow.setImageResource(mArrowRes[random])
        }

        holder.itemView.setOnClickListener {
            if (item.url.isNotEmpty()) {
                WebViewActivity.start(context, item.url)
            }
            if (item.isMain) {
                // For isMain and adapter position 2 the id is divine.[2].CK. The position is read
                // when the tap happens, not when the cell is bound.
                TrackUtils.onEvent(eventId = "divine.[${holder.adapterPosition}].CK", label = item.url)
            } else {
                TrackUtils.onEvent(eventId = "more.[${holder.adapterPosition}].CK", label = item.url)
            }
        }
    }

}
