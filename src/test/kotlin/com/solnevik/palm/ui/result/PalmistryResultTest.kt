/*
 * Tests PalmistryResultActivity.bindView against readings built in the test, plus the test
 * server's order rules through Rest. bean() builds a reading whose items have ids "k0", "k1"… and
 * the given unlock flags. shown() opens the activity with orderID "none", binds the bean and
 * reports the row count, whether the bottom bar is visible and whether a SubMaskView is present.
 * serverOrderDetailFollowsPayState creates orders, pays them through unifyCreateOrder then
 * notifyPayPalService, and reads every item's unlock state after each step.
 */
package com.solnevik.palm.ui.result

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.palm.App
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.beans.req.CreateOrderBody
import com.solnevik.palm.beans.req.PalmistryBody
import com.solnevik.palm.beans.resp.CreateOrderBean
import com.solnevik.palm.beans.resp.PalmistryBean
import com.solnevik.palm.beans.resp.PaymentItemBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.widget.SubMaskView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PalmistryResultTest {

    /**
     * One PaymentItemBean per flag, each with text "text i"; payStatus is 0 and there is no
     * location.
     */
    private fun bean(unlocks: List<Boolean>, subscribed: Boolean = false, userInfo: Boolean = true) = PalmistryBean(
        isUserInfo = userInfo, picture = "hand.png", payStatus = 0, orderId = "PS1", joinOrderID = null, lat = null, long = null,
        content = unlocks.mapIndexed { i, u -> PaymentItemBean().apply { id = "k$i"; unlock = u; content = "text $i" } }.toMutableList(),
        isSubscription = subscribed)

    /** Rows shown, whether the buy bar shows, whether the mask lies over the reading. */
    private fun shown(data: PalmistryBean): Triple<Int, Boolean, Boolean> {
        val intent = Intent(App.get(), PalmistryResultActivity::class.java).putExtra("orderID", "none")
        val a = Robolectric.buildActivity(PalmistryResultActivity::class.java, intent).setup().get()
        // The activity's own start settles before the test bean is bound, so the bound bean is
        // what the checks see.
        Server.settle(1)
        a.bindView(data)
        val root = a.findViewById<ViewGroup>(R.id.rootView)!!
        return Triple(a.findViewById<RecyclerView>(R.id.rv_result)!!.adapter!!.itemCount,
            a.findViewById<View>(R.id.bottom_bar)!!.visibility == View.VISIBLE,
            (0 until root.childCount).any { root.getChildAt(it) is SubMaskView })
    }

    @Test
    fun unlockRules() {
        Server.url
        // Rows are one header plus the items shown: three unlocked items give 1 + 3.
        assertEquals(Triple(1 + 3, false, false), shown(bean(listOf(true, true, true))))   // all: every item
        assertEquals(Triple(1 + 2, false, false), shown(bean(listOf(false, true, true))))  // first locked: hidden
        // Worked case: items (true, false, true) give 1 + 2 rows and a mask.
        assertEquals(1 + 2, shown(bean(listOf(true, false, true))).first)                  // some later locked: masked
        assertTrue(shown(bean(listOf(true, false, true))).third)
        // The same items for a subscriber give no mask.
        assertEquals(false, shown(bean(listOf(true, false, true), subscribed = true)).third)
    }

    @Test
    fun withoutUserInfoWritesInfoFirst() {
        Server.url
        val a = Robolectric.buildActivity(PalmistryResultActivity::class.java,
            Intent(App.get(), PalmistryResultActivity::class.java).putExtra("orderID", "none")).setup().get()
        // Without user info the reading is not shown: WriteInfoActivity starts with the order id
        // and this screen finishes.
        a.bindView(bean(listOf(false, false), userInfo = false))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WriteInfoActivity::class.java.name, next.component!!.className)
        assertEquals("PS1", next.getStringExtra("orderId"))
        assertTrue(a.isFinishing)
    }

    /** The backend's order detail: locked until paid; an item bought alone unlocks itself, the whole reading all. */
    @Test
    fun serverOrderDetailFollowsPayState() = runBlocking {
        Server.url
        // titleCode names the item bought, and joinOrderID ties an item order to an existing
        // reading order.
        fun order(item: String, join: String?) = runBlocking {
            Rest.api.createOrder(CreateOrderBody().apply {
                productId = 1; titleCode = item; joinOrderID = join; picture = "hand.png"; userID = "u-detail"; deviceID = "d-detail"
            }).data!!
        }
        fun pay(o: CreateOrderBean) = runBlocking {
            // The unified order must exist before the PayPal notice is accepted; both answer 200
            // here.
            assertEquals(200, Rest.unifyCreateOrder(o.goodsID!!, o.orderID!!, "", "paypal").status)
            assertEquals(200, Rest.notifyPayPalService(o.orderID!!, o.goodsID!!, "PAY-1").status)
        }
        val reading = order("总运", null)
        fun unlocked() = runBlocking {
            Rest.api.getPalmistryList(PalmistryBody().apply { orderID = reading.orderID; userID = "u-detail"; deviceID = "d-detail" })
                .data!!.content!!.map { it.unlock to it.content.isNotEmpty() }
        }
        // A new reading has six items, all locked and without text.
        assertEquals(List(6) { false to false }, unlocked())
        // The PayPal notice comes before any unified order for this reading and is refused with
        // 404.
        assertEquals(404, Rest.notifyPayPalService(reading.orderID!!, reading.goodsID!!, "PAY-0").status) // no unify order yet
        pay(order("事业", reading.orderID))
        // After paying the joined item order, only index 1 is unlocked and has text.
        assertEquals(List(6) { (it == 1) to (it == 1) }, unlocked())
        pay(reading)
        // Paying the reading order itself unlocks all six.
        assertEquals(List(6) { true to true }, unlocked())
    }
}
