/*
 * Binds a FortuneDetailBean into a row with a coloured score, a progress bar and description text.
 * When the row counts as unlocked, the description is shown whole as HTML. Otherwise two preview
 * views show the first line plainly and the next line with a fading gradient, plus a button that
 * calls onShowCompleteClick. The split comes from laying the text out with StaticLayout at screen
 * width minus 20dp and reading its line starts.
 */
package com.solnevik.palm.ui.fortune.itembinder

import android.graphics.Color
import android.text.Html
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.binaryfork.spanny.Spanny
import com.blankj.utilcode.util.ScreenUtils
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.beans.FortuneDetailBean
import com.solnevik.palm.widget.LinearGradientFontSpan
import kotlinx.android.synthetic.main.item_fortune_detail.view.*
import me.drakeet.multitype.ItemViewBinder
import net.lucode.hackware.magicindicator.buildins.UIUtil

class FortuneDetailItemBinder(val title: String, var onShowCompleteClick: () -> Unit) : ItemViewBinder<FortuneDetailBean, ItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_fortune_detail, parent, false))
    }

    override fun onBindViewHolder(itemViewHolder: ItemViewHolder, bean: FortuneDetailBean) {
        // today's fortune is always shown in full; other days require a subscription
        val isSubscribe: Boolean = if (Config.isInLand() || title == App.get().resources.getString(R.string.app_today)) {
            true
        } else {
            // Throws if the user's subscription flag is still null.
            App.user.isSubscription!!
        }

        itemViewHolder.itemView.apply {

            // Shadows the title property inside this block. The label is the bean title, then " :
            // ", then the level times 20 followed by 分 (level 4 gives 80分), with only the score
            // coloured.
            val title = Spanny().append(bean.title)
                .append(" : ")
                .append("${bean.level * 20}分", ForegroundColorSpan(bean.textColor))
            tv_fortunePercent.text = title

            pb_percent.setProgress(bean.level * 20)
            pb_percent.setColor(bean.progressColor)
            val desc = tv_desc.getComplexText(bean.desc)

            if (isSubscribe) {
                tv_desc.visibility = View.VISIBLE
                tv_second_row.visibility = View.GONE
                tv_first_row.visibility = View.GONE
                tv_show.visibility = View.GONE
                tv_desc.text = Html.fromHtml(desc)

            } else {
                tv_desc.visibility = View.GONE
                tv_second_row.visibility = View.VISIBLE
                tv_first_row.visibility = View.VISIBLE
                tv_show.visibility = View.VISIBLE

                // This is set on every bind. The callback property is read at tap time, so
                // replacing onShowCompleteClick also affects rows that are already bound.
                tv_show.setOnClickListener { onShowCompleteClick.invoke() }

                gradient(this, desc)
            }
        }
    }


    // shows the first line as is and the second line fading out as a preview
    private fun gradient(itemView: View, convertText: String) {
        val descView = itemView.tv_desc

        val paint = descView.paint

        // The layout is built only to read line starts and is never drawn. The split follows the
        // view's own wrapping only as far as this width and spacing agree with tv_desc.
        val staticLayout = StaticLayout(
            convertText, paint, ScreenUtils.getScreenWidth() - UIUtil.dip2px(App.get(), 20.0),
            Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false
        )

        // With line starts 0, 30 and 62, the first row is chars 0 to 29 and the faded second row
        // chars 30 to 61. A single-line text starts the second row at 0.
        val firstRowStart = if (staticLayout.lineCount > 1) staticLayout.getLineStart(1) else 0
        // With exactly two lines, the faded row runs to the end of the text; anything after the
        // second line is dropped from the preview.
        val secondRowStart =
            if (staticLayout.lineCount > 2) staticLayout.getLineStart(2) else convertText.length
        itemView.tv_first_row.text = convertText.substring(0, firstRowStart)
        itemView.tv_second_row.text =
            getGradientSpan(convertText.substring(firstRowStart, secondRowStart))
    }

    /**
     * The span covers the whole string. Its two colours differ only in alpha, so the text fades
     * toward transparent.
     */
    private fun getGradientSpan(string: String): CharSequence {
        val spannable = SpannableStringBuilder(string)
        spannable.setSpan(
            LinearGradientFontSpan(
                Color.parseColor("#FF7D62B4"),
                Color.parseColor("#037D62B4")
            ), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

}
