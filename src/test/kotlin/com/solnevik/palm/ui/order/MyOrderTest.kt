/*
 * Checks MyOrderActivity and its two PayFragment pages, paid first and unpaid second, against the
 * local server. Users and orders are created with real HTTP calls through call() and order()
 * instead of seeded JSON. user() makes a new server user per test and sets it as App.user. order()
 * can pay an order through the pay host's unify and notify calls and fill in its info. Tests reach
 * the activity either from the user centre or by building it directly. page() switches tabs and
 * settles the server, and click() and loadMore() act on a page and wait for its requests.
 */
package com.solnevik.palm.ui.order

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.beans.resp.UserBean
import com.solnevik.palm.ui.result.PalmistryResultActivity
import com.solnevik.palm.ui.result.WriteInfoActivity
import com.solnevik.palm.ui.user.UserActivity
import com.solnevik.palm.ui.web.payOnPlayStore
import com.solnevik.palm.ui.web.WebViewActivity
import com.solnevik.palm.widget.BaseButtton
import net.lucode.hackware.magicindicator.MagicIndicator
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** The inland user's orders, paid and unpaid, from the user centre. */
@RunWith(RobolectricTestRunner::class)
class MyOrderTest {

    /**
     * The current test user's server Id as a string, used as userID when creating orders.
     */
    private lateinit var uid: String

    @Before
    fun user() {
        Server.url
        Config.spUtils.put("test_inland_status", true)
        // nanoTime makes the device id unique, so each test starts with a user that has no orders.
        val id = call("Main/GetUser", "Did=j7-${System.nanoTime()}").getAsJsonObject("data")["Id"].asInt
        // The order screens ask for this user's orders.
        App.user = UserBean(id = id)
        uid = id.toString()
    }

    /**
     * Sends a POST with a content type picked by the body's first character: JSON for "{",
     * form-encoded otherwise.
     */
    private fun call(path: String, body: String): JsonObject {
        val c = URL(Server.url + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", if (body.startsWith("{")) "application/json" else "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
        // HttpURLConnection throws on reading an error response. A 200 HTTP answer whose body
        // status is not 200 fails the assertion, with the body as the message.
        return JsonParser().parse(c.inputStream.reader().readText()).asJsonObject.also { assertEquals(it.toString(), 200, it["status"].asInt) }
    }

    /** An order made through the server's API; paid only by the pay host's unify + notify calls. */
    private fun order(product: Int = 1, paid: Boolean = false, info: Boolean = false): String {
        val d = call("Main/LuckPalmistryCreateOrder", """{"productId":$product,"userID":"$uid","Picture":"${Server.url}files/hand.png"}""")
            .getAsJsonObject("data")
        val id = d["OrderID"].asString
        val goods = d["GoodsID"].asString
        if (paid) {
            // Unify first, then notify with the same order and goods ids; the test treats the
            // order as paid only after both.
            call("api/Pay/UnifyOrder", "order_id=$id&goods_id=$goods&type=paypal")
            call("api/Paypal/CommonNotify", "order_id=$id&goods_id=$goods&extra_data=PAY-$id")
        }
        // Fills in one name and sex, so the paid order counts as having info when routed.
        if (info) call("Main/LuckPalmistryUpdateOrder", """{"orderID":"$id","oneName":"Ann","oneSex":"1"}""")
        return id
    }

    /** User centre → orders row → MyOrderActivity, the paid page shown. */
    private fun openOrders(): MyOrderActivity {
        val user = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        // Finds the orders row by its text among every TextView under the user list and taps it.
        textViews(user.findViewById(R.id.rv_user)!!).first { it.text == user.getString(R.string.app_my_orders) }.performClick()
        // Building from the user screen's started intent carries over whatever extras that intent
        // holds.
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java, shadowOf(user).nextStartedActivity).setup().get()
        Server.settle()
        return activity
    }

    /**
     * Collects TextViews depth first, in child order. Views that are neither TextViews nor groups
     * add nothing.
     */
    private fun textViews(v: View): List<TextView> = if (v is TextView) listOf(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textViews(g.getChildAt(it)) } } ?: emptyList()

