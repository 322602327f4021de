/*
 * Checks the user centre and profile editing against the test server. seed posts a user and loads
 * it into App.user before each screen opens. The first test reads the user centre rows, follows
 * each link, opens the profile from the toolbar and edits name, sex, birthday, birth time and
 * birthplace through pickers and city search. It then saves and compares the server copy, App.user
 * and the redrawn rows. The other tests check that a failed reload or a failed save leaves the
 * form open with App.user unchanged, and that an incomplete form is refused with a toast.
 */
package com.solnevik.palm.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.beans.req.UserBody
import com.solnevik.palm.net.Rest
import com.solnevik.palm.widget.BaseToolbar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** User centre → profile edit → save; the server, App.user and the user centre show the change. */
@RunWith(RobolectricTestRunner::class)
class UserJobTest {

    /** A saved user on the server (the device's Did), loaded into App as the app does after GetUser. */
    private fun seed(place: String = "北京") = runBlocking {
        // The defaults give a complete profile; place can be overridden, and saveChecksTheForm
        // passes an empty one.
        Rest.api.postUser(UserBody().apply {
            name = "Ann"; sex = "1"; birthDay = "1990-03-07"; birthTime = "08:05"; birthPlace = place; lat = "39.90"; lng = "116.40"
        })
        // App.user is set from what the server returns, not from the body sent; !! fails the test
        // if no data comes back.
        App.user = Rest.api.getUser().data!!
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * The height is 1600, more than the settings test uses, so that every row fits and gets a
     * child view.
     */
    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 540, 1600)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The shown picker dialog lays out its wheels, then its sure button is tapped. */
    private fun sure() {
        // The main looper is idled first so the dialog's pending layout work runs before its
        // button is found.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun editProfileFromUserCentre() {
        Server.url
        seed()
        val user = open(UserActivity::class.java)
        val rv = user.findViewById<RecyclerView>(R.id.rv_user)!!
        var list = rows(rv)
        assertEquals("Ann", text(list[0], R.id.tv_name))
        assertEquals("1990-03-07", text(list[0], R.id.tv_birthday))
        // The drawable is checked by the resource id it was created from, which Robolectric's
        // shadow records.
        assertEquals(R.drawable.ic_pair_shaungyu, shadowOf(list[0].findViewById<ImageView>(R.id.iv_cons)!!.drawable).createdFromResId)
        // overseas by default: no orders row; rate, settings, feedback
        assertEquals(listOf(R.string.app_give_good_evaluate, R.string.app_setting, R.string.app_user_feedback).map { user.getString(it) },
            list.drop(1).map { text(it, R.id.tv_itemName) })
        // The rows are tapped in order, and each started intent is taken before the next tap.
        list[1].performClick()
        assertEquals("market://details?id=${user.packageName}", shadowOf(user).nextStartedActivity.dataString)
        list[2].performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(user).nextStartedActivity.component!!.className)
        list[3].performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(user).nextStartedActivity.action)

        // The profile screen opens from the toolbar's more image, not from a row.
        user.findViewById<BaseToolbar>(R.id.toolbar)!!.moreImageView.performClick()
        val profile = open(ProfileActivity::class.java, shadowOf(user).nextStartedActivity)
        val name = profile.findViewById<EditText>(R.id.et_name)!!
        assertEquals("Ann", name.text.toString())
        name.setText("Bea")
        profile.findViewById<View>(R.id.view_woman)!!.performClick()
        profile.findViewById<View>(R.id.view_birthday)!!.performClick()
        sure()
        val birthday = profile.findViewById<TextView>(R.id.tv_birthday)!!.text.toString()
        // The date itself is passed as the message, so a failure shows it; it must be well formed
        // and differ from the seeded one.
        assertTrue(birthday, birthday.matches(Regex("\\d{4}-\\d\\d-\\d\\d")) && birthday != "1990-03-07")
        profile.findViewById<View>(R.id.view_birthTime)!!.performClick()
        sure()
        // The time picker's default choice gives 12:30.
        assertEquals("12:30", profile.findViewById<TextView>(R.id.tv_birthTime)!!.text.toString())
        // city search: typing asks GetLocation; the suggestions show while the keyboard is up
        profile.findViewById<EditText>(R.id.et_birthplace)!!.setText("Lon")
        // Settled before the suggestion list is read.
        Server.settle()
        // The list is made visible directly, as the keyboard's showing would do.
        val cities = profile.findViewById<RecyclerView>(R.id.choice_city_view)!!.apply { visibility = View.VISIBLE }
        // single() fails unless exactly one suggestion comes back.
        val city = rows(cities).single()
        assertEquals("London", text(city, R.id.tv_fullName))
        city.performClick()
        assertEquals("London", profile.findViewById<EditText>(R.id.et_birthplace)!!.text.toString())

        profile.findViewById<View>(R.id.btn_save)!!.performClick()
        Server.settle()
        assertTrue(profile.isFinishing)
        val saved = runBlocking { Rest.api.getUser().data!! }
        // sex becomes 0 from the woman tap, and lat and lng come from the picked city rather than
        // the seeded Beijing values.
        assertEquals(listOf("Bea", 0, birthday, "12:30", "London", "51.51", "-0.13"),
            listOf(saved.name, saved.sex, saved.birthDay, saved.birthTime, saved.birthPlace, saved.lat, saved.lng))
        assertEquals(saved, App.user)
        // Laid out again so the rows bind the updated App.user.
        list = rows(rv)
        assertEquals("Bea", text(list[0], R.id.tv_name))
        assertEquals(birthday, text(list[0], R.id.tv_birthday))
    }

    @Test
    fun failedSaveKeepsTheForm() {
        Server.url
        seed()
        val profile = open(ProfileActivity::class.java)
        profile.findViewById<EditText>(R.id.et_name)!!.setText("Bea")
        // The returned handler is kept so it can be removed later and GetUser answers normally
        // again.
        val reload = Server.fail("Main/GetUser")
        profile.findViewById<View>(R.id.btn_save)!!.performClick()
        Server.settle(1)
        assertFalse(profile.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the loading ends with the failed reload
        // From here GetUser works again and only CreateOrUpdateUser fails.
        reload.server.removeContext(reload)
        Server.fail("Main/CreateOrUpdateUser")
        profile.findViewById<EditText>(R.id.et_name)!!.setText("Cid")
        profile.findViewById<View>(R.id.btn_save)!!.performClick()
        Server.settle(1)
        assertFalse(profile.isFinishing) // not saved: the edits stay on screen
        // Neither failed save has reached App.user.
        assertEquals("Ann", App.user.name)
    }

    @Test
    fun saveChecksTheForm() {
        Server.url
        // An empty birthplace makes the first save incomplete without touching the form.
        seed(place = "")
        val profile = open(ProfileActivity::class.java)
        val name = profile.findViewById<EditText>(R.id.et_name)!!
        val save = profile.findViewById<View>(R.id.btn_save)!!
        // Applies one change, clears earlier toasts so only this save's toast counts, then expects
        // the not-full message and the screen still open.
        fun refused(change: () -> Unit) {
            change()
            ShadowToast.reset()
            save.performClick()
            Server.settle(1)
            assertEquals(profile.getString(R.string.app_profile_not_full), ShadowToast.getTextOfLatestToast())
            assertFalse(profile.isFinishing)
        }
        refused { } // no birthplace stored and none picked
        // An empty name is refused too.
        name.setText("")
        refused { }
        name.setText("Ann")
        // The name is restored, so only the empty birth time is missing.
        refused { profile.findViewById<TextView>(R.id.tv_birthTime)!!.text = "" }
        // The birth time is restored and the birthday emptied instead.
        refused { profile.findViewById<TextView>(R.id.tv_birthTime)!!.text = "08:05"; profile.findViewById<TextView>(R.id.tv_birthday)!!.text = "" }
        // None of the refused saves reached the server: the birthplace is still empty.
        assertEquals("", runBlocking { Rest.api.getUser().data!!.birthPlace })
    }
}
