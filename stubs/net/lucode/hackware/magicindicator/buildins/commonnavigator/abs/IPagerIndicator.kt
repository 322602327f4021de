// Stand-in for MagicIndicator (not served): the mark under CommonNavigator's titles; implementations
// are Views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.graphics.Rect

interface IPagerIndicator {

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

    /** Bounds of each title, in the indicator's coordinates. */
    fun onPositionDataProvide(titleBounds: List<Rect>)
}
