package com.solnevik.palm.ui.web

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.Gson
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.Server
import com.solnevik.palm.net.Rest
import com.solnevik.palm.ui.main.MainActivity
import com.solnevik.palm.ui.palmistry.CameraActivity
import com.solnevik.palm.ui.subscribe.SubscribeActivity
import com.solnevik.palm.widget.BaseWebView
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File
import java.lang.reflect.Proxy
import java.net.URL

/** The system web view inside the X5 one (no X5 core here). */
internal fun inner(web: Activity) = web.findViewById<BaseWebView>(R.id.web_view)!!.view as WebView

/** Whether the bridge answered the last prompt (confirmed or cancelled it). */
internal var answered = false

/** The page's JS prompt, through the web chrome client the activity installed; returns what the bridge confirmed. */
internal fun prompt(web: Activity, message: String): String? {
    val receiver = Class.forName("android.webkit.JsResult\$ResultReceiver")
    answered = false
    val result = JsPromptResult::class.java.getDeclaredConstructor(receiver)
        .newInstance(Proxy.newProxyInstance(receiver.classLoader, arrayOf(receiver)) { _, _, _ -> answered = true; null })
    shadowOf(inner(web)).webChromeClient.onJsPrompt(inner(web), inner(web).url, message, "", result)
    answered = answered || shadowOf(result).wasCancelled()
    return JsPromptResult::class.java.getMethod("getStringResult").invoke(result) as String?
}

