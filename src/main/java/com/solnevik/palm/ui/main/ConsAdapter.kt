/*
 * Shows each sign from list as a grid row and reacts to a tap on one. onCreateViewHolder inflates
 * the row, and onBindViewHolder fills in the name and date text, marks the row matching pickedCons
 * and installs a click handler. A tap runs four steps in this order: it saves the sign name under
 * def_cons, posts the update event on the default EventBus, hands the bean to onItemClick, and
 * then logs a tracking event.
 */
package com.solnevik.palm.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.beans.ConsBean
import com.solnevik.palm.utils.TrackUtils

import org.greenrobot.eventbus.EventBus

/**
 * pickedCons is compared only with ConsBean.name, so it must hold a name, not a date. After
 * changing pickedCons or list, the adapter must be notified before the rows show the change.
 */
class ConsAdapter(var pickedCons: String, var list: List<ConsBean>, var onItemClick: (bean: ConsBean) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        /**
         * The listener is replaced on every bind, so a recycled row never keeps the handler of the
         * sign it showed before.
         */
        holder.itemView.setOnClickListener {
            Config.spUtils.put("def_cons", list[position].name)
            // 修改星座事件
            EventBus.getDefault().post("event_update_user")
            onItemClick.invoke(list[position])

            // The event key embeds the sign name, for example horoscopechange.<name>.CK, so each
            // sign yields its own key.
            TrackUtils.onEvent("horoscopechange.${list[position].name}.CK")
        }

        /**
         * Only the row whose name exactly equals pickedCons gets the selected state and the
         * visible line; a recycled row of another sign loses them.
         */
        if (pickedCons == list[position].name) {
            holder.itemView.findViewById<TextView>(R.id.cons_name).isSelected = true
            holder.itemView.findViewById<TextView>(R.id.cons_birthday).isSelected = true
            holder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.cons_name).isSelected = false
            holder.itemView.findViewById<TextView>(R.id.cons_birthday).isSelected = false
            holder.itemView.findViewById<View>(R.id.line).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.cons_name).text = list[position].name
        holder.itemView.findViewById<TextView>(R.id.cons_birthday).text = list[position].dateDesc
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(App.get()).inflate(R.layout.item_pick_cons, parent, false)
        return MyHolder(itemView)
    }

}
