/*
 * Drives MainActivity under Robolectric against the in-process backend behind Server and
 * server.Backend. Each test seeds Backend.data with JSON under keys such as products, articles,
 * version and pay, opens the screen through start() and waits with Server.settle(). It then checks
 * the rows built in mItems, the views the RecyclerView lays out, the dialogs shown and the
 * activities started. setUp registers a user with an empty name, and every controller that is
 * opened goes into started so tearDown can take it down. Some tests point Rest.SERVER at a failing
 * address and back at Server.url to drive the error and retry paths.
 */
package com.solnevik.palm.ui.main

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.beans.ConsArticleItemBean
import com.solnevik.palm.beans.FortuneItemBean
import com.solnevik.palm.beans.MainHeaderItemBean
import com.solnevik.palm.beans.req.UserBody
import com.solnevik.palm.beans.resp.PayStatusBean
import com.solnevik.palm.beans.resp.ProductBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.ui.fortune.FortuneDetailActivity
import com.solnevik.palm.ui.user.UserActivity
import com.solnevik.palm.widget.dialog.NetErrorDialog
import com.solnevik.palm.widget.dialog.NotifyDialog
import com.solnevik.palm.widget.dialog.PrivacyDialog
import com.solnevik.palm.widget.dialog.UpdateDialog
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Backend

