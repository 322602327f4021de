/*
 * Binds a fortune header bean to the item_fortune_header row of a MultiType list.
 * onCreateViewHolder inflates the row without attaching it to the parent. onBindViewHolder fills
 * four score texts and four progress bars from the level fields, then shows or hides each optional
 * detail row through setText.
 */
package com.solnevik.palm.ui.fortune.itembinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.FortuneHeaderItemBean
import kotlinx.android.synthetic.main.item_fortune_header.view.*
import me.drakeet.multitype.ItemViewBinder

class FortuneHeaderItemBinder : ItemViewBinder<FortuneHeaderItemBean, ItemViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_fortune_header, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: FortuneHeaderItemBean) {
        with(holder.itemView) {
            // 各项指数
            tv_allLevel.text = "${item.all_level * 20}"
            tv_loveLevel.text = "${item.love_level * 20}"
            tv_moneyLevel.text = "${item.money_level * 20}"
            tv_careerLevel.text = "${item.career_level * 20}"
            // 进度
            pb_all.progress = item.all_level * 20
            pb_love.progress = item.love_level * 20
            pb_money.progress = item.money_level * 20
            pb_career.progress = item.career_level * 20
            // 谈判运势
            setText(vg_negotiate, tv_negotiatePercent, item.busi_index)
            // 幸运颜色
            setText(vg_luckyColor, tv_luckyColor, item.lucky_color)
            // 幸运数字
            setText(vg_luckyNum, tv_luckyNumber, item.lucky_num)
            // 宜交配对
            setText(vg_sp_xz, tv_cons, item.couple)
            // 幸运星座
            setText(vg_luck_xz, tv_luckCons, item.luck)
            // 需要当心
            setText(vg_beware_xz, tv_bewareCons, item.beware)
            // 附加信息全部为空时隐藏整块
            vg_consExtra.visibility =
                if (item.busi_index.isNullOrEmpty() && item.lucky_color.isNullOrEmpty() && item.lucky_num.isNullOrEmpty() && item.couple.isNullOrEmpty())
                    // The whole extra block is gone only when the negotiation, colour, number and
                    // pairing values are all null or empty; the lucky and beware rows are not part
                    // of this test.
                    View.GONE
                else View.VISIBLE
        }
    }

    /**
     * Hides the row's parent for null or empty text; otherwise shows it and sets the trimmed text,
     * so " 7 " displays as "7".
     */
    private fun setText(parent: View, tv: TextView, text: String?) {
        if (text.isNullOrEmpty()) {
            parent.visibility = View.GONE
        } else {
            parent.visibility = View.VISIBLE
            tv.text = text.trim()
        }
    }
}
