// Stand-in for MagicIndicator's ColorTransitionPagerTitleView (not served): a SimplePagerTitleView
// whose colour blends between normal and selected while the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import androidx.core.graphics.ColorUtils

open class ColorTransitionPagerTitleView(context: Context) : SimplePagerTitleView(context) {

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float) {
        setTextColor(ColorUtils.blendARGB(mSelectedColor, mNormalColor, leavePercent))
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float) {
        setTextColor(ColorUtils.blendARGB(mNormalColor, mSelectedColor, enterPercent))
    }
}
