/*
 * Binds CityBean items for a MultiTypeAdapter. It inflates an item_choice_city row, fills one text
 * view with mainName and another with name, and passes each click to the owner's onItemClick
 * lambda along with the row's adapter position and the item.
 */
package com.solnevik.palm.widget.birthcity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.CityBean

import me.drakeet.multitype.ItemViewBinder

class ChoiceCityItemBinder(
    var onItemClick: (Int, CityBean) -> Unit
) : ItemViewBinder<CityBean, ItemViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        val inflate = inflater.inflate(R.layout.item_choice_city, parent, false)
        return ItemViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: CityBean) {
        // The listener is set again on every bind, so a recycled row reports the item it currently
        // shows. adapterPosition is read when the click happens and can be
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { onItemClick.invoke(holder.adapterPosition, item) }
        holder.itemView.apply {
            val tvCityName = findViewById<TextView>(R.id.tv_city_name)
            tvCityName.text = item.mainName
            val tvFullName = findViewById<TextView>(R.id.tv_fullName)
            tvFullName.text = item.name

        }
    }

}
