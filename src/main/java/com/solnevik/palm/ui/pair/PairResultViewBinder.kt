/*
 * Shows a PairResult as a list row: onCreateViewHolder inflates item_pair_result, and
 * onBindViewHolder reads the nested constellationMatchingData and turns each percent string into
 * an integer with removePercent. Those integers feed the total score, the star rating, four
 * progress bars and their number labels. deleteCRLFOnce is a separate text helper that binding
 * does not call.
 */
package com.solnevik.palm.ui.pair

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.palm.R
import kotlinx.android.synthetic.main.item_pair_result.view.*
import me.drakeet.multitype.ItemViewBinder
import com.solnevik.palm.beans.resp.PairResult

class PairResultViewBinder : ItemViewBinder<PairResult, PairResultViewBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_pair_result, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PairResult) {
        holder.itemView.apply {
            // The !! here and on each score field throw if the response lacks them, so every field
            // must be present.
            val pairResult = item.constellationMatchingData!!

            tv_all_score.text = "${removePercent(pairResult.zong!!)}分"
            // Stars are the total out of 100 scaled to five and rounded up: "85%" gives 85, then
            // 4.25, then 5 stars, while "60%" gives exactly 3.
            rating_bar.setStar(Math.ceil(removePercent(pairResult.zong!!) * 1.0 / 100 * 5).toFloat())

            pb_healthy.setProgress(removePercent(pairResult.aiQing!!))
            pb_love.setProgress(removePercent(pairResult.youQing!!))
            pb_property.setProgress(removePercent(pairResult.hunYin!!))
            pb_career.setProgress(removePercent(pairResult.qinQing!!))

            tv_healthyLevel.text = removePercent(pairResult.aiQing!!).toString()
            tv_loveLevel.text = removePercent(pairResult.youQing!!).toString()
            tv_propertyLevel.text = removePercent(pairResult.hunYin!!).toString()
            tv_careerLevel.text = removePercent(pairResult.qinQing!!).toString()

            tv_pair_content.text = pairResult.content
            tv_pair_advice.text = pairResult.advice
        }
    }

    /**
     * 去掉末尾的百分号并转为整数
     */
    private fun removePercent(old: String): Int {
        // Drops the last character whatever it is, so "72%" becomes 72; an empty string or a
        // non-numeric remainder throws.
        return old.substring(0, old.length - 1).toInt()
    }

    /**
     * 去除多余的回车，保证只有一个回车
     */
    @Suppress("SameParameterValue")
    fun deleteCRLFOnce(input: String?) : String? {
        if (input.isNullOrEmpty()) return null
        // The first pattern collapses a line break, any whitespace and repeats of that same break
        // into one break, so "a\n  \nb" becomes "a\nb"; the second pattern strips one leading
        // break.
        return input.replace(Regex("((\r\n)|\n)[\\s\t ]*(\\1)+"), "$1").replace(Regex("^((\r\n)|\n)"), "")
    }
}
