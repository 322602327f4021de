/*
 * Shows one zodiac sign's fortune for five time ranges, with a pager of signs above a pager of
 * periods. onCreate builds both pagers, picks the starting sign, fetches its fortunes through
 * Rest.api and gives each period's data to the matching FortuneFragment by page index. Choosing
 * another sign page fetches again and updates the arrow buttons. Each visit raises a counter in
 * shared preferences. A five-second timer may open a market dialog, and onDestroy cancels it.
 */
package com.solnevik.palm.ui.fortune

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.jaeger.library.StatusBarUtil
import com.solnevik.module_common.FragmentAdapter
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.ConsBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.fortune.itembinder.FortuneConsItemBinder
import com.solnevik.palm.utils.ConsUtils
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.dialog.StartMarketDialog
import kotlinx.android.synthetic.main.activity_fortune_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import me.simple.multitype.Items
import me.simple.multitype.MultiTypePagerAdapter
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class FortuneDetailActivity : BaseActivity() {

    /**
     * Kept so onDestroy can cancel it; without that, onFinish could open the dialog after the
     * screen is gone.
     */
    private var showMarketDialogTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_detail)
        StatusBarUtil.setTranslucent(this)
        initView()
        setListener()
        // Must follow initView: getData reads the lateinit mFragmentAdapter, and setting
        // vp_cons.currentItem needs its adapter already attached.
        calcCons()
        addInCount()
        initTimer()
    }

    // Offers the market rating dialog after five seconds on this screen
    private fun initTimer() {
        // Runs 5 * 1000L = 5000 ms with a 1000 ms tick interval; onTick is empty, so only onFinish
        // has any effect.
        showMarketDialogTimer = object : CountDownTimer(5 * 1000L,1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                showMarketDialog()
            }
        }.start()

    }
    /**
     * Adds one to the stored visit count each time the screen is created; with a stored 3, it
     * writes 4, and it starts from 0 when the key is absent.
     */
    private fun addInCount(){
        val inCount = Config.spUtils.getInt("in_fortune_detail_count", 0)
        Config.spUtils.put("in_fortune_detail_count", inCount + 1)
    }

    /**
     * Assigned in initView and later read by the indicator adapter and by getData on the main
     * thread.
     */
    private lateinit var mFragmentAdapter: FragmentAdapter
    private fun initView() {
        initConsView()
        // The order of these addFragment calls sets indexes 0 to 4, which getData maps to today,
        // tomorrow, week, month and year; reordering them means changing the when branches to
        // match.
        mFragmentAdapter = FragmentAdapter(supportFragmentManager).apply {
            addFragment(FortuneFragment(getString(R.string.app_today)), getString(R.string.app_today))
            addFragment(FortuneFragment(getString(R.string.app_tomorrow)), getString(R.string.app_tomorrow))
            addFragment(FortuneFragment(getString(R.string.app_this_week)), getString(R.string.app_this_week))
            addFragment(FortuneFragment(getString(R.string.app_this_month)), getString(R.string.app_this_month))
            addFragment(FortuneFragment(getString(R.string.app_this_year)), getString(R.string.app_this_year))
        }
        // With five pages, a limit of 5 keeps every period fragment alive instead of letting
        // swipes destroy distant ones.
        vp_fortune.offscreenPageLimit = 5
        vp_fortune.adapter = mFragmentAdapter
        vp_fortune.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        initTimeIndicator()
    }

    private fun setListener() {
        iv_back.setOnClickListener { finish() }
        // The sign pager moves one page at a time; onPageSelected hides the arrow that would go
        // past either end.
        iv_leftArrow.setOnClickListener {
            vp_cons.setCurrentItem(vp_cons.currentItem - 1, true)
        }
        iv_rightArrow.setOnClickListener {
            vp_cons.setCurrentItem(vp_cons.currentItem + 1, true)
        }
    }

    private fun initTimeIndicator() {
        val mIndicator = CommonNavigator(this)
        // Adjust mode spreads the tab titles evenly across the indicator width.
        mIndicator.isAdjustMode = true
        mIndicator.adapter = object : CommonNavigatorAdapter() {
            // Count and titles come from the adapter that feeds vp_fortune, so the tabs always
            // line up with the pages.
            override fun getCount(): Int = mFragmentAdapter.count

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return SimplePagerTitleView(context).apply {
                    text = mFragmentAdapter.getPageTitle(index)
                    setOnClickListener { vp_fortune.setCurrentItem(index, true) }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context)
            }
        }

        indicator_time.navigator = mIndicator
        // Ties indicator scrolling and selection to vp_fortune page changes.
        ViewPagerHelper.bind(indicator_time, vp_fortune)


    }

    private fun initConsView() {
        val itemAdapter: MultiTypePagerAdapter
        val items = Items()
        itemAdapter = MultiTypePagerAdapter(items)
        itemAdapter.run {
            register(ConsBean::class.java, FortuneConsItemBinder())
        }
        // The list is filled before the adapter is set on vp_cons, so the pager's first layout
        // already has every sign.
        items.addAll(ConsUtils.getConsBeanList())
        vp_cons.adapter = itemAdapter
        vp_cons.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Runs for swipes and arrow taps, reloading fortunes for the newly selected sign.
            override fun onPageSelected(position: Int) {
                // The cast holds because the only items added are ConsBean entries.
                val bean = items[position] as ConsBean
                getData(bean.enName)

                // With n pages, position 0 hides the left arrow and position n - 1 hides the right
                // one; any page in between shows both.
                if (position == 0) {
                    iv_leftArrow.visibility = View.GONE
                    iv_rightArrow.visibility = View.VISIBLE
                } else if (position == itemAdapter.count - 1) {
                    iv_leftArrow.visibility = View.VISIBLE
                    iv_rightArrow.visibility = View.GONE
                } else {
                    iv_leftArrow.visibility = View.VISIBLE
                    iv_rightArrow.visibility = View.VISIBLE
                }

                // The event name carries the sign's display name inside square brackets.
                TrackUtils.onEvent("horoscopechange,[${bean.name}].CK")
            }

        })
        indicator_cons.bindViewPager(vp_cons)
    }


    private fun calcCons() {
        // A non-empty user name selects the sign from the birth date; otherwise the sign comes
        // from the saved "def_cons" preference.
        val consName = if (App.user.name.isNotEmpty()) {
            ConsUtils.getConsNameByDate(App.user.birthDay)
        } else {
            Config.spUtils.getString("def_cons")
        }
        // When no bean matches the name, fortunes load for "aries" and the sign pager stays on its
        // first page.
        val consBean = ConsUtils.getConsBean(consName)
        consBean?.let {
            getData(it.enName)
            // Looks up the position in the same list that fills vp_cons, so the pager opens on the
            // chosen sign.
            val index = ConsUtils.getConsBeanList().indexOf(it)
            vp_cons.currentItem = index
        } ?: kotlin.run {
            getData("aries")
        }
    }

    private fun getData(consName: String) {
        // Runs in GlobalScope, which the activity's lifecycle does not cancel.
        GlobalScope.launchSafe {
            val tRestBean = Rest.api.getFortunes(consName)
            // Failed or empty responses return without touching the fragments, so they keep
            // whatever they showed before.
            if (tRestBean.defeated() || tRestBean.isEmpty()) {
                return@launchSafe
            } else {
                val bean = tRestBean.data!!
                // Fragment updates run on the main thread, not on the coroutine's background
                // dispatcher.
                withContext(Dispatchers.Main) {
                    mFragmentAdapter.fragments.forEachIndexed { index, fragment ->
                        (fragment as FortuneFragment).let {
                            // The page index picks the matching period field; for example, index
                            // 2, the week page, gets yunshi_week.
                            when (index) {
                                0 -> {
                                    it.setData(bean.yunshi_today)
                                }
                                1 -> {
                                    it.setData(bean.yunshi_tomorrow)
                                }
                                2 -> {
                                    it.setData(bean.yunshi_week)
                                }
                                3 -> {
                                    it.setData(bean.yunshi_month)
                                }
                                4 -> {
                                    it.setData(bean.yunshi_year)
                                }
                            }
                        }

                    }
                }
            }
        }
    }
    private var startMarketDialog: StartMarketDialog? = null
    private fun showMarketDialog() {
        // The Config gate is checked on each call, so the dialog stays hidden whenever it returns
        // false.
        if (!Config.canShowMarketDialog()) {
            return
        }
        // Created once and reused; the isShowing check stops the same dialog from being shown
        // twice.
        if (startMarketDialog == null) {
            startMarketDialog = StartMarketDialog(this)
        }
        startMarketDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling here stops onFinish from firing after destruction if the screen closes within
        // five seconds.
        showMarketDialogTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Passes no extras; calcCons picks the sign from the user data or the saved preference.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, FortuneDetailActivity::class.java))
        }
    }
}
