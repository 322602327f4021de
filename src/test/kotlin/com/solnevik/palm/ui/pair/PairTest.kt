/*
 * Checks PairActivity, which pairs two star signs picked from a grid of twelve. It asks the server
 * for the matching and shows the scores, stars, content and advice. Inland users see the result
 * straight away. Overseas users without a subscription go to the subscribe page on the first try,
 * and after that get a SubMaskView over the result. Back from a result returns to picking. The
 * stars are read from the rating bar's private mStar field, and toast text from the TextViews in
 * the toast's view.
 */
package com.solnevik.palm.ui.pair

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.beans.resp.PairResult
import com.solnevik.palm.beans.resp.ProductBean
import com.solnevik.palm.beans.resp.UserBean
import com.solnevik.palm.ui.main.MainActivity
import com.solnevik.palm.ui.subscribe.SubscribeActivity
import com.solnevik.palm.ui.web.payOnPlayStore
import com.solnevik.palm.widget.BaseToolbar
import com.solnevik.palm.widget.SubMaskView
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

/**
 * Most tests set the mode with Config.spUtils and the user through the server or App.user before
 * opening the screen.
 */
@RunWith(RobolectricTestRunner::class)
class PairTest {

    /**
     * Reads the private float by reflection, so renaming that field in the rating bar breaks these
     * tests.
     */
    private fun stars(bar: View) = bar.javaClass.getDeclaredField("mStar").apply { isAccessible = true }.getFloat(bar)

    /**
     * Null when there is no toast or its view is not a ViewGroup; the check after both picks
     * relies on that.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? ViewGroup)?.let { g ->
        (0 until g.childCount).map { g.getChildAt(it) }.filterIsInstance<TextView>().joinToString { it.text }
    }

    /** Taps sign [i] of the grid of twelve. */
    private fun PairActivity.pick(i: Int) =
        findViewById<RecyclerView>(R.id.rv_pair)!!.findViewHolderForAdapterPosition(i)!!.itemView.performClick()

    private fun PairActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private val PairActivity.pairNow get() = findViewById<View>(R.id.pair_now)!!
    private val PairActivity.root get() = findViewById<ViewGroup>(R.id.rootView)!!

    private fun open(): PairActivity = Robolectric.buildActivity(PairActivity::class.java).setup().get()

    @Test
    fun pairFromHomeShowsServerScores() {
        Server.url
        Config.spUtils.put("test_inland_status", true, true)
        // Creates the device's user with a 1990-05-01 birthday, which decides the preselected
        // first sign.
        URL("${Server.url}Main/CreateOrUpdateUser?Did=${App.deviceId}&Name=Ann&Sex=1&BirthDay=1990-05-01").readText()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Server.settle()
        val rv = main.findViewById<RecyclerView>(R.id.rv_main)!!
        // The index of the pair product in the home list.
        val at = main.mItems.indexOfFirst { it is ProductBean && it.isPair }
        rv.scrollToPosition(at)
        // A 5000-pixel-tall layout so the row at the pair position is bound after scrolling.
        rv.measure(0, 0); rv.layout(0, 0, 540, 5000)
        rv.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(PairActivity::class.java.name, next.component!!.className)

        val pair = Robolectric.buildActivity(PairActivity::class.java, next).setup().get()
        assertEquals("金牛座", pair.text(R.id.pair_text_start))  // own sign (May 1st) in the first slot
        // Position 7 of the grid is 天蝎座.
        pair.pick(7)
        assertEquals("天蝎座", pair.text(R.id.pair_text_end))
        pair.pairNow.performClick()
        Server.settle(2)

        // Asks the server again for the same two signs, so the shown values can be compared with
        // its answer.
        val d = JsonParser().parse(URL("${Server.url}Main/GetConstellationMatching?key1=Tau&key2=Sco&DeviceID=x").readText())
            .asJsonObject["data"].asJsonObject["ConstellationMatchingData"].asJsonObject
        // The server sends percentages such as "87%"; the screen shows the number without the
        // sign.
        fun n(k: String) = d[k].asString.removeSuffix("%")
        assertEquals("${n("Zong")}分", pair.text(R.id.tv_all_score))
        // Stars are the score in fifths, rounded up: 87 gives 4.35, shown as 5.
        assertEquals(Math.ceil(n("Zong").toInt() / 20.0).toFloat(), stars(pair.findViewById(R.id.rating_bar)!!))
        // Each server field must appear in the view id it is paired with in this list.
        assertEquals(listOf(n("AiQing"), n("YouQing"), n("HunYin"), n("QinQing")),
            listOf(R.id.tv_healthyLevel, R.id.tv_loveLevel, R.id.tv_propertyLevel, R.id.tv_careerLevel).map { pair.text(it) })
        assertEquals(d["Content"].asString, pair.text(R.id.tv_pair_content))
        assertEquals(d["Advice"].asString, pair.text(R.id.tv_pair_advice))
        assertEquals(View.GONE, pair.pairNow.visibility)
        // Inland results get no mask view, so the root keeps its single child.
        assertEquals(1, pair.root.childCount)  // inland: no mask

        pair.onBackPressed()  // back from the result returns to picking
        // Back replaces the result with the picking items and shows the pair button again, without
        // finishing.
        assertTrue(pair.mItems.last() is ConsData)
        assertEquals(View.VISIBLE, pair.pairNow.visibility)
        assertFalse(pair.isFinishing)
    }

