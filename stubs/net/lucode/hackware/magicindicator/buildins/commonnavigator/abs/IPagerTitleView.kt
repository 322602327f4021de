// Stand-in for MagicIndicator (not served): a title of CommonNavigator; implementations are Views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

interface IPagerTitleView {

    fun onSelected(index: Int, totalCount: Int)

    fun onDeselected(index: Int, totalCount: Int)

    /** The pager moves away from this title's page; [leavePercent] goes from 0 to 1. */
    fun onLeave(index: Int, totalCount: Int, leavePercent: Float)

    /** The pager moves towards this title's page; [enterPercent] goes from 0 to 1. */
    fun onEnter(index: Int, totalCount: Int, enterPercent: Float)
}
