/*
 * Robolectric tests of Config's rules for when the notification prompt and the market dialog may
 * show, and of the in-land flag. Each test writes keys straight into Config.spUtils and checks the
 * Config predicates after every change, so each assertion follows the stored values step by step.
 */
package com.solnevik.palm

import android.app.Activity
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.solnevik.palm.widget.dialog.NotifyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L
    private val sp get() = Config.spUtils

    @Test
    fun notifyDialogShowsUntilOpenedAndThreeDaysAfterNotNow() {
        assertTrue(Config.canShowNotifyDialog())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Tapping btn_next_time on a shown NotifyDialog stores a not-now time, which hides the
        // prompt.
        NotifyDialog(activity).apply { show() }.findViewById<View>(R.id.btn_next_time)!!.performClick()
        assertFalse(Config.canShowNotifyDialog())
        // Boundary case: one minute short of three days still hides the prompt; exactly three days
        // shows it again.
        sp.put("notify_not_open_time", System.currentTimeMillis() - 3 * day + 60_000)
        assertFalse(Config.canShowNotifyDialog())
        sp.put("notify_not_open_time", System.currentTimeMillis() - 3 * day)
        assertTrue(Config.canShowNotifyDialog())
        // With notify_open_status true, the prompt stays hidden even though three days have
        // passed.
        sp.put("notify_open_status", true)
        assertFalse(Config.canShowNotifyDialog())
    }

    @Test
    fun marketDialogNeedsThreeVisitsADayAfterInstallOrCloseAndNoNever() {
        // Two days before now as a TimeUtils date string, so the one-day wait after install or
        // close has passed.
        val ago = TimeUtils.millis2String(System.currentTimeMillis() - 2 * day)
        sp.put("install_app_time", ago)
        // The detail-visit count must reach three: two fails and three passes.
        sp.put("in_fortune_detail_count", 2)
        assertFalse(Config.canShowMarketDialog())
        sp.put("in_fortune_detail_count", 3)
        assertTrue(Config.canShowMarketDialog())
        sp.put("close_market_dialog_time", TimeUtils.getNowString())
        assertFalse(Config.canShowMarketDialog())
        sp.put("close_market_dialog_time", ago)
        sp.put("never_show_market_status", true)
        assertFalse(Config.canShowMarketDialog())
        sp.put("never_show_market_status", false)
        sp.put("install_app_time", TimeUtils.getNowString())
        assertFalse(Config.canShowMarketDialog())
    }

    @Test
    fun inLandFlagSwitchesChannel() {
        // By default Config is not in-land and reports the Google Play channel.
        assertEquals(listOf(false, "Google Play"), listOf(Config.isInLand(), Config.getChannel()))
        // The third argument makes SPUtils commit synchronously before the next read.
        sp.put("test_inland_status", true, true)
        assertEquals(listOf(true, "Official"), listOf(Config.isInLand(), Config.getChannel()))
    }
}