    /**
     * Setting currentItem and then settling lets the page load before it is returned. Every
     * fragment is cast, so any other fragment in the manager fails the test.
     */
    private fun MyOrderActivity.page(index: Int): PayFragment {
        findViewById<ViewPager>(R.id.vp_myOrder)!!.currentItem = index
        Server.settle()
        return supportFragmentManager.fragments.map { it as PayFragment }[index]
    }

    /**
     * view!! fails the test if the fragment has no view yet.
     */
    private val PayFragment.list get() = view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
    private val PayFragment.refresh get() = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!

    private fun PayFragment.loadMore() {
        // The assertion fails when no load-more starts, for example after paging has ended.
        assertTrue(refresh.autoLoadMore())
        Server.settle()
    }

    private fun PayFragment.click(position: Int) {
        // The holder must already be bound; the !! fails the test otherwise.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Server.settle()
    }

    @Test
    fun ordersOfTheUserPaidAndUnpaidPaged() {
        // One paid order and eleven unpaid ones, the first of them for product 21.
        order(paid = true)
        repeat(11) { order(product = if (it == 0) 21 else 1) }
        val activity = openOrders()

        // Two tabs in the indicator; tapping the second title moves the pager to the unpaid page.
        val titles = textViews(activity.findViewById<MagicIndicator>(R.id.indicator_myOrder)!!)
        assertEquals(listOf(activity.getString(R.string.app_had_pay), activity.getString(R.string.app_not_pay)), titles.map { it.text.toString() })
        // The paid page shows its single order.
        assertEquals(1, activity.page(0).list.adapter!!.itemCount)
        val unpaid = activity.supportFragmentManager.fragments.map { it as PayFragment }[1]
        // Tapping the second title moves the pager; the unpaid fragment is taken beforehand so its
        // list can be checked afterwards.
        titles[1].performClick()
        Server.settle()
        assertEquals(1, activity.findViewById<ViewPager>(R.id.vp_myOrder)!!.currentItem)
        // Eleven unpaid orders with a page of ten, so the eleventh comes with load more.
        assertEquals(10, unpaid.list.adapter!!.itemCount)
        unpaid.loadMore()
        assertEquals(11, unpaid.list.adapter!!.itemCount)
    }

    @Test
    fun emptyStateAndTheLastPage() {
        val activity = openOrders()
        val paid = activity.page(0)
        // With no paid orders the adapter still holds one entry while the empty view is visible
        // and loading is hidden.
        assertEquals(1, paid.list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, paid.view!!.findViewById<View>(R.id.emptyView)!!.visibility)
        assertEquals(View.GONE, paid.view!!.findViewById<View>(R.id.loadingView)!!.visibility)

        // A full first page; the next one comes back empty and ends the paging.
        repeat(10) { order() }
        // The ten orders were made after the screen opened, and the unpaid page still shows all
        // ten.
        val unpaid = activity.page(1)
        assertEquals(10, unpaid.list.adapter!!.itemCount)
        unpaid.loadMore()
        // The second page is empty: the count stays 10 and paging ends.
        assertEquals(10, unpaid.list.adapter!!.itemCount)
        assertFalse(unpaid.refresh.autoLoadMore())
    }

    @Test
    fun failedLoadsAreToldAndAskedAgain() {
        repeat(11) { order() }
        // The order list returns 500 until the context is removed again with removeContext.
        var failing = Server.fail("Main/GetOrderList", 500)
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        Server.settle()
        // A failed load must still hide the loading view and show the network error toast.
        assertEquals(View.GONE, activity.page(0).view!!.findViewById<View>(R.id.loadingView)!!.visibility)
        assertEquals(activity.getString(R.string.app_net_error), ShadowToast.getTextOfLatestToast())
        failing.server.removeContext(failing)
        val unpaid = activity.page(1)
        failing = Server.fail("Main/GetOrderList", 500)
        // This load-more fails under the 500; the next one, with the server back, must ask for the
        // same page.
        unpaid.loadMore()
        failing.server.removeContext(failing)
        unpaid.loadMore() // the failed page again
        // 11 shows that the failed second page was loaded again, not skipped.
        assertEquals(11, unpaid.list.adapter!!.itemCount)
    }

