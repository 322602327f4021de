/*
 * Supplies the rows for the birthday picker wheels: each row inflates item_picker_view and shows
 * one integer from the list passed in. The adapter keeps the caller's list object, so changes to
 * that list appear after a notify call.
 */
package com.solnevik.palm.widget.birth

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnevik.palm.R

/**
 * 生日选择器适配器
 * <p/>
 */
class BirthAdapter(var items: List<Int>) : RecyclerView.Adapter<BirthAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_picker_view, parent, false);

        return Holder(inflate);
    }

    override fun getItemCount(): Int {
        return items.size;
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The %02d format pads to two digits, so 5 shows as 05 while 1991 stays 1991.
        holder.tv_picker_item.text = "%02d".format(items[position])
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_picker_item = itemView.findViewById<TextView>(R.id.tv_picker_item);
    }

}
