/*
 * Tests FortuneDetailActivity against the backend replacement, whose fortune data setUp replaces
 * with long texts. Each test sets App.user and preference keys, starts the screen and settles the
 * clock. It then reads the sign pager, the arrow visibility and the visible texts of the five
 * range pages, and compares them with what Rest.api returns for the same sign. The market dialog
 * is checked through ShadowDialog after the delay that follows a detail visit.
 */
package com.solnevik.palm.ui.fortune

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.JsonParser
import com.solnevik.module_common.FragmentAdapter
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.beans.FortuneItemBean
import com.solnevik.palm.beans.resp.UserBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.widget.dialog.StartMarketDialog
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.Backend

/** The fortune detail of a sign against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class FortuneJobTest {
    @Before
    fun setUp() {
        Server.url
        // texts of several lines, as the server sends them
        val more = " and the stars line up for a calm day".repeat(6)
        Backend.data.add("fortune", JsonParser().parse("""{"all":["all 1$more","all 2$more"],"love":["love 1$more","love 2$more"],
            "career":["career 1$more","career 2$more"],"finance":["money 1$more","money 2$more"],"health":["h"],"colors":["red","blue"]}"""))
        // An install time two days back, so the one-day wait before the market dialog has already
        // passed.
        Config.spUtils.put("install_app_time", TimeUtils.millis2String(System.currentTimeMillis() - 2 * 86400000L))
    }

    /**
     * Builds and resumes the screen, then settles three seconds so the fortune replies are shown.
     */
    private fun start(): FortuneDetailActivity =
        Robolectric.buildActivity(FortuneDetailActivity::class.java, Intent(App.get(), FortuneDetailActivity::class.java)).setup().get().also { Server.settle() }

    /**
     * Fetches the same fortune directly, blocking, to serve as the expected values.
     */
    private fun fortune(sign: String): FortuneItemBean = runBlocking { Rest.api.getFortunes(sign) }.data!!

    /** The shown texts of each of the five pages. */
    private fun FortuneDetailActivity.pages(): List<List<String>> {
        val root = window.decorView
        // A 4000 px tall layout lets the lists lay out far more rows, so their texts are
        // collected.
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 540, 4000)
        // Views that are not visible are skipped along with their children, so only shown text
        // counts.
        fun texts(v: View): List<String> = if (v.visibility != View.VISIBLE) emptyList()
            else if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
        // Pages follow the adapter's fragment order; requireView throws if a page has no view yet.
        return fragments().map { texts(it.requireView()) }
    }

    private fun FortuneDetailActivity.fragments() = (requireViewById<ViewPager>(R.id.vp_fortune).adapter as FragmentAdapter).fragments

    private fun FortuneDetailActivity.arrows() =
        listOf(R.id.iv_leftArrow, R.id.iv_rightArrow).map { requireViewById<View>(it).visibility == View.VISIBLE }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)         // texts measured, so they break into rows
    fun fortuneOfTheSign() {
        // With an empty-name user the sign comes from def_cons, which is shown at pager index 4
        // and fetched as leo.
        App.user = UserBean(name = "")
        Config.spUtils.put("def_cons", "狮子座")
        // Two earlier visits; opening the screen counts as the third, as asserted below.
        Config.spUtils.put("in_fortune_detail_count", 2)
        val detail = start()

        // Index 4 is neither end of the twelve signs, so both arrows show.
        assertEquals(4, detail.requireViewById<ViewPager>(R.id.vp_cons).currentItem)
        assertEquals(listOf(true, true), detail.arrows())
        assertEquals(3, Config.spUtils.getInt("in_fortune_detail_count"))
        val leo = fortune("leo")
        val pages = detail.pages()
        // Every range page shows the total as level × 20 along with the color, couple, luck and
        // beware fields.
        listOf(leo.yunshi_today, leo.yunshi_tomorrow, leo.yunshi_week, leo.yunshi_month, leo.yunshi_year).forEachIndexed { i, d ->
            assertTrue("page $i", pages[i].containsAll(listOf("${d!!.all_level * 20}", d.color, d.couple, d.luck, d.beware)))
        }
        // today in full; the other ranges are for subscribers
        assertTrue(pages[0].containsAll(listOf(leo.yunshi_today!!.all, leo.yunshi_today!!.love, leo.yunshi_today!!.finance, leo.yunshi_today!!.career)))
        assertFalse(pages[4].contains(leo.yunshi_year!!.all))
        // the preview of the year's text: its first row, then the second, faded
        val preview = detail.fragments()[4].requireView().requireViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView
        val rows = listOf(R.id.tv_first_row, R.id.tv_second_row).map { preview.requireViewById<TextView>(it).text.toString() }
        assertTrue(rows.none { it.isEmpty() })
        // Joined, the two rows equal the start of the year text, so the preview begins at its
        // first character and skips nothing between its rows.
        assertEquals(leo.yunshi_year!!.all.take(rows.sumOf { it.length }), rows.joinToString(""))

        // the third visit: the market dialog after 5 s; rating stores "never again" and opens the store
        Server.settle(6)
        val market = ShadowDialog.getLatestDialog() as StartMarketDialog
        market.requireViewById<View>(R.id.btn_startMarket).performClick()
        assertTrue(Config.spUtils.getBoolean("never_show_market_status"))
        // Rating opens the store through a market: URI for the app's package.
        assertEquals("market://details?id=${App.get().packageName}", shadowOf(detail).nextStartedActivity.dataString)
    }

    @Test
    fun arrowsStopAtBothEnds() {
        // This birthday maps to the sign at index 11, the last one, so only the left arrow shows.
        App.user = UserBean(name = "魚", birthDay = "1990-03-07")
        val detail = start()
        val cons = detail.requireViewById<ViewPager>(R.id.vp_cons)
        assertEquals(11, cons.currentItem)
        assertEquals(listOf(true, false), detail.arrows())

        // Each left tap moves one sign, and settling after each tap lets that sign's fortunes
        // load.
        repeat(11) { detail.requireViewById<View>(R.id.iv_leftArrow).performClick(); Server.settle(1) }
        assertEquals(0, cons.currentItem)
        assertEquals(listOf(false, true), detail.arrows())
        // At index 0 the shown fortune is that of aries.
        assertTrue(detail.pages()[0].contains(fortune("aries").yunshi_today!!.couple))
        // Eleven right taps without settling bring the pager back to the end, where only the left
        // arrow shows.
        repeat(11) { detail.requireViewById<View>(R.id.iv_rightArrow).performClick() }
        assertEquals(listOf(true, false), detail.arrows())
    }

    /** Made again by the system, the screen shows the fortunes; left, its pages leave the event bus. */
    @Test
    fun restoredScreenShowsFortunesAndLeavesTheEventBus() {
        App.user = UserBean(name = "")
        val screen = Robolectric.buildActivity(FortuneDetailActivity::class.java, Intent(App.get(), FortuneDetailActivity::class.java)).setup()
        Server.settle()
        // recreate builds the activity and its fragments again, as the system does, and the new
        // pages must show aries's fortune once more.
        screen.recreate(); Server.settle()
        assertTrue(screen.get().pages()[0].contains(fortune("aries").yunshi_today!!.all))

        // Fragments are captured before destroy so that afterwards none can be found still
        // registered on the default EventBus, which would keep holding them.
        val pages = screen.get().fragments()
        screen.pause().stop().destroy()
        assertTrue(pages.none { EventBus.getDefault().isRegistered(it) })
    }

    @Test
    fun marketDialogCloseStoresTimeAndWaitsADay() {
        App.user = UserBean(name = "")
        // A count of 1 makes this the second visit, so no dialog appears even after six seconds.
        Config.spUtils.put("in_fortune_detail_count", 1)
        start(); Server.settle(6)
        assertNull(ShadowDialog.getLatestDialog())

        // The third visit shows the dialog after its delay.
        start(); Server.settle(6)
        val market = ShadowDialog.getLatestDialog() as StartMarketDialog
        // Closing stores a close time and leaves never_show_market_status false.
        market.requireViewById<View>(R.id.iv_close).performClick()
        assertFalse(Config.spUtils.getBoolean("never_show_market_status"))
        assertTrue(Config.spUtils.getString("close_market_dialog_time").isNotEmpty())
        // reset clears the latest dialog, so a null after the fourth visit shows that the close
        // time holds the dialog back for a day.
        ShadowDialog.reset()
        start(); Server.settle(6)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
