/*
 * Binds one article entry in a MultiType list. The title, view count and cover image go into
 * item_main_cons_article, and a tap reports the row's position and data through onItemClick.
 */
package com.solnevik.palm.ui.main.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.solnevik.module_common.ItemViewHolder
import com.solnevik.module_common.ext.loadUrl
import com.solnevik.palm.R
import com.solnevik.palm.beans.ConsArticleItemBean
import com.solnevik.palm.widget.ComplexTextView

import me.drakeet.multitype.ItemViewBinder

class ConsArticleItemBinder(var onItemClick:(position: Int,bean: ConsArticleItemBean.Data) ->Unit) : ItemViewBinder<ConsArticleItemBean.Data, ItemViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_main_cons_article, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: ConsArticleItemBean.Data) {
        holder.itemView.setOnClickListener {
            // adapterPosition is read when the tap happens, not at bind time, so it follows any
            // later inserts or removals in the adapter.
            onItemClick.invoke(holder.adapterPosition,item)
        }
        holder.itemView.apply {

            findViewById<ComplexTextView>(R.id.tv_articleTitle).setComplexText( item.title)
            // num is shown as it is, followed by a fixed suffix, with no formatting of large
            // counts.
            findViewById<ComplexTextView>(R.id.tv_browserCount).setComplexText("${item.num}人浏览")

            findViewById<ImageView>(R.id.iv_articleCover).loadUrl(item.picture)
        }
    }

}
