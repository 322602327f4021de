/*
 * Drives the palm-reading flow end to end under Robolectric. The flow runs from MainActivity
 * through CameraActivity, AlbumActivity, DiscernResultActivity and WriteInfoActivity (with a
 * detour to SubscribeActivity) to PalmistryResultActivity, with pictures served by the in-memory
 * Media provider that picture() fills. next() checks the class of the intent an activity just
 * started, builds that activity from it and calls Server.settle; v(), views() and clickText() find
 * and press views. Each test reads Server.url and registers Media before any activity starts. The
 * two discern tests start DiscernResultActivity directly with a picture path to reach its failure
 * branches.
 */
package com.solnevik.palm.ui.palmistry

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.palm.App
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.ui.main.MainActivity
import com.solnevik.palm.ui.result.PalmistryResultActivity
import com.solnevik.palm.ui.result.WriteInfoActivity
import com.solnevik.palm.ui.subscribe.SubscribeActivity
import com.solnevik.palm.widget.SubMaskView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Home screen's AI palm product → camera → album → discern → write info → reading. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PalmistryJobTest {

    /** MediaStore's images as a table, so the album's own query (types, newest first) runs on it. */
    class Media : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database that belongs to this provider
         * instance; the columns carry MediaStore's column names so queries written against
         * MediaStore work unchanged.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("create table images(_id integer primary key, _data text, bucket_display_name text, _display_name text, _size integer, mime_type text, date_modified integer)")
        }
        override fun onCreate() = true
        /**
         * The uri is ignored and projection, selection, arguments and sort order go straight to
         * SQLite without grouping, so the album's own filter and ordering decide which rows come
         * back and in what order.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query("images", p, s, a, null, null, o)
        /**
         * The returned URI ends in the new row id; with an integer primary key the first two
         * inserts get 1 and 2.
         */
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("images", null, values))
        override fun getType(uri: Uri): String? = null
        /**
         * Deleting and updating change nothing and report zero rows.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Writes an 80×120 PNG of a single colour, or plain text when image is false, into cacheDir
     * and registers it as image/png in bucket "Camera" with the given date_modified; with image
     * false the row still claims image/png while the bytes are not a picture.
     */
    private fun picture(name: String, time: Long, image: Boolean = true): String {
        val file = File(App.get().cacheDir, name)
        if (image) file.outputStream().use {
            Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(230, 180, 150)) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        } else file.writeText("not a picture")
        App.get().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DATA, file.path); put("bucket_display_name", "Camera")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png"); put(MediaStore.Images.Media.DATE_MODIFIED, time)
        })
        return file.path
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each call consumes one
     * start; a null or wrong class fails the assertion, setup() runs the lifecycle up to resume,
     * and settle defaults to 3.
     */
    private inline fun <reified T : Activity> next(from: Activity, settle: Int = 3): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { Server.settle(settle) }
    }

    /**
     * Works on an Activity or a View receiver; any other receiver throws ClassCastException and a
     * missing id throws from !!.
     */
    private fun <T : View> Any.v(id: Int): T = (if (this is Activity) findViewById<T>(id) else (this as View).findViewById<T>(id))!!

    /**
     * Depth-first list with each parent before its children, so first() in clickText finds the
     * earliest match in layout order.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf()

    private fun clickText(root: View, text: String) {
        // Text must match exactly; with no match first() throws NoSuchElementException.
        var v: View? = views(root).first { it is TextView && it.text.toString() == text }
        // Labels usually sit inside a clickable container, so the walk climbs parents until one
        // takes clicks.
        while (!v!!.isClickable) v = v.parent as View
        v.performClick()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun albumPictureToReading() {
        Server.url
        // The granted permissions keep the camera screen from asking for them.
        shadowOf(App.get()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, RECORD_AUDIO)
        // Registered under MediaStore.AUTHORITY, so inserts into EXTERNAL_CONTENT_URI land in
        // Media.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        picture("old.png", 1)
        // Dated 2 against old.png's 1, so hand.png is the newest and sorts to the album's first
        // row.
        val hand = picture("hand.png", 2)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Server.settle()
        clickText(main.window.decorView, "AI手相")
        val camera = next<CameraActivity>(main, 1)
        camera.v<View>(R.id.iv_choice_picture).performClick()
        // backing out of the album brings no intent back: the camera stays open
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertFalse(camera.isFinishing)
        camera.v<View>(R.id.iv_choice_picture).performClick()
        val albumIntent = shadowOf(camera).nextStartedActivityForResult.intent
        val album = Robolectric.buildActivity(AlbumActivity::class.java, albumIntent).setup().get()
        Server.settle(1)
        // Row 0 is the newest picture; tv_sure returns it in the result intent's "path" extra.
        album.v<RecyclerView>(R.id.rv_album).getChildAt(0)!!.performClick()
        album.v<View>(R.id.tv_sure).performClick()
        val picked = shadowOf(album).resultIntent
        assertEquals(hand, picked.getStringExtra("path")) // newest first
        // The album's result is handed back to the camera as the answer to the same album intent,
        // which starts the discern step.
        shadowOf(camera).receiveResult(albumIntent, Activity.RESULT_OK, picked)

        val discern = next<DiscernResultActivity>(camera, 12)
        assertEquals(View.VISIBLE, discern.v<View>(R.id.view_success).visibility)
        val write = next<WriteInfoActivity>(discern)
        write.v<View>(R.id.btn_viewNow).performClick()
        // Pressing before the birthplace is filled only shows the profile-not-full toast.
        assertEquals(write.getString(R.string.app_profile_not_full), toast())
        write.v<EditText>(R.id.et_birthplace).setText("台")
        Server.settle(1)
        val cities = write.v<RecyclerView>(R.id.cityView).apply {
            visibility = View.VISIBLE // the soft keyboard shows the city list
            // Without an exact measure and layout the RecyclerView has created no rows and
            // getChildAt(0) would be null.
            measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 540, 600)
        }
        cities.getChildAt(0)!!.performClick()
        write.v<View>(R.id.btn_viewNow).performClick()
        Server.settle(1)
        // The same button then leads to the reading on the second press, while WriteInfoActivity
        // stays open under the subscribe screen.
        next<SubscribeActivity>(write) // first reading of a non-subscriber
        write.v<View>(R.id.btn_viewNow).performClick()
        Server.settle(1)

        val result = next<PalmistryResultActivity>(write)
        assertTrue(write.isFinishing) // not kept behind the reading
        val list = result.v<RecyclerView>(R.id.rv_result)
        assertEquals(1 + 5, list.adapter!!.itemCount) // header + the items after the first
        assertEquals("台北", list.getChildAt(0)!!.v<TextView>(R.id.tv_birthplace).text.toString())
        val root = result.v<ViewGroup>(R.id.rootView)
        // The mask is checked as the root's last child, so it lies on top of the reading.
        assertTrue(root.getChildAt(root.childCount - 1) is SubMaskView) // locked, not subscribed
    }

    @Test
    fun failedOrderEndsTheLoading() {
        Server.url
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        // Only that path is made to answer 500; the rest of the server answers normally.
        Server.fail("Main/LuckPalmistryCreateOrder", 500)
        // Starting DiscernResultActivity directly with "palmistryPath" skips camera and album.
        val intent = Intent(App.get(), DiscernResultActivity::class.java).putExtra("palmistryPath", picture("hand.png", 1))
        val discern = Robolectric.buildActivity(DiscernResultActivity::class.java, intent).setup().get()
        Server.settle(12)
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the loading ends with the failed order
        assertTrue(discern.isFinishing)                       // and the screen, where back does nothing, closes
    }

    @Test
    fun notAHandGivesTheErrorAndRetake() {
        Server.url
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        val intent = Intent(App.get(), DiscernResultActivity::class.java)
            .putExtra("palmistryPath", picture("note.png", 3, image = false)).putExtra("type", DiscernResultActivity.TYPE_CHOICE)
        val discern = Robolectric.buildActivity(DiscernResultActivity::class.java, intent).setup().get()
        Server.settle(2)
        assertEquals(View.VISIBLE, discern.v<View>(R.id.view_error).visibility)
        assertEquals(discern.getString(R.string.app_discern_error_by_choice), discern.v<TextView>(R.id.tv_discernError).text.toString())
        val retake = discern.v<TextView>(R.id.btn_reTakePicture)
        assertEquals(discern.getString(R.string.app_re_choice_picture), retake.text.toString())
        // The retake button closes the screen instead of opening a new one.
        retake.performClick()
        assertTrue(discern.isFinishing)
    }
}