/** The home screen against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MainJobTest {
    @Before
    fun setUp() {
        // The value is thrown away, so the line runs only for whatever reading Server.url does. It
        // comes before the first Rest.api call below.
        Server.url
        // AndPermission asks nothing once granted
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // a user without a name: the sign comes from def_cons
        runBlocking { Rest.api.postUser(UserBody().apply { name = ""; birthDay = "" }) }
    }

    /**
     * runCatching wraps each controller on its own, so one that cannot be paused, stopped or
     * destroyed does not keep the rest from being taken down.
     */
    @After
    fun tearDown() {
        // unregisters them from EventBus, which outlives the test
        started.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * The text is parsed before anything is stored, so malformed JSON throws here and leaves
     * Backend.data unchanged.
     */
    private fun put(key: String, json: String) = Backend.data.add(key, JsonParser().parse(json))

    /**
     * Builds an array of n articles with Ids 1..n. For example, n = 2 gives
     * [{"Id":1,"Title":"爱1",...},{"Id":2,"Title":"爱2",...}], and n = 0 gives "[]" because the
     * prefix and suffix are still written.
     */
    private fun articles(n: Int) = put("articles", (1..n).joinToString(",", "[", "]") { """{"Id":$it,"Title":"爱$it","Url":"{base}web/a$it"}""" })

    /**
     * Title and url go into the JSON unescaped, so they must not contain quotes. Type defaults to
     * 1; the grid test uses 2 for items whose isTypeLinear is false.
     */
    private fun product(id: Int, title: String, main: Boolean, type: Int = 1, url: String = "{base}web/$id", native: Boolean = false) =
        """{"Id":$id,"IsMain":$main,"IsNative":$native,"Type":$type,"Title":"$title","Url":"$url","Content":"","Picture":""}"""

    /**
     * Holds every controller opened through start() or built directly in a test, so tearDown
     * reaches them all.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    /**
     * The controller joins started before setup() runs, so a screen whose setup throws is still
     * taken down. Server.settle() then lets the requests made during creation finish before any
     * check.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { started += it }.setup().get().also { Server.settle() }

    /**
     * Turns each item into one label: "fortune" for the card, "# title" for section headers, and
     * the titles of products and articles. A single list comparison then checks the whole order of
     * the screen.
     */
    private fun MainActivity.rows() = mItems.map {
        when (it) {
            is FortuneItemBean -> "fortune"
            is MainHeaderItemBean -> "# ${it.title}"
            is ProductBean -> it.title
            is ConsArticleItemBean.Data -> it.title
            else -> "$it"
        }
    }

    /**
     * Robolectric does not lay the list out on its own. Measuring and laying it out at an exact
     * 540×1920 makes the view holders exist. Calling this again re-binds after data changes, and
     * the !! fails the test when nothing is bound at position 0.
     */
    private fun MainActivity.card(): View {
        val rv = requireViewById<RecyclerView>(R.id.rv_main)
        rv.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 540, 1920)
        return rv.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /**
     * Asks the same backend for the sign's fortunes and scales all_level by 20. A level of 4 would
     * give 80, which the card shows as "80分".
     */
    private fun todayLevel(sign: String) = runBlocking { Rest.api.getFortunes(sign) }.data!!.yunshi_today!!.all_level * 20

    private fun s(id: Int) = App.get().getString(id)

    @Test
    fun home() {
        // Id 12 is written out by hand without IsMain. The expected rows place it under the pair
        // header, while 桃花運, with IsMain false, lands under the more-tests header.
        put("products", "[" + product(1, "AI手相", true, native = true) + "," + product(21, "姓名測試", true, 2) + "," +
                """{"Id":12,"IsNative":true,"Type":1,"Title":"配對","Url":"https://www.pair.com","Content":"","Picture":""}""" + "," + product(22, "桃花運", false) + "]")
        // Three articles make rows 9 to 11, after the nine rows of card, headers and products.
        articles(3)
        // A version the test treats as newer than the app, so the update dialog must appear.
        put("version", """{"IsOpen":true,"Av":"2.1.0","Title":"新","Description":"修正","Url":"https://update.example/app","Status":true,"IsComment":false,"LuckPalmistryType":1}""")
        // These flags must end up in Config.payStatusBean, as checked below.
        put("pay", """{"G":false,"P":true,"W":false,"Z":true}""")
        // The nameless user from setUp takes its sign from this preference, so the card must show
        // the pisces score.
        Config.spUtils.put("def_cons", "双鱼座")
        val main = start()

        // Order: card, main products, the pair section, the more section, then articles, each
        // section opened by its header.
        assertEquals(listOf("fortune", "# ${s(R.string.app_zhan_bu)}", "AI手相", "姓名測試", "# ${s(R.string.pair)}", "配對",
            "# ${s(R.string.app_more_test)}", "桃花運", "# ${s(R.string.app_cons_article)}", "爱1", "爱2", "爱3"), main.rows())
        // The card's score is the backend's today level times 20, followed by 分.
        assertEquals("${todayLevel("pisces")}分", main.card().requireViewById<TextView>(R.id.tv_all_score).text.toString())
        // simplified titles are shown in Hong Kong traditional characters
        val article = main.requireViewById<RecyclerView>(R.id.rv_main).findViewHolderForAdapterPosition(9)!!.itemView
        // Index 9 in rows() is "爱1": 0 card, 1 header, 2-3 main, 4 header, 5 pair, 6 header, 7
        // more, 8 header.
        assertEquals("愛1", article.requireViewById<TextView>(R.id.tv_articleTitle).text.toString())
        // PayStatusBean is compared by value, so all four flags must match.
        assertEquals(PayStatusBean(g = false, p = true, w = false, z = true), Config.payStatusBean)
        // Preferences the screen writes during start-up; the test pins their values for this
        // backend data.
        assertTrue(Config.spUtils.getBoolean("never_show_market_status"))
        assertFalse(Config.spUtils.getBoolean("is_scanning_mode"))

        // dialogs: the notify dialog on resume, the update dialog for a newer version
        val dialogs = ShadowDialog.getShownDialogs()
        // single() fails both when no update dialog was shown and when more than one was.
        val update = dialogs.filterIsInstance<UpdateDialog>().single()
        assertEquals("2.1.0", update.requireViewById<TextView>(R.id.tv_update_version).text.toString())
        // The update button must open the Url from the version response.
        update.requireViewById<View>(R.id.btn_update_now).performClick()
        assertEquals("https://update.example/app", shadowOf(main).nextStartedActivity.dataString)
        // Dismissing the notify dialog records the time and stops it from being shown again.
        dialogs.filterIsInstance<NotifyDialog>().single().requireViewById<View>(R.id.btn_next_time).performClick()
        assertTrue(Config.spUtils.getLong("notify_not_open_time") > 0 && !Config.canShowNotifyDialog())

        main.requireViewById<View>(R.id.iv_menu).performClick()
        // nextStartedActivity takes each intent off the queue, so each check sees only the intent
        // from the click just before it.
        assertEquals(UserActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.requireViewById<View>(R.id.iv_feedback).performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).nextStartedActivity.action)
        main.card().requireViewById<View>(R.id.iv_xingpan_oversea).performClick()
        assertEquals(FortuneDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun sectionsKeepServerOrderAndNumberMainAndMoreApart() {
        // no pair item from the server: the default entry; an empty url keeps its own index
        put("products", "[" + listOf(product(31, "M1", false, 2), product(32, "A", true), product(33, "B", true, url = ""),
            product(34, "M2", false)).joinToString(",") + "]")
        // An empty article list means no articles header is added after M2.
        articles(0)
        val main = start()

        // With no pair product from the server, the pair section holds the default 星座配對 entry.
        assertEquals(listOf("fortune", "# ${s(R.string.app_zhan_bu)}", "A", "B", "# ${s(R.string.pair)}", "星座配對",
            "# ${s(R.string.app_more_test)}", "M1", "M2"), main.rows())
        // In mItems order the indices are A 0, B 0, M1 0, M2 1. The more section counts from 0
        // apart from the main section.
        assertEquals(listOf(0, 0, 0, 1), main.mItems.filterIsInstance<ProductBean>().filter { !it.isPair }.map { it.index })
    }

    @Test
    fun articlesLoadMoreUntilAPageComesBackEmpty() {
        articles(12)
        val main = start()
        val refresh = main.requireViewById<SmartRefreshLayout>(R.id.refreshLayout)
        fun count() = main.mItems.count { it is ConsArticleItemBean.Data }
        // Twelve articles with a first page of ten: the rest come through load more.
        assertEquals(10, count())

        assertTrue(refresh.autoLoadMore()); Server.settle()
        // The second page adds the remaining two.
        assertEquals(12, count())
        assertTrue(refresh.autoLoadMore()); Server.settle()
        // The third page comes back empty and adds nothing. After that, autoLoadMore must report
        // that no load starts.
        assertEquals(12, count())
        assertFalse(refresh.autoLoadMore())

        // a reload (sign change) starts again from the first page
        EventBus.getDefault().post("event_update_user"); Server.settle()
        assertEquals(10, count())
        assertTrue(refresh.autoLoadMore()); Server.settle()
        assertEquals(12, count())
    }

    /** A reload that brings no products still shows the fortune card; a failed page is asked for again. */
    @Test
    fun reloadWithoutProductsAndFailedLoadMore() {
        articles(12)
        val main = start()
        val refresh = main.requireViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // From here on requests go to an address the test expects to fail, so this load-more
        // attempt fails.
        System.setProperty(Rest.SERVER, "http://127.0.0.1:1/")
        assertTrue(refresh.autoLoadMore()); Server.settle()
        System.setProperty(Rest.SERVER, Server.url)
        // Once the server is back, the same page is asked for again. If the failed page had been
        // skipped, the next request would hit the empty third page and the count would stay 10.
        assertTrue(refresh.autoLoadMore()); Server.settle()
        assertEquals(12, main.mItems.count { it is ConsArticleItemBean.Data })

        // The reload below gets an empty product list.
        put("products", "[]")
        EventBus.getDefault().post("event_update_user"); Server.settle()
        // Right after the reload, only the fortune card is in the list.
        assertEquals(listOf("fortune"), main.rows())
        // No def_cons was put in this test, and the card is expected to show the aries score.
        assertEquals("${todayLevel("aries")}分", main.card().requireViewById<TextView>(R.id.tv_all_score).text.toString())
    }

    /** Grid products get the outer margin on their own column's side, however often the list lays out. */
    @Test
    fun gridProductsSpacedByColumn() {
        // Three main products of Type 2, all laid out as grid items.
        put("products", "[" + (1..3).joinToString(",") { product(40 + it, "G$it", true, 2) } + "]")
        val main = start()
        val rv = main.requireViewById<RecyclerView>(R.id.rv_main)
        // Run twice so that margins added over and over on each decoration pass would show up on
        // the second pass.
        repeat(2) {
            rv.invalidateItemDecorations()
            main.card()
            // Keeps only the children whose item is a ProductBean with isTypeLinear false, which
            // are the grid products.
            val grid = (0 until rv.childCount).map { rv.getChildAt(it) }.filter { (main.mItems[rv.getChildAdapterPosition(it)] as? ProductBean)?.isTypeLinear == false }
            // The first and third grid items get a left margin of 10 and the second gets 5, and
            // the second pass must give the same.
            assertEquals(listOf(10, 5, 10), grid.map { rv.layoutManager!!.getLeftDecorationWidth(it) })
        }
    }

    /** A refused permission is not asked for again each time the home screen comes back. */
    @Test
    fun permissionsAskedOncePerScreen() {
        // With the permissions refused and AndPermission's bridge made unbindable, asking for them
        // cannot complete. Each request then stays visible as a bound service connection.
        shadowOf(App.get()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(App.get()).declareActionUnbindable("${App.get().packageName}.andpermission.bridge")    // AndPermission's asking screen
        // The privacy agreement is already set, so the screen goes on to ask for permissions.
        Config.spUtils.put(Config.isClickAgreePrivacy, true)
        val screen = Robolectric.buildActivity(MainActivity::class.java).also { started += it }.setup()
        Server.settle(1)
        screen.pause().resume(); Server.settle(1)
        // One connection across the first start and the resume means the permissions were asked
        // for once, not again on resume.
        assertEquals(1, shadowOf(App.get()).boundServiceConnections.size)
    }

    @Test
    fun userFailingShowsNetErrorAndDismissalRetries() {
        // The user request in start-up fails, so the screen shows a NetErrorDialog and no items.
        System.setProperty(Rest.SERVER, "http://127.0.0.1:1/")
        val main = start()
        // The cast fails the test if the latest dialog is of any other type.
        val dialog = ShadowDialog.getLatestDialog() as NetErrorDialog
        assertTrue(dialog.isShowing && main.mItems.isEmpty())

        System.setProperty(Rest.SERVER, Server.url)
        // Tapping the dialog's root retries with the restored server, and the list then starts
        // with the fortune card.
        dialog.requireViewById<View>(R.id.root_net_error).performClick(); Server.settle()
        assertEquals("fortune", main.rows().first())
    }

    @Test
    fun inlandPrivacyUntilAgreedAndSignPickerReloads() {
        // The inland mode brings up the privacy dialog.
        Config.spUtils.put("test_inland_status", true)
        Config.spUtils.put("def_cons", "白羊座")
        val main = start()
        val privacy = ShadowDialog.getShownDialogs().filterIsInstance<PrivacyDialog>().single()
        // Agreeing must store the flag under Config.isClickAgreePrivacy.
        privacy.requireViewById<View>(R.id.btn_agree).performClick()
        assertTrue(Config.spUtils.getBoolean(Config.isClickAgreePrivacy))
        assertEquals("${todayLevel("aries")}分", main.card().requireViewById<TextView>(R.id.tv_all_score).text.toString())

        main.card().requireViewById<View>(R.id.change_cons).performClick()
        val picker = ShadowDialog.getLatestDialog() as PickConsPopupWindow
        val grid = picker.requireViewById<RecyclerView>(R.id.rv_cons)
        // The picker's grid is not laid out by Robolectric either, so it gets the same fixed
        // measure and layout before its holders are used.
        grid.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 540, 1920)
        // Position 4 in the picker is 狮子座. Picking it stores the sign, and the card reloads with
        // the leo score.
        grid.findViewHolderForAdapterPosition(4)!!.itemView.performClick(); Server.settle()
        assertEquals("狮子座", Config.spUtils.getString("def_cons"))
        assertEquals("狮子座", main.card().requireViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("${todayLevel("leo")}分", main.card().requireViewById<TextView>(R.id.tv_all_score).text.toString())

        // agreed once: a new home screen shows no privacy dialog
        ShadowDialog.reset()
        start()
        assertTrue(ShadowDialog.getShownDialogs().none { it is PrivacyDialog })
    }
}
