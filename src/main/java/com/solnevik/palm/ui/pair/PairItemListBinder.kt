/*
 * Binds a list item by laying out its ConsData entries in a four-column grid and passing each
 * entry click to the onItemClick given to the constructor.
 */
package com.solnevik.palm.ui.pair

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R

import kotlinx.android.synthetic.main.item_pair.view.*

import me.drakeet.multitype.ItemViewBinder

class PairItemListBinder(val onItemClick:(Cons) ->Unit) : ItemViewBinder<ConsData, ItemViewHolder>() {


    override fun onBindViewHolder(holder: ItemViewHolder, item: ConsData) {
        holder.itemView.apply {
            rv_pair.layoutManager= GridLayoutManager(context,4)
            // A new adapter is made on every bind, and its init may call onItemClick at once, so
            // each rebind can repeat the automatic pick.
            var adapter=PairListAdapter(item.consData,onItemClick)
            rv_pair.adapter=adapter
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return   ItemViewHolder(inflater.inflate(R.layout.item_pair, parent, false))
    }
}
