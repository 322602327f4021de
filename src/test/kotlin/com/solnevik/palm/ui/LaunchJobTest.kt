/*
 * Holds shared launch helpers and the tests of SplashActivity's routing against the backend
 * replacement. launchApp builds the splash and pumps the main looper in real time so the version
 * reply can arrive; the tests then settle the clock past the one-second video and read which
 * activity was started next. canSkip edits the backend's version record for one test and restores
 * it afterwards.
 */
package com.solnevik.palm.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.ui.guide.GuideActivity
import com.solnevik.palm.ui.main.MainActivity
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
import org.robolectric.shadows.ShadowToast

/** The launcher as the system starts it; waits (real time) for the version reply, before the video ends. */
internal fun launchApp(): SplashActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
    // Thirty rounds of a 50 ms real sleep plus an idle, about 1.5 s, run only the tasks already
    // due, so the reply lands while the video-ending clock stays put.
    repeat(30) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
    return splash
}

/** Text of the latest toast (ToastUtils shows its own view). */
internal fun toastText(): String {
    // Concatenates, depth first, the text of every TextView under the toast's custom view; any
    // other view adds nothing.
    fun text(v: View?): String = if (v is TextView) v.text.toString()
    else if (v is ViewGroup) (0 until v.childCount).joinToString("") { text(v.getChildAt(it)) } else ""
    // Falls back to the plain toast text when there is no custom view or it holds no text, and to
    // "" when there is no toast.
    return text(ShadowToast.getLatestToast()?.view).ifEmpty { ShadowToast.getTextOfLatestToast() ?: "" }
}

/**
 * The target's class name, or null for a null intent or one without a component.
 */
internal fun Intent?.target() = this?.component?.className

/** SplashActivity plays the video, then routes by has_create_user and GetVersion's canSkip. */
@RunWith(RobolectricTestRunner::class)
class LaunchJobTest {

    @Before
    fun fresh() {
        // A fresh backend and cleared preferences before each test.
        Server.url
    }

    private fun canSkip(value: Boolean, block: () -> Unit) {
        // This edits the shared backend data in place, so finally puts CanSkip back to true for
        // the tests that follow.
        val version = server.Backend.data.getAsJsonObject("version")
        version.addProperty("CanSkip", value)
        try { block() } finally { version.addProperty("CanSkip", true) }
    }

    @Test
    fun newDeviceWithoutSkipIsCreatedThenEveryLaunchGoesToMain() = canSkip(false) {
        val splash = launchApp()
        // Two more seconds end the one-second video, after which the splash routes.
        Server.settle(2)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.target())
        assertTrue(splash.isFinishing)
        assertTrue(Config.spUtils.getBoolean("has_create_user"))
        // Creating the user on the server also stores a default sign in def_cons.
        assertEquals("白羊座", Config.spUtils.getString("def_cons"))

        val next = launchApp()
        Server.settle(2)
        assertEquals(MainActivity::class.java.name, shadowOf(next).nextStartedActivity.target())
    }

    @Test
    fun newDeviceGoesToGuideWhenTheServerLetsItSkip() {
        val splash = launchApp()
        // Before the clock moves nothing is started, even though the version reply is already in.
        assertNull("nothing before the video ends", shadowOf(splash).nextStartedActivity)
        Server.settle(2)
        assertEquals(GuideActivity::class.java.name, shadowOf(splash).nextStartedActivity.target())
        assertFalse(Config.spUtils.getBoolean("has_create_user"))
    }

    @Test
    fun serverDownWhileCreatingShowsErrorAndSplashStays() = canSkip(false) {
        val splash = launchApp()
        // Port 1 makes the create-user call fail, which relies on the address being read per
        // request; finally restores the real one.
        System.setProperty("palm.server", "http://127.0.0.1:1/")
        try { Server.settle(2) } finally { System.setProperty("palm.server", Server.url) }
        assertEquals(App.get().getString(R.string.app_request_error), toastText())
        // On failure the splash neither routes nor finishes, and the user is not marked as
        // created.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
        assertFalse(Config.spUtils.getBoolean("has_create_user"))
    }
}
