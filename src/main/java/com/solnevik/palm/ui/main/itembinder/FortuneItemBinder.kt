/*
 * Binds one FortuneItemBean.Data row: it sets percentage texts through item.getPercent, fills
 * three progress bars with levels times 20, and starts an endless spin on iv_anim. A row click
 * reports the holder's adapter position and the item to onItemClick.
 */
package com.solnevik.palm.ui.main.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView

import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.R
import com.solnevik.palm.beans.FortuneItemBean

import kotlinx.android.synthetic.main.item_main_fortune.view.*

import me.drakeet.multitype.ItemViewBinder

class FortuneItemBinder(
    var onItemClick: (position: Int, item: FortuneItemBean.Data) -> Unit
) : ItemViewBinder<FortuneItemBean.Data, ItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        val root = inflater.inflate(R.layout.item_main_fortune, parent, false)
        return ItemViewHolder(root)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: FortuneItemBean.Data) {
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row is bound, so it
            // reflects later moves. It can be RecyclerView.NO_POSITION (-1) if the row is no
            // longer in the adapter.
            onItemClick.invoke(holder.adapterPosition, item)
        }
        holder.itemView.apply {
            tv_allFortune.text = item.getPercent(item.all_level)
            tv_lovePercent.text = item.getPercent(item.love_level)
            tv_financePercent.text = item.getPercent(item.finance_level)
            tv_careerPercent.text = item.getPercent(item.career_level)
            // Each level is multiplied by 20, so love_level 3 sets the bar to 60.
            pb_love.progress = item.love_level * 20
            pb_finance.progress = item.finance_level * 20
            pb_career.progress = item.career_level * 20
            startAnim(iv_anim)
        }
    }

    private fun startAnim(ivAnim: ImageView) {
        // Rotates a full turn about the view's own centre, at pivot 0.5, 0.5 relative to itself.
        val rotateAnimation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        // Repeats forever at 2000 ms per turn. Each bind calls startAnimation again, which
        // replaces any spin already running on that view.
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.duration = 2000
        ivAnim.startAnimation(rotateAnimation)
    }
}