    @Test
    fun starsAreTheScoreInFifthsRoundedUp() {
        // 21 / 20 = 1.05 rounds up to 2, and both 87 and 100 reach the maximum of 5.
        val cases = mapOf("0%" to 0f, "20%" to 1f, "21%" to 2f, "87%" to 5f, "100%" to 5f)
        val items = cases.keys.map { z ->
            PairResult().apply { constellationMatchingData = PairResult.ConstellationMatchingDataBean().apply {
                zong = z; aiQing = "1%"; youQing = "2%"; hunYin = "3%"; qinQing = "4%" } }
        }
        // The binder is tried on its own, with no activity, by binding each item through a
        // MultiTypeAdapter.
        val adapter = MultiTypeAdapter(items).apply { register(PairResult::class, PairResultViewBinder()) }
        val parent = FrameLayout(App.get())
        assertEquals(cases.values.toList(), items.indices.map { i ->
            adapter.createViewHolder(parent, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
                .itemView.findViewById<View>(R.id.rating_bar)!!.let { stars(it) }
        })
    }

    @Test
    fun pairNeedsTwoSigns() {
        Server.url
        Config.spUtils.put("test_inland_status", true, true)
        // A user with no name gets no preselected sign, so both slots start empty.
        App.user = UserBean()  // no name: nothing preselected
        val pair = open()
        val please = App.get().getString(R.string.please_pick_cons)
        pair.pairNow.performClick()
        assertEquals(please, toast())
        // With one sign picked, the same toast comes again.
        pair.pick(0)
        ShadowToast.reset()
        pair.pairNow.performClick()
        assertEquals(please, toast())
        pair.pick(4)
        // Position 4 here shows as 獅子座 in the end slot.
        assertEquals(listOf("白羊座", "獅子座"), listOf(pair.text(R.id.pair_text_start), pair.text(R.id.pair_text_end)))
        ShadowToast.reset()
        pair.pairNow.performClick()
        Server.settle(2)
        // With both signs picked there is no toast, and a PairResult ends the list.
        assertNull(toast())
        assertTrue(pair.mItems.last() is PairResult)
    }

    @Test
    fun overseasNonSubscriberSubscribesFirstAndSeesAMask() {
        Server.url
        Config.spUtils.put("test_inland_status", false, true)
        // Makes the server know this device's user before the screen asks for it.
        URL("${Server.url}Main/GetUser?Did=${App.deviceId}").readText() // the device's user on the server
        App.user = UserBean()
        val pair = open()
        pair.pick(2); pair.pick(9)
        pair.pairNow.performClick()
        // First try without a subscription: the subscribe page opens and the list stays on
        // picking.
        assertEquals(SubscribeActivity::class.java.name, shadowOf(pair).nextStartedActivity.component!!.className)
        assertTrue(pair.mItems.last() is ConsData)

        // The subscribe event triggers the pairing, and the result comes with a SubMaskView as the
        // root's last child.
        EventBus.getDefault().post("event_subscribe_success")
        Server.settle(2)
        assertTrue(pair.mItems.last() is PairResult)
        val mask = pair.root.getChildAt(pair.root.childCount - 1) as SubMaskView
        // The mask's own back leads to picking and removes the mask.
        mask.findViewById<BaseToolbar>(R.id.toolbar)!!.backImageView.performClick()
        assertTrue(pair.mItems.last() is ConsData)  // mask back returns to picking
        assertEquals(1, pair.root.childCount)

        pair.pairNow.performClick()  // not the first try: no subscribe page, masked result
        Server.settle(2)
        assertNull(shadowOf(pair).nextStartedActivity)
        assertTrue(pair.mItems.last() is PairResult)
        // On later tries the result is masked straight away, without the subscribe page.
        assertTrue(pair.root.getChildAt(1) is SubMaskView)
        pair.onBackPressed() // system back: picking again, the mask goes too
        assertTrue(pair.mItems.last() is ConsData)
        assertEquals(1, pair.root.childCount)

        pair.pairNow.performClick()
        Server.settle(2)
        // subscribing from the mask: the result comes back unmasked
        pair.root.getChildAt(1).findViewById<View>(R.id.iv_go_subscribe)!!.performClick()
        val sub = Robolectric.buildActivity(SubscribeActivity::class.java, shadowOf(pair).nextStartedActivity).setup().get()
        Server.settle()
        sub.findViewById<View>(R.id.subscribe_bg)!!.performClick()
        Server.settle()
        payOnPlayStore("test_palmseer_subscribion")
        Server.settle(2)
        assertTrue(pair.mItems.last() is PairResult)
        assertEquals(1, pair.root.childCount)
    }
}
