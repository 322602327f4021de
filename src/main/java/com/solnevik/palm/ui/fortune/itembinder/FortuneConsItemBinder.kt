/*
 * Binds a ConsBean into an item_fortune_cons row: name and date text plus an animated image that
 * starts when the row is bound and stops when the row is destroyed.
 */
package com.solnevik.palm.ui.fortune.itembinder

import android.graphics.drawable.AnimationDrawable
import android.view.View
import com.solnevik.palm.R
import com.solnevik.palm.beans.ConsBean
import kotlinx.android.synthetic.main.item_fortune_cons.view.*
import me.simple.multitype.ItemViewBinder

class FortuneConsItemBinder() : ItemViewBinder<ConsBean>() {

    override fun convertItem(view: View, position: Int, item: ConsBean) {
        view.apply {
            tv_cons.text = item.name
            tv_consTime.text = item.dateDesc
            // The resource must be an animation-list drawable, or the casts here and in
            // destroyItem throw ClassCastException.
            iv_gifCons.setImageResource(item.gifResId)
            (iv_gifCons.drawable as AnimationDrawable).start()
        }
    }

    override fun destroyItem(itemView: View, position: Int, item: Any?) {
        itemView.apply {
            (iv_gifCons.drawable as AnimationDrawable).stop()
        }
    }

    override fun getLayoutId(): Int = R.layout.item_fortune_cons

}
