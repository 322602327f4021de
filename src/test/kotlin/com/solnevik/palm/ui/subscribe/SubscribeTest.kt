/*
 * Tests SubscribeActivity when it is reached from a web page's jumpClientPage command. It covers
 * the trial and rating modes chosen by the server's "subscription" data, the terms and privacy
 * links, and the case with no order. The test class itself is an EventBus subscriber: onEvent
 * collects String events only after subscribeFromWebPage registers it, and the @After method
 * unregisters it. Tests that change server.Backend.data restore the changed field in a finally
 * block, so the other tests see the default subscription.
 */
package com.solnevik.palm.ui.subscribe

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.net.Rest
import com.solnevik.palm.ui.web.WebViewActivity
import com.solnevik.palm.ui.web.inner
import com.solnevik.palm.ui.web.payOnPlayStore
import com.solnevik.palm.ui.web.prompt
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The web page's jumpClientPage → SubscribeActivity: subscription order, modes, links, Google Play (unpaid here). */
@RunWith(RobolectricTestRunner::class)
class SubscribeTest {

    /**
     * Events in the order they were posted, checked against an exact list.
     */
    private val events = mutableListOf<String>()

    @Subscribe
    fun onEvent(event: String) {
        events += event
    }

    @After
    fun unsubscribe() {
        EventBus.getDefault().unregister(this)
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf()

    /**
     * Joins the texts of every TextView in the latest toast's view with ", "; a toast without a
     * view fails at !!.
     */
    private fun toast() = views(ShadowToast.getLatestToast().view!!).filterIsInstance<TextView>().joinToString { it.text }

    /**
     * Returns the controller rather than the activity so a test can pause and resume it.
     */
    private fun open() = Robolectric.buildActivity(SubscribeActivity::class.java,
        Intent(App.get(), SubscribeActivity::class.java)).setup().also { Server.settle() }

    private fun text(a: SubscribeActivity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    /**
     * Reads the subscription flag from the server, not from the activity.
     */
    private fun subscribed() = runBlocking { Rest.api.getUser().data!!.isSubscription!! }

    @Test
    fun subscribeFromWebPage() {
        Server.url
        // App.user is loaded before the web page opens.
        runBlocking { App.user = Rest.api.getUser().data!! }
        val web = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(App.get(), WebViewActivity::class.java).putExtra("address", "${Server.url}web/21")).setup().get()
        // pageId "1" opens SubscribeActivity, and "onSub" is the JavaScript function called back
        // after a purchase.
        prompt(web, """__invoke__{"cmd":"jumpClientPage","args":{"pageId":"1","callback":"onSub"}}""")
        val sub = Robolectric.buildActivity(SubscribeActivity::class.java, shadowOf(web).nextStartedActivity).setup().get()
        Server.settle()
        // type 1: the trial mode with the weekly price
        assertEquals("随后每周4.99", text(sub, R.id.subscribe_price))
        assertEquals(View.VISIBLE, sub.findViewById<View>(R.id.subscribe_price)!!.visibility)
        assertEquals(sub.getString(R.string.go_try_free_3), text(sub, R.id.go_subscribe))
        sub.findViewById<View>(R.id.resume_subscribe)!!.performClick()
        assertEquals("您还没有订阅", toast())
        sub.findViewById<View>(R.id.user_feedback)!!.performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(sub).nextStartedActivity.action)

        sub.findViewById<View>(R.id.subscribe_bg)!!.performClick()
        // Pressing the subscribe area with no Play Store leaves the screen open and the user
        // unsubscribed.
        Server.settle()
        // no Play Store here: billing answers BILLING_UNAVAILABLE, nothing unlocks
        assertFalse(sub.isFinishing)
        assertFalse(subscribed())

        EventBus.getDefault().register(this)
        // Registered before the purchase so its events are collected.
        payOnPlayStore("test_palmseer_subscribion")
        Server.settle()
        assertTrue(subscribed())
        assertEquals(listOf("event_subscribe_success", "event_update_user"), events)
        assertTrue(sub.isFinishing)
        // The callback reaches the page as a javascript: URL with 1 as its argument.
        assertEquals("javascript:onSub(1)", shadowOf(inner(web)).lastLoadedUrl)
    }

    @Test
    fun ratingModeAndLinks() {
        Server.url
        val s = server.Backend.data.getAsJsonObject("subscription")
        s.addProperty("SubscriptionType", 0)
        // SubscriptionType 0 selects the rating mode; the finally block restores 1 even when
        // open() throws.
        val controller = try { open() } finally { s.addProperty("SubscriptionType", 1) }
        val sub = controller.get()
        assertEquals(sub.getString(R.string.go_praise), text(sub, R.id.go_subscribe))
        assertEquals(View.GONE, sub.findViewById<View>(R.id.subscribe_price)!!.visibility)

        // the description ends with its two links: terms, then privacy
        val desc = sub.findViewById<TextView>(R.id.subscribe_proxy)!!
        val spanned = desc.text as Spanned
        // Sorted by start position, so the list reads in text order: terms, then privacy.
        val links = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        assertEquals(listOf("用户协议", "隐私政策"), links.map { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() })
        assertTrue(spanned.startsWith("免费试用3天，之后每周4.99"))
        // Clicking each span starts an activity whose "address" extra is that link.
        assertEquals(listOf(Config.userProtocolLink, Config.privacyLink), links.map {
            it.onClick(desc)
            shadowOf(sub).nextStartedActivity.getStringExtra("address")
        })

        // rating: the store page, and coming back after 5 s switches to the trial mode
        sub.findViewById<View>(R.id.subscribe_bg)!!.performClick()
        val store = shadowOf(sub).nextStartedActivity
        assertEquals("market://details?id=${sub.packageName}" to "com.android.vending", store.dataString to store.`package`)
        // Coming back at once keeps the rating mode.
        controller.pause().resume()
        assertEquals(sub.getString(R.string.go_praise), text(sub, R.id.go_subscribe))
        // The wait is real time, and only a resume after it switches to the trial mode.
        Thread.sleep(5000)
        controller.pause().resume()
        assertEquals(sub.getString(R.string.go_try_free_3), text(sub, R.id.go_subscribe))
        assertEquals(View.VISIBLE, sub.findViewById<View>(R.id.subscribe_price)!!.visibility)
        // In the trial mode reached through rating, free_3 is hidden but keeps its space.
        assertEquals(View.INVISIBLE, sub.findViewById<View>(R.id.free_3)!!.visibility)
    }

    @Test
    fun noOrderYet() {
        Server.url
        val s = server.Backend.data.getAsJsonObject("subscription")
        s.addProperty("GoodsID", "retired_goods") // the server refuses the app's subscription goods
        val sub = try { open().get() } finally { s.addProperty("GoodsID", "test_palmseer_subscribion") }
        // With the goods refused the price text stays empty.
        assertEquals("", text(sub, R.id.subscribe_price))
        sub.findViewById<View>(R.id.subscribe_bg)!!.performClick()
        // Pressing subscribe without an order shows this toast instead of starting a purchase.
        assertEquals("mApiOrder为空", toast())
    }
}
