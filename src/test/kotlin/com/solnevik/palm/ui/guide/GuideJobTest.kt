/*
 * Walks GuideActivity's five pages: name, a man or woman choice, birthday wheels, birth-time
 * wheels and city search. Each test reaches the guide as the app does, through the splash's
 * routing on a new device. Helpers find views inside the pager's fragments, click and then settle
 * the clock, answer the privacy dialog, and turn picker wheels by a number of rows. The tests
 * check the finished user on the server, refused input, back navigation, wheel snapping, day
 * clamping, closing mid-search and each page's lazy loading.
 */
package com.solnevik.palm.ui.guide

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.solnevik.module_common.FragmentAdapter
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.net.Rest
import com.solnevik.palm.ui.launchApp
import com.solnevik.palm.ui.main.MainActivity
import com.solnevik.palm.ui.target
import com.solnevik.palm.ui.toastText
import com.solnevik.palm.utils.ConsUtils
import com.solnevik.palm.widget.birth.BirthDayPickerView
import com.solnevik.palm.widget.birth.BirthTimePickerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The guide pages from the splash's routing to the user on the server and MainActivity. */
@RunWith(RobolectricTestRunner::class)
class GuideJobTest {
    /**
     * Set in openGuide; guide and pager are getters, so each use reads the current activity and
     * view.
     */
    private lateinit var screen: ActivityController<GuideActivity>
    private val guide get() = screen.get()
    private val pager get() = guide.requireViewById<ViewPager>(R.id.vp_guide)

