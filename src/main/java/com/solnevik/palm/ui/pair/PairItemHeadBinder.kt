/*
 * Drives a two-slot header where the user picks a start entry and an end entry for a pairing. A
 * list elsewhere hands entries to setCons. setCons fills whichever slot selectedItem points at,
 * then moves the selection to the other slot if that slot has no background yet. The view holder
 * from the last bind is kept, and changeSelectedBySelectedItem, setCons and pairParam all
 * dereference it with !!, so they need a bind first. pairParam reads the two stored entries once
 * both are set.
 */
package com.solnevik.palm.ui.pair

import android.view.LayoutInflater
import android.view.ViewGroup

import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.App
import com.solnevik.palm.R
import com.solnevik.palm.beans.req.UserBody

import kotlinx.android.synthetic.main.item_pair_head.view.*

import me.drakeet.multitype.ItemViewBinder

class PairItemHeadBinder : ItemViewBinder<PairActivity.PairHeadData, ItemViewHolder>() {
    /**
     * Holds the entry last placed in the start slot, and key2 holds the end slot's entry; both
     * stay null until setCons fills them.
     */
    var key1:Cons?=null
    var key2:Cons?=null
    /**
     * Starts at 0. A value of -1 means neither slot is selected, and then setCons does nothing.
     */
    var selectedItem=0  //0 private start /1 partner end
    var holder: ItemViewHolder?=null
    override fun onBindViewHolder(holder: ItemViewHolder, item: PairActivity.PairHeadData) {
        this.holder=holder
        // Stays -1 unless App.user has a name; then it holds App.user.sex.
        var sex = -1   //性别
        holder.itemView.apply {
            if (App.user.name.isNotEmpty()){
                sex = App.user.sex
            }
            // A rebind only moves the selection when one is already active. A man or a
            // user without a name picks the start slot, and a woman the end slot. Any other value
            // leaves it as is.
            if (selectedItem != -1) {
                when(sex){
                    UserBody.MAN->{
                        selectedItem=0
                        changeSelectedBySelectedItem()
                    }
                    UserBody.WOMAN->{
                        selectedItem=1
                        changeSelectedBySelectedItem()
                    }
                    -1->{
                        selectedItem=0
                        changeSelectedBySelectedItem()
                    }
                }
            }

            // The two click listeners keep the slots mutually exclusive: selecting one clears the
            // other, and tapping a selected slot again clears it and sets selectedItem to -1.
            pair_ic_start.setOnClickListener {
                pair_ic_start.isSelected=!pair_ic_start.isSelected
                if (pair_ic_start.isSelected&&pair_ic_end.isSelected){
                    pair_ic_end.isSelected=false
                }
                selectedItem = if (pair_ic_start.isSelected) 0 else -1
            }
            pair_ic_end.setOnClickListener {
                pair_ic_end.isSelected=!pair_ic_end.isSelected
                if (pair_ic_end.isSelected&&pair_ic_start.isSelected){
                    pair_ic_start.isSelected=false
                }
                selectedItem =if (pair_ic_end.isSelected)  1 else -1
            }
        }
    }

    /**
     * Pushes selectedItem onto the selected state of the two views; any value other than 0, 1 and
     * -1 changes nothing.
     */
    fun changeSelectedBySelectedItem(){
        when(selectedItem){
            0->{
                holder!!.itemView.apply {
                    pair_ic_start.isSelected=true
                    pair_ic_end.isSelected=false
                }
            }
            1->{
                holder!!.itemView.apply {
                    pair_ic_start.isSelected=false
                    pair_ic_end.isSelected=true
                }
            }
            -1->{
                holder!!.itemView.apply {
                    pair_ic_start.isSelected=false
                    pair_ic_end.isSelected=false
                }
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_pair_head, parent, false))
    }

    fun setCons(cons: Cons){
        when(selectedItem) {
            -1->{
                //不做任何操作
            }
            0->{
                holder!!.itemView.apply {
                    pair_ic_start.setImageResource(cons.resId)
                    pair_ic_start.setBackgroundResource(R.drawable.selector_pair_bg)
                    pair_text_start.text=cons.name
                }
                key1=cons
                // Worked case: with selectedItem 0 and an empty end slot, setCons(A) shows A at
                // start, stores key1 and moves to end. The next setCons(B) fills end, and since
                // start now has a background, the selection stays on end, so later picks replace
                // B.
                if (holder!!.itemView.pair_ic_end.background==null){
                    holder!!.itemView.apply {
                        pair_ic_end.isSelected=true
                        pair_ic_start.isSelected=false
                    }
                    selectedItem=1
                }
            }
            1->{

                holder!!.itemView.apply {
                    pair_ic_end.setImageResource(cons.resId)
                    pair_ic_end.setBackgroundResource(R.drawable.selector_pair_bg)
                    pair_text_end.text=cons.name
                }
                key2=cons
                if (holder!!.itemView.pair_ic_start.background==null){
                    holder!!.itemView.apply {
                        pair_ic_start.isSelected=true
                        pair_ic_end.isSelected=false
                    }
                    selectedItem=0
                }
            }
        }
    }


    /**
     * Returns null until both slots hold an entry; otherwise clears both selections and returns
     * the two enName values, start first.
     */
    fun pairParam(): MutableList<String>? {
        if (key1==null|| key2==null) return null
        selectedItem=-1
        changeSelectedBySelectedItem()
        return mutableListOf(key1!!.enName,key2!!.enName)
    }

}
