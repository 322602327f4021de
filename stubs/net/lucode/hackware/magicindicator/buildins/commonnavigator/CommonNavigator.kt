// Stand-in for MagicIndicator's CommonNavigator (not served): a row of titles from its adapter with
// the adapter's indicator behind them. In adjust mode the titles share the width evenly, else they
// wrap their content and scroll sideways.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context) : FrameLayout(context) {

    var isAdjustMode = false

    var adjustMode: Boolean
        get() = isAdjustMode
        @JvmName("setAdjustModeValue")
        set(value) {
            isAdjustMode = value
        }

    /**
     * Setting the adapter does not rebuild the titles here, because build runs only when
     * MagicIndicator takes this navigator. The library's navigator rebuilds when its adapter is
     * set or reports a data change.
     */
    var adapter: CommonNavigatorAdapter? = null

    private val mTitles = ArrayList<IPagerTitleView>()
    private var mIndicator: IPagerIndicator? = null
    private var mTitleLayout: LinearLayout? = null
    private var mSelected = 0

    /** Builds the titles and indicator; MagicIndicator calls it when this navigator is set. */
    internal fun build() {
        removeAllViews()
        mTitles.clear()
        val adapter = adapter ?: return
        val count = adapter.getCount()
        val container = FrameLayout(context)
        mIndicator = adapter.getIndicator(context)
        (mIndicator as? View)?.let { container.addView(it, LayoutParams(MATCH_PARENT, MATCH_PARENT)) }
        val titleLayout = LinearLayout(context)
        for (i in 0 until count) {
            val title = adapter.getTitleView(context, i)
            mTitles.add(title)
            val params = if (isAdjustMode) LinearLayout.LayoutParams(0, MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
            titleLayout.addView(title as View, params)
        }
        container.addView(titleLayout, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        mTitleLayout = titleLayout
        if (isAdjustMode) {
            addView(container, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        } else {
            val scroll = HorizontalScrollView(context)
            scroll.isHorizontalScrollBarEnabled = false
            scroll.addView(container, LayoutParams(WRAP_CONTENT, MATCH_PARENT))
            addView(scroll, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        onPageSelected(mSelected.coerceAtMost(count - 1).coerceAtLeast(0))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val titleLayout = mTitleLayout ?: return
        val bounds = (0 until titleLayout.childCount).map {
            val v = titleLayout.getChildAt(it)
            Rect(v.left, v.top, v.right, v.bottom)
        }
        mIndicator?.onPositionDataProvide(bounds)
    }

    /**
     * Nothing scrolls the title row toward the selected title in non-adjust mode, unlike the
     * library's navigator, which scrolls it as the pager moves.
     */
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        val count = mTitles.size
        if (positionOffset == 0f) {
            onPageSelected(mSelected)
        } else if (position + 1 < count) {
            mTitles[position].onLeave(position, count, positionOffset)
            mTitles[position + 1].onEnter(position + 1, count, positionOffset)
        }
    }

    fun onPageSelected(position: Int) {
        mSelected = position
        mTitles.forEachIndexed { i, title ->
            if (i == position) title.onSelected(i, mTitles.size) else title.onDeselected(i, mTitles.size)
        }
    }
}
