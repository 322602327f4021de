/*
 * Fills the top fortune card from a FortuneItemBean using one of two layouts, and onBindViewHolder
 * sends each bind to binInLand or binOutSide to match. Both paths start a linear rotation from
 * anim_main_xing_pan on the chart image and show scores as the item's levels times 20. Their
 * clickable areas all call onItemClick. The oversea path plays an intro gif once per view and uses
 * the view's tag to remember that. The inland path takes the sign, name and birthday from
 * App.user, or from the stored "def_cons" value when the user has no name. Both paths dereference
 * item.yunshi_today with !!, so a null there throws during binding.
 */
package com.solnevik.palm.ui.main.itembinder

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.beans.FortuneItemBean
import com.solnevik.palm.utils.ConsUtils
import com.solnevik.palm.ui.main.PickConsPopupWindow
import com.solnevik.palm.utils.TrackUtils

import kotlinx.android.synthetic.main.item_main_top_inland.view.*
import kotlinx.android.synthetic.main.item_main_top_oversea.view.bg_score
import kotlinx.android.synthetic.main.item_main_top_oversea.view.gifView_first
import kotlinx.android.synthetic.main.item_main_top_oversea.view.gifView_second
import kotlinx.android.synthetic.main.item_main_top_oversea.view.iv_show_today_fortune
import kotlinx.android.synthetic.main.item_main_top_oversea.view.iv_xingpan_oversea
import kotlinx.android.synthetic.main.item_main_top_oversea.view.qiu

import me.drakeet.multitype.ItemViewBinder

import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * Binds the top fortune card. The layout, and so which synthetic views exist, depends on
 * Config.isInLand(), which is read both when the holder is created and when it is bound.
 */
