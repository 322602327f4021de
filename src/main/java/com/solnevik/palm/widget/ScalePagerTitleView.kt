package com.solnevik.palm.widget

import android.content.Context
import android.graphics.Typeface
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ScalePagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {

    /**
     * In sp, as the textSize setter takes them. Both default to the size at construction, so
     * selection shows no size change until these are set.
     */
    var selectedTextSize = textSize / resources.displayMetrics.scaledDensity
    var deSelectedTextSize = textSize / resources.displayMetrics.scaledDensity

    var selectedTextStyle: Typeface? = Typeface.DEFAULT
    var deSelectedTextStyle: Typeface? = Typeface.DEFAULT


    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        // Applied after super so these values win over anything the superclass sets.
        textSize = selectedTextSize
        typeface = selectedTextStyle
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        textSize = deSelectedTextSize
        typeface = deSelectedTextStyle
    }

}
