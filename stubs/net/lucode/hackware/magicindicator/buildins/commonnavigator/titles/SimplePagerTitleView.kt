// Stand-in for MagicIndicator's SimplePagerTitleView (not served): a centred text title in the
// selected colour when its page is selected, else in the normal colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

open class SimplePagerTitleView(context: Context) : TextView(context), IPagerTitleView {

    protected var mNormalColor = Color.argb(153, 255, 255, 255)
    protected var mSelectedColor = Color.WHITE

    init {
        gravity = Gravity.CENTER
        val padding = (10 * context.resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        // No end ellipsis is set, unlike MagicIndicator, which also sets one, so long titles are
        // cut off here.
        setSingleLine()
        setTextColor(mNormalColor)
    }

    fun setNormalColor(color: Int) {
        mNormalColor = color
    }

    fun setSelectedColor(color: Int) {
        mSelectedColor = color
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(mSelectedColor)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(mNormalColor)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float) {
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float) {
    }
}
