/*
 * Adapter that shows each Cons in data with its icon, name and birthday and forwards taps to
 * onItemClick. At construction it can also auto-pick the entry that matches the named user's
 * birthday, using getConsResByEnName to find it in data.
 */
package com.solnevik.palm.ui.pair

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solnevik.palm.App
import com.solnevik.palm.R
import com.solnevik.palm.utils.ConsUtils

import kotlinx.android.synthetic.main.item_pair_content.view.*

import java.util.ArrayList

class PairListAdapter(var data: ArrayList<Cons>,var onItemClick:(Cons) ->Unit) : RecyclerView.Adapter<PairListAdapter.MyHolder>() {
    /**
     * When App.user has a name, its birthday's sign is matched against data and passed to
     * onItemClick once, at construction. If getConsBean returns null, consBean!! throws. With no
     * match, nothing fires.
     */
    init {
        //自动选择
        if (App.user.name.isNotEmpty()){
            val consNameByDate = ConsUtils.getConsNameByDate(App.user.birthDay)
            val consBean = ConsUtils.getConsBean(consNameByDate)
            // The lookup uses the bean's enNameBlock and compares it against each entry's enName.
            val consResByEnName = getConsResByEnName(consBean!!.enNameBlock)
            consResByEnName?.let {
                onItemClick.invoke(it)
            }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(
            LayoutInflater.from(App.get()).inflate(R.layout.item_pair_content, parent, false)
        )
    }

    /**
     * Linear scan that returns the first entry whose enName equals the argument, or null when none
     * does or data is empty.
     */
    fun getConsResByEnName(enName:String):Cons?{
        var result:Cons?=null
        for (cons in data ){
            if(cons.enName==enName){
                result = cons
                break
            }
        }
        return result
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.itemView.apply {
            //自动添加选中操作
            setOnClickListener {
                onItemClick(data[position])
            }
            iv_pair_ic.setImageResource(data[position].resId)
            tv_pair_name.text= data[position].name
            tv_pair_birthday.text=data[position].birthday
        }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
