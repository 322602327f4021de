/*
 * Binds a result item whose content holds four newline-separated sections. The first and third
 * sections go into title text views, the second into the mixed text view and the fourth into a
 * description. The title and side images are set from resource ids on the item.
 */
package com.solnevik.palm.ui.result.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.PaymentItemBean
import com.solnevik.palm.utils.log_d
import kotlinx.android.synthetic.main.item_result_have_title.view.*
import me.drakeet.multitype.ItemViewBinder

class ResultHaveTileItemBinder : ItemViewBinder<PaymentItemBean, ItemViewHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ItemViewHolder {
        val view = inflater.inflate(R.layout.item_result_have_title, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: PaymentItemBean) {
        holder.itemView.apply {
            iv_title.setImageResource(item.tileImage)
            iv_rightImage.setImageResource(item.rightImage)
            // Content with fewer than three line breaks splits into fewer than four parts, and
            // indexing past the end throws; any parts after the fourth are not shown.
            val contentSplitList = item.content.split("\n")
            log_d(contentSplitList.toString())
            //第一段文案数据处理
            tv_title1.text = contentSplitList[0]
            //第二段文案数据处理
            mixtureTextView.setText(contentSplitList[1])
            //第三段文案数据处理
            tv_title2.text = contentSplitList[2]
            //第四段文案数据处理
            tv_desc2.text = contentSplitList[3]
        }
    }

}