class EverydayFortuneItemBinder(
    var onItemClick: () -> Unit
) : ItemViewBinder<FortuneItemBean, ItemViewHolder>() {

    constructor(onItemClick: () -> Unit, onChangeConsClick: () -> Unit) : this(onItemClick)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        // The branch taken here must match the one taken in onBindViewHolder, because each bind
        // path reads synthetic views that exist only in its own layout.
        val root: View = if (Config.isInLand()) {
            inflater.inflate(R.layout.item_main_top_inland, parent, false)
        } else {
            inflater.inflate(R.layout.item_main_top_oversea, parent, false)
        }
        return ItemViewHolder(root)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: FortuneItemBean) {
        if(Config.isInLand()){
            binInLand(holder,item)
        }else{
            binOutSide(holder,item)
        }
    }

    /**
     * 海外解析
     */
    private fun binOutSide(holder: ItemViewHolder, item: FortuneItemBean){
        holder.itemView.apply {
            iv_xingpan_oversea.setOnClickListener {
                onItemClick.invoke()
            }
            // The score is all_level times 20 plus a one-character suffix, so all_level 4 gives
            // "80" followed by that character.
            val allScoreString = "${item.yunshi_today!!.all_level * 20}分"
            val builder = SpannableStringBuilder(allScoreString)
            // The span covers only the last character, from length-1 to length, so only the suffix
            // is drawn at 12dp and the digits keep the view's own size.
            builder.setSpan(AbsoluteSizeSpan(UIUtil.dip2px(App.get(),12.0)),allScoreString.length-1,allScoreString.length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            tv_all_score.text = builder
            tv_all_score.setShadowLayer(3F, 3F, 3F, Color.parseColor("#854E0B7E"))

            val animation = AnimationUtils.loadAnimation(App.get(),R.anim.anim_main_xing_pan)
            animation.interpolator = LinearInterpolator()
            // the tag marks that the intro gif has already been played once
            if (iv_xingpan_oversea.tag == null){
                gifView_first.setImageResource(R.drawable.gif_fortune_first)
                // After 1300 ms this hides the first gif, switches to the second, shows the score
                // views, sets the tag and only then starts the rotation.
                gifView_first.postDelayed(object :Runnable{
                    override fun run() {
                        gifView_first.visibility = View.GONE
                        gifView_second.setImageResource(R.drawable.gif_fortune_second)
                        bg_score.visibility = View.VISIBLE
                        iv_show_today_fortune.visibility = View.VISIBLE
                        iv_xingpan_oversea.visibility = View.VISIBLE
                        tv_all_score.visibility = View.VISIBLE
                        qiu.visibility = View.VISIBLE
                        iv_xingpan_oversea.tag = ""
                        iv_xingpan_oversea.startAnimation(animation)
                    }

                },1300)
            }else{
                iv_xingpan_oversea.startAnimation(animation)
            }
        }
    }

    /**
     * 国内解析
     */
    private fun binInLand(holder: ItemViewHolder,item: FortuneItemBean){
        holder.itemView.apply {
            //星盘旋转
            val animation = AnimationUtils.loadAnimation(App.get(),R.anim.anim_main_xing_pan)
            animation.interpolator = LinearInterpolator()
            iv_xingpan.startAnimation(animation)
            //星座
            val defConsName = if (App.user.name.isEmpty()) Config.spUtils.getString("def_cons") else ConsUtils.getConsNameByDate(App.user.birthDay)
            val consBean = ConsUtils.getConsBean(defConsName)
            // The cast on the next line requires gifResId to be a frame-animation drawable; any
            // other drawable type throws ClassCastException.
            iv_xingzuo.setImageResource(consBean!!.gifResId)
            (iv_xingzuo.drawable as AnimationDrawable).start()
            //名字
            tv_name.text = if (App.user.name.isEmpty()) Config.spUtils.getString("def_cons") else App.user.name
            //生日
            tv_birthday.text = if (App.user.name.isEmpty()) ConsUtils.getConsDateByName(Config.spUtils.getString("def_cons")) else App.user.birthDay
            // The change-sign button is shown only when there is no user name, which is the same
            // condition that selects the stored-sign values above.
            change_cons.visibility = if (App.user.name.isEmpty()) View.VISIBLE else View.GONE
            //切换星座
            change_cons.setOnClickListener {
                TrackUtils.onEvent("change.CK")
                // The popup receives the name currently displayed, which is the stored sign when
                // the button is visible.
                PickConsPopupWindow(tv_name.text.toString() ,change_cons.context).show()
            }
            //设置所有数据
            val allLevel = item.yunshi_today!!.all_level
            //总星级
            tv_all_score.text = "${percentile(allLevel)}分"
            // A single-value ofFloat animates from 0 to allLevel, so level 4 moves the rating bar
            // from 0 to 4 stars over 1000 ms.
            val starAnimator = ValueAnimator.ofFloat(allLevel.toFloat())
            starAnimator.addUpdateListener { animation ->
                rating_bar.setStar(animation.animatedValue as Float)
            }
            starAnimator.duration = 1000
            starAnimator.start()
            //各个星级
            pb_healthy.progress =item.yunshi_today!!.health_level.toInt() * 20
            pb_love.progress =item.yunshi_today!!.love_level * 20
            pb_property.progress = item.yunshi_today!!.finance_level * 20
            pb_career.progress = item.yunshi_today!!.career_level * 20
            tv_healthyLevel.text = (item.yunshi_today!!.health_level.toInt() * 20).toString()
            tv_loveLevel.text = (item.yunshi_today!!.love_level * 20).toString()
            tv_propertyLevel.text = (item.yunshi_today!!.finance_level * 20).toString()
            tv_careerLevel.text = (item.yunshi_today!!.career_level * 20).toString()

            // Both score backgrounds route to the same callback as the oversea chart image.
            bg_fortune_score.setOnClickListener {
                onItemClick.invoke()
            }
            bg_class_score.setOnClickListener {
                onItemClick.invoke()
            }
        }
    }

    /**
     * Converts a level to the displayed score, for example 4 becomes 80.
     */
    private fun percentile(level:Int):Int{
        return level*20
    }

}