    @Before
    fun openGuide() {
        Server.url
        val splash = launchApp()
        Server.settle(2)
        // The guide is started with the very intent the splash produced, as the system would start
        // it.
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, intent.target())
        screen = Robolectric.buildActivity(GuideActivity::class.java, intent).setup()
        // One second for the first page to show.
        Server.settle(1)
    }

    /**
     * Looks up a page by its index in the adapter's fragment list; requireView throws if that
     * page's view is not made yet.
     */
    private fun page(i: Int) = (pager.adapter as FragmentAdapter).fragments[i].requireView()

    private fun click(page: Int, id: Int) {
        page(page).requireViewById<View>(id).performClick()
        Server.settle(1)
    }

    /**
     * Clicks a button in the newest dialog, which is the privacy dialog the guide shows on
     * opening.
     */
    private fun privacy(button: Int) = ShadowDialog.getLatestDialog().requireViewById<View>(button).performClick()

    /** Turns a wheel by [items] rows (fractions stop between rows) and lets it come to rest. */
    private fun turn(page: Int, wheel: Int, items: Float) {
        val rv = page(page).requireViewById<RecyclerView>(wheel)
        // The distance is items times the first child's height, which assumes that all rows are
        // equally tall; a negative value scrolls towards earlier rows.
        rv.smoothScrollBy(0, (items * rv.getChildAt(0).height).toInt())
        // Two seconds for the smooth scroll and the snap to finish.
        Server.settle(2)
    }

    /**
     * The resource of the sign's animation, compared with the guide's mGifResId.
     */
    private fun gif(name: String) = ConsUtils.getConsBean(name)!!.gifResId

    @Test
    fun madeUpUserGoesThroughAllPagesToTheServerAndMain() {
        privacy(R.id.btn_agree)
        // Agreeing stores the privacy flag at once.
        assertTrue(Config.spUtils.getBoolean(Config.isClickAgreePrivacy))
        val name = "Ada ${System.nanoTime() % 100000}"
        page(0).requireViewById<EditText>(R.id.et_enter_name).setText(name)
        click(0, R.id.btn_next_step)
        // Choosing the man icon moves straight on to the birthday page.
        click(1, R.id.iv_guide_man)
        assertEquals(2, pager.currentItem)
        turn(2, R.id.rv_month, -5f)                     // June -> January: 1991-01-15, Capricorn
        assertEquals(gif("摩羯座"), guide.mGifResId)
        click(2, R.id.btn_choice_birthday_next_step)
        // Skipping the birth time moves on to the city page; the time is then stored as 12:00, as
        // checked below.
        click(3, R.id.tv_dont_know_birth_time)
        assertEquals(4, pager.currentItem)

        // Typing starts a search, and the settle lets the city list arrive.
        page(4).requireViewById<EditText>(R.id.et_enter_city).setText("Lon")
        Server.settle(1)
        click(4, R.id.btn_next_step)                     // typed, not picked
        assertEquals(App.get().getString(R.string.app_not_enter_city), toastText())
        assertNull(shadowOf(guide).nextStartedActivity)
        val list = page(4).requireViewById<RecyclerView>(R.id.choice_city_view)
        list.visibility = View.VISIBLE                   // what the soft keyboard's opening does
        Server.settle(1)
        // Picking the first result fills the field with the full city name.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("London", page(4).requireViewById<EditText>(R.id.et_enter_city).text.toString())
        click(4, R.id.btn_next_step)
        Server.settle(1)

        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.target())
        assertTrue(guide.isFinishing)
        assertTrue(Config.spUtils.getBoolean("has_create_user"))
        val user = runBlocking { Rest.api.getUser() }.data!!
        // The server's user holds every choice: sex 1 for the man icon, the wheel date, the
        // default 12:00 time, and the picked city with its coordinates as strings.
        assertEquals(listOf(name, 1, "1991-01-15", "12:00", "London", "51.51", "-0.13"),
            listOf(user.name, user.sex, user.birthDay, user.birthTime, user.birthPlace, user.lat, user.lng))
        // A later launch skips the guide because has_create_user is set.
        val next = launchApp()
        Server.settle(2)
        assertEquals(MainActivity::class.java.name, shadowOf(next).nextStartedActivity.target())
    }

    @Test
    fun emptyNameIsRefusedWithToastAndShake() {
        // An empty name is refused without a settle; the toast and the shake are checked at once.
        page(0).requireViewById<View>(R.id.btn_next_step).performClick()
        assertEquals(App.get().getString(R.string.app_please_enter_your_name), toastText())
        assertNotNull(page(0).requireViewById<EditText>(R.id.et_enter_name).animation)    // the shake
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun backMovesToThePreviousPageNeverClosesAndRejectingPrivacyCloses() {
        // Back on the first page does nothing.
        guide.onBackPressed()
        assertFalse(guide.isFinishing)
        page(0).requireViewById<EditText>(R.id.et_enter_name).setText("Bo")
        click(0, R.id.btn_next_step)
        // Back on page 1 returns to page 0 instead of closing.
        guide.onBackPressed()
        assertEquals(0, pager.currentItem)
        assertFalse(guide.isFinishing)
        // Rejecting privacy closes the guide and leaves the agreement flag unset.
        privacy(R.id.btn_reject)
        assertTrue(guide.isFinishing)
        assertFalse(Config.spUtils.getBoolean(Config.isClickAgreePrivacy))
    }

    /** A wheel that stops between rows rests on the nearest, which is the pick (and scaled full size). */
    @Test
    fun wheelSettlesOnTheNearestRowAndReportsIt() {
        page(0).requireViewById<EditText>(R.id.et_enter_name).setText("Cy")
        click(0, R.id.btn_next_step)
        click(1, R.id.iv_guide_woman)
        turn(2, R.id.rv_month, 1.3f)                     // June -> July, 1991-07-15: Cancer
        assertEquals(gif("巨蟹座"), guide.mGifResId)
        click(2, R.id.btn_choice_birthday_next_step)
        // The date reaches mUserBody only when the birthday page is left.
        assertEquals("1991-07-15", guide.mUserBody.birthDay)
        turn(3, R.id.rv_hour, 2.6f)                      // 12 -> 15, minutes stay 30
        val picker = page(3).requireViewById<BirthTimePickerView>(R.id.wheelView_birth_time)
        val hours = picker.requireViewById<RecyclerView>(R.id.rv_hour)
        // The row that crosses the wheel's vertical centre is at full scale, while the top row is
        // shrunk.
        val centre = hours.height / 2f
        val middle = (0 until hours.childCount).map { hours.getChildAt(it) }.first { it.top < centre && it.bottom > centre }
        assertEquals(1f, middle.scaleY)
        assertTrue(hours.getChildAt(0).scaleY < 1f)
        click(3, R.id.btn_next_step)
        // The minutes keep their default of 30.
        assertEquals("15:30", guide.mUserBody.birthTime)
    }

    /** The day wheel follows the month: the 31st turns into the last day of a shorter month. */
    @Test
    fun dayFollowsTheMonth() {
        page(0).requireViewById<EditText>(R.id.et_enter_name).setText("Em")
        click(0, R.id.btn_next_step)
        click(1, R.id.iv_guide_woman)
        turn(2, R.id.rv_month, 1f)                       // July
        turn(2, R.id.rv_day, 16f)                        // the 31st
        var picked = ""
        // The listener is set after the day turn, so picked records only the month change; month
        // and day come unpadded.
        page(2).requireViewById<BirthDayPickerView>(R.id.picker_birthday).setOnBirthDayChangeListener { y, m, d -> picked = "$y-$m-$d" }
        turn(2, R.id.rv_month, -1f)                      // June
        assertEquals("1991-6-30", picked)
    }

    /** A city search still under way when the guide closes ends with it, and nothing crashes. */
    @Test
    fun closingWhileACitySearchRuns() {
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions on the test thread are collected, so the test can assert that none
        // occurred.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        page(0).requireViewById<EditText>(R.id.et_enter_name).setText("Fa")
        click(0, R.id.btn_next_step)
        click(1, R.id.iv_guide_man)
        click(2, R.id.btn_choice_birthday_next_step)
        click(3, R.id.tv_dont_know_birth_time)
        page(4).requireViewById<EditText>(R.id.et_enter_city).setText("Lon")
        // The activity is destroyed right after typing starts a search, and the clock then runs on
        // so that any reply arrives after destroy.
        screen.pause().stop().destroy()
        Server.settle(2)
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), crashes)
    }

    /** lazyLoad runs once a page is first shown, again only for a new view of it. */
    @Test
    fun pagesLoadLazilyOncePerView() {
        // Page 0's sign image is an AnimationDrawable after its first show.
        val nameSign = page(0).requireViewById<ImageView>(R.id.iv_cons).drawable
        assertTrue(nameSign is AnimationDrawable)
        page(0).requireViewById<EditText>(R.id.et_enter_name).setText("Di")
        click(0, R.id.btn_next_step)
        assertEquals("birthday page made, not shown", R.drawable.anim_bai_yang, guide.mGifResId)
        click(1, R.id.iv_guide_man)
        assertEquals(gif("水瓶座"), guide.mGifResId)     // the birthday page's lazyLoad
        // The month wheel moves to January before the page is left.
        turn(2, R.id.rv_month, -5f)
        click(2, R.id.btn_choice_birthday_next_step)
        // Three backs go from page 3 to page 0.
        repeat(3) { guide.onBackPressed(); Server.settle(1) }
        assertEquals(gif("摩羯座"), guide.mGifResId)     // shown again: not loaded again
        assertEquals(0, pager.currentItem)
        val again = page(0).requireViewById<ImageView>(R.id.iv_cons).drawable
        assertTrue(again is AnimationDrawable)          // a new view of the name page: loaded again
        assertNotSame(nameSign, again)
    }
}
