/*
 * Drives the settings screen, the About screen and the inner settings screen through Robolectric,
 * and checks each one by what it shows and which intent it starts. The first test walks settings
 * rows to the privacy and terms pages and to About, where a twelfth tap on the root opens inner
 * settings. The second test seeds two stored flags, taps the platform switch and expects a toast,
 * both flags removed and a process exit. Exit is caught by a temporary SecurityManager, so the
 * test can then reopen screens to see what a restart would read.
 */
package com.solnevik.palm.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.net.Rest
import com.solnevik.palm.test.InnerSettingActivity
import com.solnevik.palm.ui.AboutActivity
import com.solnevik.palm.ui.web.WebViewActivity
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
import java.security.Permission
import java.time.Duration

/** Settings rows → privacy / terms pages and About; 12 taps on About → inner settings and its switches. */
@RunWith(RobolectricTestRunner::class)
class SettingJobTest {

    /**
     * setup() takes the activity through create, start and resume before get() returns it; with a
     * null intent Robolectric builds a default one for the class.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(cls, intent).setup().get()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    /**
     * Robolectric hands out each started intent only once, so every call takes the next one and
     * returns null when none is left.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun settingsAboutAndInnerSettings() {
        // The value is unused, so only the access itself matters, and it comes before any activity
        // starts.
        Server.url
        val setting = open(SettingActivity::class.java)
        val rv = setting.findViewById<RecyclerView>(R.id.rv_setting)!!
        // A RecyclerView creates no row views until it is measured and laid out, so without these
        // two calls childCount would be 0 and the row taps below would fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 540, 960)
        assertEquals(3, rv.childCount)
        rv.getChildAt(0).performClick()
        // The privacy row's intent is kept so it can both be checked and used to open the web
        // screen.
        val privacy = next(setting)
        assertEquals(Config.privacyLink, privacy.getStringExtra("address"))
        assertFalse(open(WebViewActivity::class.java, privacy).isFinishing)
        rv.getChildAt(1).performClick()
        assertEquals(Config.userProtocolLink, next(setting).getStringExtra("address"))
        rv.getChildAt(2).performClick()
        val about = open(AboutActivity::class.java, next(setting))
        assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_app_name))
        assertEquals(about.getString(R.string.app_version, "2.0.1"), text(about, R.id.tv_version))
        assertEquals(about.getString(R.string.app_about_us), text(about, R.id.toolbar_title))

        val root = about.findViewById<View>(R.id.rootView)!!
        // Eleven taps must start nothing: next() returning null shows the counter has not fired
        // yet.
        repeat(11) { root.performClick() }
        assertNull(next(about))
        // The twelfth tap is the one that starts InnerSettingActivity.
        root.performClick()
        val inner = open(InnerSettingActivity::class.java, next(about))
        // Compared as one list, so a failure shows every label at once, in the order of the ids
        // below.
        assertEquals(listOf("海外", "正式", Rest.baseUrl, Rest.unifyOrderUrl, "Google Play"),
            listOf(R.id.tv_platformEnv, R.id.tv_urlEnv, R.id.tv_host, R.id.tv_unifyOrderUrl, R.id.tv_channel).map { text(inner, it) })
    }

    /** The app ends its process after storing the flags: the test turns that exit into an exception. */
    private fun runUntilExit(): Boolean {
        // Kept so the finally block can put it back whatever happens.
        val before = System.getSecurityManager()
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            // Empty, so that every check other than exit is allowed and the looper can run
            // normally.
            override fun checkPermission(perm: Permission?) {}
            // Turns System.exit into a SecurityException, which stops the test process from
            // ending.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // Runs main-looper tasks due within 600 ms; if none of them exits, false comes back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            return false
        } catch (e: Exception) {
            // The exception may arrive wrapped, so the whole cause chain is searched for the
            // SecurityException.
            return generateSequence<Throwable>(e) { it.cause }.any { it is SecurityException }
        } finally {
            // Restored even on failure, so later tests run under the original manager.
            @Suppress("DEPRECATION")
            System.setSecurityManager(before)
        }
    }

    @Test
    fun platformSwitchFlipsOnlyThePlatformAndEnds() {
        Server.url
        // Both flags are set so the switch can be seen to remove them.
        Config.spUtils.put("has_create_user", true)
        Config.spUtils.put("test_debug_status", true)
        val inner = open(InnerSettingActivity::class.java)
        assertEquals(listOf("海外", "测试", "Google Play"), listOf(R.id.tv_platformEnv, R.id.tv_urlEnv, R.id.tv_channel).map { text(inner, it) })
        inner.findViewById<View>(R.id.btn_switchPlatformEnv)!!.performClick()
        assertEquals("切换成功，请重启手相App", ShadowToast.getTextOfLatestToast())
        assertFalse(Config.spUtils.contains("has_create_user"))
        assertFalse(Config.spUtils.contains("test_debug_status"))
        // True only if the exit came within the 600 ms that runUntilExit idles.
        assertTrue(runUntilExit())
        assertTrue(inner.isFinishing)
        // the next start reads the switched platform and the kept environment
        assertTrue(Config.isInLand() && Config.isDebug())
        assertEquals("Official", Config.getChannel())
        // Five rows rather than the four seen overseas.
        assertEquals(5, open(UserActivity::class.java).findViewById<RecyclerView>(R.id.rv_user)!!.adapter!!.itemCount) // + my orders
        assertFalse(Config.spUtils.contains("has_create_user"))
    }
}
