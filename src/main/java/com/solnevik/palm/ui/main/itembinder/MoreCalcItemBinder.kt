/*
 * Shows a MoreCalcItemBean as a row holding a two-column grid of ProductBean items. The row
 * contains a nested RecyclerView whose MultiTypeAdapter renders each product with
 * ProductGridItemBinder. Binding the outer row refills the adapter's backing list and tells it to
 * redraw.
 */
package com.solnevik.palm.ui.main.itembinder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.MoreCalcItemBean
import com.solnevik.palm.beans.resp.ProductBean
import com.solnevik.palm.ui.main.itembinder.calc.ProductGridItemBinder
import kotlinx.android.synthetic.main.item_more_calc.view.*
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register

class MoreCalcItemBinder(var context: Context) :
    ItemViewBinder<MoreCalcItemBean, ItemViewHolder>() {

    /**
     * The list and adapter belong to the binder rather than to a holder, so every row of this type
     * created by this binder shares them.
     */
    private val mItems = mutableListOf<ProductBean>()
    private val mAdapter = MultiTypeAdapter(mItems)
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return inflater.inflate(R.layout.item_more_calc, parent, false).apply {
            mAdapter.register(ProductBean::class, ProductGridItemBinder(this@MoreCalcItemBinder.context))
            rv_moreClac.layoutManager =
                GridLayoutManager(context, 2)
            rv_moreClac.adapter = mAdapter
        }.run {
            ItemViewHolder(this)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: MoreCalcItemBean) {
        // The list is cleared before adding, so an item with an empty productList leaves the grid
        // empty instead of showing earlier products.
        mItems.clear()
        mItems.addAll(item.productList)
        mAdapter.notifyDataSetChanged()
    }

}
