package com.solnevik.palm

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.solnevik.palm.ui.SplashActivity
import com.sun.net.httpserver.HttpContext
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * The app's start (README): the backend replacement on a free port, the launcher activity with the
 * real App, and each activity the app starts after it. Prints every screen's texts and writes a
 * screenshot of it to target/screens/. Run with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        Server.url
        var intent: Intent? = Intent(Intent.ACTION_MAIN).setClass(App.get(), SplashActivity::class.java)
        var n = 0
        while (intent != null && n < 6) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            Server.settle()
            show(activity, ++n)
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(activity: Activity, n: Int) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 540, 960)
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        val bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$n-${activity.javaClass.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${activity.javaClass.name}: $texts -> $file")
    }
}

/** Test side of the start: one backend replacement per test JVM, the app pointed at it. */
object Server {
    private var app: Any? = null
    private var base = ""

    /** A fresh backend for each test (Robolectric makes a new App per test), which calls this first. */
    val url: String
        get() {
            // Robolectric's MediaPlayer decodes nothing: every media file plays for one second.
            ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
            if (app !== App.get()) {
                app = App.get()
                // utilcode's SPUtils and EventBus keep their state in statics across Robolectric's tests
                SPUtils.getInstance("palm_seer").clear(true)
                EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
                base = server.Backend.start().also { System.setProperty("palm.server", it) }
            }
            return base
        }

    /** From now on the backend answers [path] with a failure result, sent with the HTTP status [http]. */
    fun fail(path: String, http: Int = 200): HttpContext =
        server.Backend.server!!.createContext("/$path") { ex ->
            val b = "{\"status\":500,\"msg\":\"failed\"}".toByteArray()
            ex.sendResponseHeaders(http, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }

    /** Lets the main looper and the app's network threads run for a while (the clock moves on). */
    fun settle(seconds: Int = 3) {
        repeat(seconds * 10) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }
}