    @Test
    fun recreatedPagesKeepTheirLists() {
        order(paid = true); order(); order()
        // recreate() rebuilds the activity and its fragments; each page must load its list again.
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java).setup().recreate().get()
        // One paid and two unpaid orders.
        assertEquals(listOf(1, 2), listOf(0, 1).map { activity.page(it).list.adapter!!.itemCount })
    }

    @Test
    fun leavingRightAfterAPaymentIsQuiet() {
        // The overseas mode pays through Google Pay, which payOnPlayStore can complete from the
        // test.
        Config.spUtils.put("test_inland_status", false) // Google Pay, which the test can pay
        order()
        val orders = Robolectric.buildActivity(MyOrderActivity::class.java).setup()
        orders.get().page(1).click(0)
        ShadowDialog.getLatestDialog().findViewById<BaseButtton>(R.id.btn_pay)!!.performClick()
        Server.settle()
        payOnPlayStore("palm_reading")
        // Twenty rounds of a 50 ms sleep and a main-looper idle, after which the screen is
        // destroyed.
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } // paid; the info page is due in 500 ms
        orders.destroy()
        Server.settle(1)
        // After the destroy, no activity may be started.
        assertNull(shadowOf(orders.get()).nextStartedActivity)
    }

    @Test
    fun clickRouting() {
        // Created in this order, so the paid list below holds noInfo at position 0 and withInfo at
        // 1: newer orders come first.
        val withInfo = order(paid = true, info = true)
        val noInfo = order(paid = true)
        val unpaidId = order()
        order(product = 21)
        val activity = openOrders()
        val app = shadowOf(activity)

        // Paid with info: the reading; back from it returns to the list.
        val paid = activity.page(0)
        paid.click(1)
        val result = app.nextStartedActivity
        assertEquals(PalmistryResultActivity::class.java.name, result.component!!.className)
        // The reading screen gets the order id under "orderID".
        assertEquals(withInfo, result.getStringExtra("orderID"))
        val reading = Robolectric.buildActivity(PalmistryResultActivity::class.java, result).setup().get()
        Server.settle()
        reading.onBackPressed()
        assertTrue(reading.isFinishing)
        // Going back from the reading finishes it without opening anything else.
        assertNull(shadowOf(reading).nextStartedActivity)

        // Paid without info: the info form for that order.
        paid.click(0)
        val write = app.nextStartedActivity
        assertEquals(WriteInfoActivity::class.java.name, write.component!!.className)
        // The info form gets the same order id, under "orderId".
        assertEquals(noInfo, write.getStringExtra("orderId"))

        // Not native: its page in the web view.
        val unpaid = activity.page(1)
        // Position 0 of the unpaid list is the product 21 order, made last, whose Url is web/21 on
        // the server.
        unpaid.click(0)
        val web = app.nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("${Server.url}web/21", web.getStringExtra("address"))

        // Native unpaid: pay dialog → unify order → WeChat stand-in, which answers unpaid.
        unpaid.click(1)
        // Position 1 is the unpaid native order, so its pay dialog opens.
        ShadowDialog.getLatestDialog().findViewById<BaseButtton>(R.id.btn_pay)!!.performClick()
        Server.settle()
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertNull(app.nextStartedActivity)
        // The server still lists the order as unpaid, with PayStatus 0.
        assertEquals(0, call("Main/LuckPalmistryGetOrderDetail", """{"orderID":"$unpaidId"}""").getAsJsonObject("data")["PayStatus"].asInt)
    }
}
