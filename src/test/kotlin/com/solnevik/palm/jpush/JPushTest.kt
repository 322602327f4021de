/*
 * Robolectric tests of the push path. A JPush broadcast sent to the app package should lead to
 * notification 12 on channel cons, built by NotifyHelper from the backend replacement's fortune
 * data. The tests inflate the posted RemoteViews into a FrameLayout and compare their texts and
 * progress bars with values computed from the same data. They also cover the NotifyDialog open
 * button, including the fallback to the app-details settings page, and the cases where nothing is
 * posted.
 */
package com.solnevik.palm.jpush

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RemoteViews
import android.widget.TextView
import cn.jpush.android.service.JPushMessageReceiver
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.beans.FortuneItemBean
import com.solnevik.palm.beans.resp.UserBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.ui.fortune.FortuneDetailActivity
import com.solnevik.palm.utils.ConsUtils
import com.solnevik.palm.widget.dialog.NotifyDialog
import com.solnevik.palm.widget.notify.NotifyHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class JPushTest {

    private val app get() = App.get()
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Broadcasts a JPush action with an optional message, then settles so that network replies and
     * main-looper work finish before the assertions.
     */
    private fun push(action: String, message: String? = null) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message))
        Server.settle()
    }

    /**
     * Applies the RemoteViews to a new FrameLayout and reads each id in order: a ProgressBar as
     * its progress number, any other view as TextView text; a view of another type throws
     * ClassCastException.
     */
    private fun texts(views: RemoteViews, vararg ids: Int): List<String> {
        val root = views.apply(app, FrameLayout(app))
        return ids.map { root.findViewById<View>(it).let { v -> if (v is ProgressBar) "${v.progress}" else (v as TextView).text.toString() } }
    }

    /**
     * The order is the app name, the total and three category percentages, then the three progress
     * bars, matching the expected lists below.
     */
    private val ids = intArrayOf(R.id.tv_appName, R.id.tv_allPercent, R.id.tv_lovePercent, R.id.tv_moneyPercent,
        R.id.tv_workPercent, R.id.pb_love, R.id.pb_money, R.id.pb_work)

    @Test
    fun todayFortunePushPostsNotificationAndTapOpensDetail() {
        // Gives this test's App a fresh backend and cleared preferences.
        Server.url
        App.user = UserBean(name = "Mia", birthDay = "1990-8-5")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Clicking btn_open_notify turns notifications on for the app; the last test shows that
        // with notify_open_status false nothing is posted.
        NotifyDialog(activity).apply { show() }.findViewById<View>(R.id.btn_open_notify)!!.performClick()

        push(JPushMessageReceiver.ACTION_MESSAGE, "{\"type\":\"today_fortune\"}")

        // The birthday 1990-8-5 is expected to resolve to leo, so the same fortune is fetched here
        // for comparison.
        val today = runBlocking { Rest.api.getFortunes("leo") }.data!!.yunshi_today!!
        val n = shadowOf(manager).getNotification(12)
        assertEquals("cons", n.channelId)
        // Levels are scaled by 20 and right-aligned to three characters, so level 1 gives " 20"
        // and level 5 gives "100".
        fun pad(level: Int) = "${level * 20}".padStart(3)
        // The total is scaled but not padded, and the three bars hold the raw levels.
        val expected = listOf(Config.appName, "${today.all_level * 20}", pad(today.love_level), pad(today.finance_level),
            pad(today.career_level), "${today.love_level}", "${today.finance_level}", "${today.career_level}")
        // Both the collapsed and the expanded layouts must carry the same texts and the sign
        // image.
        for (views in listOf(n.contentView, n.bigContentView)) {
            assertEquals(expected, texts(views, *ids))
            val image = views.apply(app, FrameLayout(app)).findViewById<ImageView>(R.id.iv_notifyCons)
            // The image's resource id is read from the private mResource field by reflection,
            // because the ImageView exposes only its drawable.
            assertEquals(ConsUtils.getConsBean("狮子座")!!.notifyResId, ReflectionHelpers.getField<Int>(image, "mResource"))
        }

        // Sending the content intent and idling the main looper should start
        // FortuneDetailActivity.
        n.contentIntent.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(FortuneDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** Where the system has no notification settings page, the app's details page opens. */
    @Test
    fun openNotifyFallsBackToTheAppDetailsPage() {
        // A settings component answers ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI.
        val details = ComponentName("com.android.settings", "com.android.settings.AppDetails")
        shadowOf(app.packageManager).addActivityIfNotPresent(details)
        shadowOf(app.packageManager).addIntentFilterForActivity(details, IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package") })
        // With checkActivities(true), starting an intent that no activity resolves throws, so an
        // unavailable notification-settings page forces the fallback.
        shadowOf(app).checkActivities(true)
        // Notifications are off, so the open button has to send the user to a settings page.
        shadowOf(manager).setNotificationsEnabled(false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        NotifyDialog(activity).apply { show() }.findViewById<View>(R.id.btn_open_notify)!!.performClick()
        assertEquals("package:${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun levelsShowAsPaddedPercentages() {
        Server.url
        // Edge levels: 0 gives "  0", 5 gives "100", and a total of 1 gives a plain "20".
        val data = FortuneItemBean.Data().apply { all_level = 1; love_level = 0; finance_level = 1; career_level = 5 }
        NotifyHelper.showNotify(app, data, null)
        val n = shadowOf(manager).getNotification(12)
        assertEquals(listOf(Config.appName, "20", "  0", " 20", "100", "0", "1", "5"), texts(n.contentView, *ids))
    }

    @Test
    fun nothingPostedWhenNotificationsOffOrMessageMalformed() {
        Server.url
        App.user = UserBean(name = "Mia", birthDay = "1990-8-5")
        // With notify_open_status false, neither a today_fortune message nor an arrived
        // notification posts anything.
        Config.spUtils.put("notify_open_status", false)
        push(JPushMessageReceiver.ACTION_MESSAGE, "{\"type\":\"today_fortune\"}")
        push(JPushMessageReceiver.ACTION_NOTIFICATION_ARRIVED)
        assertNull(shadowOf(manager).getNotification(12))

        Config.spUtils.put("notify_open_status", true)
        // Truncated JSON and an unknown type are both ignored without posting and without a crash.
        push(JPushMessageReceiver.ACTION_MESSAGE, "{\"type\":")
        push(JPushMessageReceiver.ACTION_MESSAGE, "{\"type\":\"other\"}")
        assertNull(shadowOf(manager).getNotification(12))
        // With notifications on, an arrived-notification broadcast alone posts exactly one active
        // notification, id 12.
        push(JPushMessageReceiver.ACTION_NOTIFICATION_ARRIVED)
        assertEquals(12, shadowOf(manager).activeNotifications.single().id)
    }
}
