/*
 * Renders one section that holds a nested two-column grid: an EverydayFortuneItemBean card first,
 * followed by the section's products. onCreateViewHolder registers the item binders on a
 * MultiTypeAdapter and attaches it to the inner RecyclerView. onBindViewHolder refills mItems and
 * notifies the adapter. mItems and mAdapter belong to the binder itself, so every holder it
 * creates shows the same list, and the span lookup reads that same list.
 */
package com.solnevik.palm.ui.main.itembinder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.DivinationItemBean
import com.solnevik.palm.beans.EverydayFortuneItemBean
import com.solnevik.palm.beans.FortuneItemBean
import com.solnevik.palm.beans.resp.ProductBean
import com.solnevik.palm.ui.fortune.FortuneDetailActivity
import com.solnevik.palm.ui.main.itembinder.calc.ProductGridItemBinder
import com.solnevik.palm.ui.main.itembinder.calc.ProductLinearItemBinder
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.OverScrollNeverRecyclerView

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import me.drakeet.multitype.withKotlinClassLinker

class DivinationItemBinder(var context: Context) : ItemViewBinder<DivinationItemBean, ItemViewHolder>() {

    /**
     * Both mAdapter and the span lookup read this exact list object, so fill it in place rather
     * than assigning a new list.
     */
    private var mItems: MutableList<Any> = mutableListOf()
    private val mAdapter = MultiTypeAdapter(mItems)


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {

        mAdapter.register(FortuneItemBean::class, EverydayFortuneItemBinder() {
            FortuneDetailActivity.start(context)
            TrackUtils.onEvent("todaytrend,CK")
        })

        // Each ProductBean goes to the linear binder when isTypeLinear is true and to the grid
        // binder otherwise.
        mAdapter.register(ProductBean::class)
            .to(
                ProductLinearItemBinder(context),
                ProductGridItemBinder(context)
            )
            .withKotlinClassLinker { _, item ->
                if (item.isTypeLinear) ProductLinearItemBinder::class else ProductGridItemBinder::class
            }


        val itemView = inflater.inflate(R.layout.item_main_divination, parent, false)
        itemView.findViewById<OverScrollNeverRecyclerView>(R.id.rv_calc).apply {
            val manager = GridLayoutManager(itemView.context, 2)
            // Grid products take one column; everything else spans the full row
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Example: items [fortune card, linear product, grid product, grid product]
                    // get spans 2, 2, 1, 1, so the two grid products share one row.
                    return if (mItems[position] is ProductBean && !(mItems[position] as ProductBean).isTypeLinear) {
                        1
                    } else {
                        2
                    }

                }

            }
            layoutManager = manager
            adapter = mAdapter
        }
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: DivinationItemBean) {

        mItems.clear()

        // The fortune card always comes first, so the products start at index 1 of the inner list.
        mItems.add(EverydayFortuneItemBean())
        mItems.addAll(item.productList)

        mAdapter.notifyDataSetChanged()
    }

}
