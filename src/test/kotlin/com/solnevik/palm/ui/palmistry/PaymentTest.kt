/*
 * Checks the payment screen, VideoItemBinder and PayUtils.startWxPay under Robolectric.
 * priceDiscountCountdownAndUnpaid opens PaymentActivity twice, switching "test_inland_status" in
 * Config.spUtils, to compare both price formats. Only the inland pass goes on to the countdown
 * from OffPayRemainTimeService and the unpaid result. The other tests check that a failed product
 * request hides the loading view, that one shared IjkVideoView moves into the row bound last, and
 * how startWxPay splits its data string and reports errors.
 */
package com.solnevik.palm.ui.palmistry

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.solnevik.lib_ijkplayer.IjkVideoView
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.service.OffPayRemainTimeService
import com.solnevik.palm.ui.payment.PaymentActivity
import com.solnevik.palm.ui.payment.itembinder.VideoItemBinder
import com.solnevik.palm.utils.PayUtils
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Inland: PaymentActivity's price texts and countdown, pay now → unpaid; PayUtils.startWxPay's data. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun priceDiscountCountdownAndUnpaid() {
        Server.url
        // The product id the payment screen asks the server about.
        Config.productId = 1
        // The non-inland pass runs first and stops at the continue below; only the inland pass
        // checks the countdown and paying.
        for (inland in listOf(false, true)) {
            Config.spUtils.put("test_inland_status", inland)
            val intent = Intent(App.get(), PaymentActivity::class.java).putExtra("address", "${Server.url}files/hand.png")
            val pay = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
            Server.settle(2)
            // server: price 19.90 at discount 0.5
            assertEquals(listOf("19.90", if (inland) "5.0折" else "50.0% off", "39.80"),
                listOf(pay.text(R.id.tv_newPrice), pay.text(R.id.tv_off), pay.text(R.id.tv_originalPrice)))
            if (!inland) continue
            // Started services are popped until the countdown one; if none is found the sequence
            // ends at null and first() throws.
            val service = generateSequence { shadowOf(pay).nextStartedService }
                .first { it.component!!.className == OffPayRemainTimeService::class.java.name }
            // The started service is not run by itself here, so it is built from the captured
            // intent and given create and a start command before the timer text is read.
            Robolectric.buildService(OffPayRemainTimeService::class.java, service).create().startCommand(0, 1)
            Server.settle(2)
            // The timer text is the limited-offer prefix followed by a zero hour and two-digit
            // minutes and seconds.
            assertTrue(pay.text(R.id.tv_time).matches(Regex("${pay.getString(R.string.app_limited_time_offers)}00:\\d\\d:\\d\\d")))
            pay.findViewById<View>(R.id.btn_payNow)!!.performClick()
            // btn_pay belongs to the dialog that the pay-now button opened.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pay)!!.performClick()
            Server.settle(2)
            assertEquals("支付失败", toast()) // no WeChat here: unpaid, no result page
            assertNull(shadowOf(pay).nextStartedActivity)
        }
    }

    @Test
    fun failedProductRequestEndsTheLoading() {
        Server.url
        Server.fail("Main/LuckPalmistryGetOrderDetail", 500)
        val intent = Intent(App.get(), PaymentActivity::class.java).putExtra("address", "${Server.url}files/hand.png")
        val pay = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        Server.settle(1)
        // With the request failed the loading view is gone and the pay item is shown.
        assertEquals(View.GONE to View.VISIBLE, pay.findViewById<View>(R.id.stateView)!!.visibility to pay.findViewById<View>(R.id.item_pay)!!.visibility)
    }

    @Test
    fun videoRowsShareThePlayer() {
        val player = IjkVideoView(App.get())
        val adapter = MultiTypeAdapter(listOf("a", "b")).apply { register(String::class, VideoItemBinder(player)) }
        // Each row gets a fresh FrameLayout parent and is bound right after creation, positions 0
        // then 1.
        val rows = (0..1).map { adapter.createViewHolder(FrameLayout(App.get()), 0).also { h -> adapter.bindViewHolder(h, it) } }
        assertEquals(rows[1].itemView.findViewById<View>(R.id.video_container), player.parent) // moved to the row bound last
    }

    @Test
    fun wxPayDataParsing() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        var errors = 0
        var paid = 0
        // Counts calls of the error callback and of the success callback separately.
        fun pay(data: String?) = PayUtils.startWxPay(data, act, { errors++ }) { paid++ }
        // Takes the last log line with the "wx_info == " prefix and strips it; with no such line
        // last() throws.
        fun info() = ShadowLog.getLogs().last { it.msg.startsWith("wx_info == ") }.msg.removePrefix("wx_info == ")
        // fields end with <br>; the part after the last one is dropped, and text after a second "=" too
        pay("appid=wxa<br>partnerid=1000<br>prepayid=wx1<br>noncestr=n<br>timestamp=1<br>sign=s=x<br>tail=dropped")
        assertEquals("""{"appid":"wxa","partnerid":"1000","prepayid":"wx1","noncestr":"n","timestamp":"1","sign":"s"}""", info())
        assertEquals(1, errors) // a complete request, but no WeChat here: unpaid
        // A field without "=" counts as an error and shows the failure toast.
        pay("appid<br>")
        assertEquals(2 to "支付失败", errors to toast())
        pay("")
        // An empty string leaves the error count at 2 and only shows the app_pay_error toast.
        assertEquals(2 to act.getString(R.string.app_pay_error), errors to toast())
        assertEquals(0, paid) // the payment stand-in never pays
    }
}
