/*
 * Shows the user's orders as two pages in a ViewPager, with a MagicIndicator tab strip above them.
 * onCreate sets the layout and makes the status bar translucent, then calls initView. initView
 * fills mAdapter before initIndicator builds the navigator, because the navigator reads its page
 * count and titles from that adapter. ViewPagerHelper.bind moves the indicator as pages scroll,
 * and each title's click listener moves the pager, so tabs and pages stay in step both ways.
 */
package com.solnevik.palm.ui.order

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle

import com.jaeger.library.StatusBarUtil
import com.solnevik.module_common.FragmentAdapter
import com.solnevik.module_common.ext.dp2px
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.widget.ScalePagerTitleView

import kotlinx.android.synthetic.main.activity_my_order.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class MyOrderActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras, so the screen needs no
         * arguments.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MyOrderActivity::class.java))
        }
    }

    /**
     * Shared by initView, which fills it, and the navigator adapter, which reads from it, so it
     * must be filled before initIndicator runs.
     */
    private val mAdapter = FragmentAdapter(supportFragmentManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)

        StatusBarUtil.setTranslucent(this)

        initView()
    }

    private fun initView() {
        toolbar_myOrder.setTitle(getString(R.string.app_my_order))
        toolbar_myOrder.setBackClick(this)

        // The order of these calls sets the page indices: index 0 is PayFragment(true) and index 1
        // is PayFragment(false). The tab titles follow the same indices.
        mAdapter.addFragment(PayFragment(true), getString(R.string.app_had_pay))
        mAdapter.addFragment(PayFragment(false), getString(R.string.app_not_pay))
        vp_myOrder.adapter = mAdapter
        initIndicator()
    }

    private fun initIndicator() {
        val commonNavigator = CommonNavigator(this).apply {
            // With adjustMode on, the titles split the navigator's width evenly instead of
            // scrolling.
            adjustMode = true

            adapter = object : CommonNavigatorAdapter() {
                // Read from the adapter each time it is asked, so it gives 2 here.
                override fun getCount(): Int = mAdapter.count

                // Called once for each index. For example, index 1 gets the title added with
                // PayFragment(false).
                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val titleView = ScalePagerTitleView(context)
                    titleView.setNormalColor(Color.parseColor("#886FB7"))
                    titleView.setSelectedColor(Color.WHITE)
                    titleView.selectedTextSize = 18f
                    titleView.deSelectedTextSize = 14f

                    titleView.selectedTextStyle = Typeface.defaultFromStyle(Typeface.BOLD)
                    titleView.deSelectedTextStyle = Typeface.defaultFromStyle(Typeface.NORMAL)
                    titleView.text = mAdapter.getTitle(index)
                    // Each listener keeps its own index, so tapping the second title
                    // smooth-scrolls to page 1.
                    titleView.setOnClickListener { vp_myOrder.setCurrentItem(index, true) }
                    return titleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        // MODE_EXACTLY keeps the line at lineWidth (20dp) whatever the title's
                        // width is.
                        mode = LinePagerIndicator.MODE_EXACTLY
                        setColors(Color.parseColor("#9A54E6"))
                        lineWidth = context.dp2px(20f)
                        lineHeight = context.dp2px(2f)
                    }
                }

            }

        }
        // The navigator is set before binding, so the indicator already has its titles when page
        // events arrive.
        indicator_myOrder.navigator = commonNavigator
        ViewPagerHelper.bind(indicator_myOrder, vp_myOrder)
    }

}