/** A web product from the home list → WebViewActivity and its JS bridge, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf()

    private fun open(url: String) = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(App.get(), WebViewActivity::class.java).putExtra("address", url)).setup().get()

    @Test
    fun webProductWithBridge() {
        val base = Server.url
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Server.settle()
        var v: View? = views(main.window.decorView).first { it is TextView && it.text.toString() == "姓名測試" }
        while (!v!!.isClickable) v = v.parent as View
        v.performClick()
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val url = "${base}web/21"
        assertEquals(url, shadowOf(inner(web)).lastLoadedUrl)
        val chrome = shadowOf(inner(web)).webChromeClient
        chrome.onReceivedTitle(inner(web), URL(url).readText().substringAfter("<title>").substringBefore("</title>"))
        assertEquals("姓名測試", web.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        val bar = web.findViewById<ProgressBar>(R.id.pb_web)!!
        chrome.onProgressChanged(inner(web), 40)
        assertEquals(40 to View.VISIBLE, bar.progress to bar.visibility)
        chrome.onProgressChanged(inner(web), 100)
        assertEquals(View.GONE, bar.visibility)

        val user = Gson().fromJson(prompt(web, """__invoke__{"cmd":"fetchUserInfo"}"""), Map::class.java)
        assertEquals(App.user.id.toString() to App.deviceId, user["userId"] to user["deviceId"])
        assertEquals(0.0, user["subscribe"])

        Config.spUtils.put("test_inland_status", true) // inland: the pay dialog offers WeChat / Alipay
        // pay: dialog → unify order → WeChat stand-in (unpaid) → the page's callback gets 0
        val pay = """__invoke__{"cmd":"mseer","args":{"type":"1","order_id":"H5-1","goods_id":"web_name","callback":"onPay"}}"""
        assertEquals("xxx", prompt(web, pay))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pay)!!.performClick()
        Server.settle()
        assertEquals("javascript:onPay(0)", shadowOf(inner(web)).lastLoadedUrl)

        // the page's file chooser → camera from_web → the picked picture back as a Uri
        var picked: Array<Uri>? = null
        chrome.onShowFileChooser(inner(web), ValueCallback { picked = it }, null)
        val cameraStart = shadowOf(web).nextStartedActivityForResult
        assertEquals(CameraActivity.FROM_WEB, cameraStart.intent.getStringExtra(CameraActivity.FROM))
        shadowOf(App.get()).grantPermissions(CAMERA)
        val camera = Robolectric.buildActivity(CameraActivity::class.java, cameraStart.intent).setup().get()
        val file = File(App.get().cacheDir, "hand.png").apply { writeText("png") }
        camera.picPathByAlbum(file.path)
        shadowOf(web).receiveResult(cameraStart.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        assertEquals(file.name, picked!!.single().lastPathSegment)

        prompt(web, """__invoke__{"cmd":"jumpClientPage","args":{"pageId":"1","callback":"onSub"}}""")
        assertEquals(SubscribeActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)

        // back: first through the page history, then the screen closes
        shadowOf(inner(web)).setCanGoBack(true)
        web.onBackPressed()
        assertEquals(1 to false, shadowOf(inner(web)).goBackInvocations to web.isFinishing)
        shadowOf(inner(web)).setCanGoBack(false)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun bridgeCommands() {
        Server.url
        Config.spUtils.put("test_debug_status", true) // debug toasts show
        val web = open("${Server.url}web/a1")
        EventBus.getDefault().post("event_subscribe_success") // before the page asked for the subscribe page
        assertEquals(listOf<String>(), ShadowLog.getLogsForTag("EventBus").map { it.msg })
        fun toast(message: String): String? {
            ShadowToast.reset()
            prompt(web, message)
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("cmd isEmpty", toast("""__invoke__{"args":{}}"""))
        assertEquals("undefined cmd", toast("""__invoke__{"cmd":"share"}"""))
        assertEquals("parseH5Json error", toast("""__invoke__{"cmd":"""))
        assertTrue(answered) // the page's script goes on
        assertEquals("args isEmpty", toast("""__invoke__{"cmd":"mseer"}"""))
        assertEquals("H5 参数异常", toast("""__invoke__{"cmd":"mseer","args":{"type":"1","order_id":"H5-1","goods_id":"web_name"}}"""))
        assertEquals("parseH5Json error", toast("""__invoke__{"cmd":"jumpClientPage","args":{"pageId":"1"}}"""))
        assertTrue(answered)
        assertNull(shadowOf(web).nextStartedActivity)
        // a messaging link on a device without that app: not opened, the page stays
        shadowOf(App.get()).checkActivities(true)
        assertTrue(shadowOf(inner(web)).webViewClient.shouldOverrideUrlLoading(inner(web), "weixin://dl/chat"))
        // not a bridge message: the page's own prompt stays unanswered
        assertNull(prompt(web, "your name?"))
        prompt(web, """__invoke__{"cmd":"jumpClientPage","args":{"pageId":"0","callback":"cb"}}""")
        assertTrue(web.isFinishing)
    }

    @Test
    fun overseasPageGooglePay() {
        Server.url
        runBlocking { App.user = Rest.api.getUser().data!! }
        val web = open("${Server.url}web/22")
        prompt(web, """__invoke__{"cmd":"mseer","args":{"type":"3","order_id":"H5-2","goods_id":"web_love","callback":"onPay"}}""")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pay)!!.performClick() // Google Pay is preselected
        Server.settle()
        // no Play Store here: billing answers BILLING_UNAVAILABLE, the page hears nothing
        assertEquals("${Server.url}web/22", shadowOf(inner(web)).lastLoadedUrl)
        payOnPlayStore("web_love")
        Server.settle()
        assertEquals("javascript:onPay(1)", shadowOf(inner(web)).lastLoadedUrl)
        assertFalse(web.isFinishing)
    }
}

/** Test only: the Play Store's purchase broadcast to the billing client the app started (none here by itself). */
internal fun payOnPlayStore(sku: String) {
    val purchase = """{"orderId":"GPA.1","packageName":"${App.get().packageName}","productId":"$sku","purchaseState":0,"purchaseToken":"tok-$sku"}"""
    App.get().sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", 0)
        .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", arrayListOf(purchase))
        .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", arrayListOf("sig")))
}
