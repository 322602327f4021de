/*
 * Hosts a web page whose URL comes from the "address" intent extra, and bridges the page's
 * JavaScript to native features. The page calls native code through a prompt whose message starts
 * with "__invoke__" followed by JSON. The chrome client intercepts that prompt, parseH5Json
 * dispatches on the command, and the answer goes back through the prompt result. Payment commands
 * open a region-specific dialog, create a unified order through PayUtils, run the chosen payment
 * flow and then call the page's named JavaScript callback with 1 or 0. JavaScript is switched on
 * in onResume and off in onStop.
 */
package com.solnevik.palm.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ycbjie.webviewlib.DefaultHandler
import com.ycbjie.webviewlib.InterWebListener
import com.ycbjie.webviewlib.X5WebChromeClient
import com.ycbjie.webviewlib.X5WebViewClient
import com.solnevik.module_common.ext.debugToast
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.JsCallBean
import com.solnevik.palm.beans.resp.UnifyOrderBean
import com.solnevik.palm.ui.palmistry.CameraActivity
import com.solnevik.palm.ui.subscribe.SubscribeActivity
import com.solnevik.palm.utils.PayPalUtils
import com.solnevik.palm.utils.PayUtils
import com.solnevik.palm.utils.log_d
import com.solnevik.palm.widget.BaseToolbar
import com.solnevik.palm.widget.BaseWebView
import com.solnevik.palm.widget.dialog.InlandPayDialog
import com.solnevik.palm.widget.dialog.OverSeaPayDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebViewActivity : BaseActivity() {

    /**
     * Kept as a field so that onShowFileChooser can store the upload callback on it and
     * onActivityResult can later complete that same callback.
     */
    private var mInnerWebChromeClient: InnerWebChromeClient? = null

    private var mUrl: String? = null

    /**
     * Callback name received from the "jumpClientPage" command; onEvent uses it to report a
     * subscription result back to the page, and paySuccess ignores it while it is still null.
     */
    private var mCallBack: String? = null


    /**
     * Looked up on every access instead of cached, so it only resolves after setContentView has
     * run.
     */
    private val webView: BaseWebView
        get() = findViewById(R.id.web_view)

    /**
     * Given to the chrome client in initView so page loading can drive the progress bar and the
     * toolbar title.
     */
    private val mWebListener = object : InterWebListener {
        override fun hindProgressBar() {
            val pbWeb = findViewById<ProgressBar>(R.id.pb_web)
            pbWeb.visibility = View.GONE
        }

        override fun showErrorView() {
        }

        override fun startProgress(newProgress: Int) {
            val pbWeb = findViewById<ProgressBar>(R.id.pb_web)
            pbWeb.progress = newProgress
        }

        override fun showTitle(title: String?) {
            // Null or empty titles are skipped, so the toolbar keeps whatever title it already
            // shows.
            if (title.isNullOrEmpty()) return
            val toolbar = findViewById<BaseToolbar>(R.id.toolbar_web)
            toolbar.setTitle(title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        StatusBarUtil.setTranslucent(this)
        // Registration happens before the URL check, so even the early-finish path reaches
        // onDestroy, which unregisters.
        EventBus.getDefault().register(this)

        // The key must match the one written by the companion start method.
        mUrl = intent.getStringExtra("address")
        if (mUrl.isNullOrEmpty()) {
            finish()
            return
        }
        log_d("load url --$mUrl")
        initView()
        // Paired with PayPalUtils.onDestroy in onDestroy.
        PayPalUtils.onCreate(this)
        log_d("address == $mUrl")
        webView.loadUrl(mUrl)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when (event) {
            "event_subscribe_success" -> {
                paySuccess(mCallBack, true)
            }
            else -> {
            }
        }
    }

    private fun initView() {
        val toolbar = findViewById<BaseToolbar>(R.id.toolbar_web)
        // The toolbar back arrow behaves like onBackPressed: it steps back through web history
        // first and closes the screen only when none is left.
        toolbar.setBackOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        webView.webViewClient = InnerWebViewClient()
        mInnerWebChromeClient = InnerWebChromeClient(this@WebViewActivity)
        mInnerWebChromeClient?.setWebListener(mWebListener)
        webView.webChromeClient = mInnerWebChromeClient
        initWebViewBridge()
    }

    private inner class InnerWebViewClient : X5WebViewClient(webView, this@WebViewActivity) {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            log_d("shouldOverrideUrlLoading address == $url")
            // tel: and weixin: links are handed to the system as ACTION_VIEW intents, and
            // returning true keeps the WebView from trying to load them itself.
            if (!url.isNullOrEmpty() && (url.startsWith("tel:") || url.startsWith("weixin:"))) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // A device without the app has no activity for the link: it is then not opened.
                runCatching { startActivity(intent) }
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    private inner class InnerWebChromeClient(activity: Activity) : X5WebChromeClient(activity) {
        override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult): Boolean {
            log_d("onJsPrompt ---> message=$message")
            // A prompt serves as a synchronous call: the string given to confirm becomes the value
            // that prompt() returns in the page. Prompts without the prefix get the default
            // handling.
            if (!message.isNullOrEmpty() && message.startsWith("__invoke__")) {
                parseH5Json(message, result)
                return true
            }
            return super.onJsPrompt(view, url, message, defaultValue, result)
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            log_d("onJsAlert message == $message")
            return super.onJsAlert(view, url, message, result)
        }

        override fun onShowFileChooser(webView: WebView?, uploadMsg: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            log_d("onShowFileChooser")
            // Returning true means this code takes charge of the callback; the picked image comes
            // back through onActivityResult with CameraActivity.WEB_PIC_REQ_CODE.
            mInnerWebChromeClient?.mUploadMessageForAndroid5 = uploadMsg
            CameraActivity.start(this@WebViewActivity, "from_web")
            return true
        }

    }

    private fun parseH5Json(invokeJson: String, jsPromptResult: JsPromptResult) {
        // Removes every occurrence of the marker, not only the leading one; for example,
        // __invoke__{"cmd":"fetchUserInfo"} becomes {"cmd":"fetchUserInfo"}.
        val jsonStr = invokeJson.replace("__invoke__", "")
        log_d("h5 json == $jsonStr")
        try {
            // Malformed JSON, like any other exception thrown during dispatch, lands in the catch
            // below and cancels the prompt.
            val jsCallBean = Gson().fromJson(jsonStr, JsCallBean::class.java)
            if (jsCallBean.cmd.isNullOrEmpty()) {
                debugToast("cmd isEmpty")
                jsPromptResult.cancel()
                return
            }
            // Every branch ends by confirming or cancelling the prompt result, so the page's
            // prompt() call always gets an outcome.
            when (jsCallBean.cmd) {
                "fetchUserInfo" -> {
                    val str = invokeUserJson()
                    log_d("user json == $str")
                    jsPromptResult.confirm(str)
                }

                "mseer" -> {
                    parsePayJson(jsCallBean.args, jsPromptResult)
                }

                "jumpClientPage" -> {
                    // The args are cast to a string map without checking; if "callback" is
                    // missing, the thrown exception is caught below and the prompt is cancelled.
                    val args = jsCallBean.args as Map<String, String>
                    val callBack = args["callback"] ?: throw IllegalStateException("")
                    mCallBack = callBack
                    // For pageId "1", the user-update event is posted and the subscription screen
                    // opens; "0" closes this screen; any other value only confirms.
                    when (args["pageId"]) {
                        "1" -> {//购买
                            EventBus.getDefault().post("event_update_user")
                            SubscribeActivity.start(this, null)
                        }
                        "0" -> finish()
                    }
                    jsPromptResult.confirm("xxx")
                }

                else -> {
                    debugToast("undefined cmd")
                    jsPromptResult.cancel()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            debugToast("parseH5Json error")
            jsPromptResult.cancel()
        }
    }

    private fun parsePayJson(args: Map<String, String>?, jsPromptResult: JsPromptResult) {
        // A null or empty args map cancels the prompt at once.
        if (args == null || args.isEmpty()) {
            debugToast("args isEmpty")
            jsPromptResult.cancel()
            return
        }

        /**
         * 支付方式
         */
        val type = args["type"]
        /**
         * 订单ID
         */
        val orderId = args["order_id"]

        /**
         * 商品ID
         */
        val goodsId = args["goods_id"]
        /**
         * 其他参数
         */
        val extraData = args["extra_data"]
        /**
         * 合作商ID
         */
        val parterId = args["parter_id"]
        /**
         * 位置id
         */
        val posId = args["pos_id"]
        /**
         * 回调函数名称
         */
        val callback = args["callback"]
        /**
         * 在H5页面显示的价格
         */
        val price = args["price"]
        /**
         * 商品名称
         */
        val goodsName = args["goodsName"]

        // Only these four values are required here; price and goodsName may still be missing,
        // which only the PayPal flow rejects later.
        if (type.isNullOrEmpty() || orderId.isNullOrEmpty() || goodsId.isNullOrEmpty() || callback.isNullOrEmpty()) {
            toast("H5 参数异常")
            jsPromptResult.cancel()
            return
        }

        showPayDialog(price, goodsName, orderId, goodsId, extraData, callback)
        // The prompt is confirmed right away, before the user chooses a payment way; the real
        // result reaches the page later through the named callback.
        jsPromptResult.confirm("xxx")
    }

    private fun showPayDialog(price: String?, goodsName: String?, orderId: String?, goodsId: String?,
                              extraData: String?, callBack: String?) {
        // Config.isInLand decides which dialog opens, and so which pair of payment ways the user
        // can pick.
        if (Config.isInLand()) {
            showInLandPayDialog(price, goodsName, orderId, goodsId, extraData, callBack)
        } else {
            showOverSeaPayDialog(price, goodsName, orderId, goodsId, extraData, callBack)
        }
    }

    private fun showOverSeaPayDialog(price: String?, goodsName: String?, orderId: String?, goodsId: String?,
                                     extraData: String?, callBack: String?) {
        // The chosen way maps to PayPal or Google Pay type constants; any other choice does
        // nothing.
        OverSeaPayDialog(this) { payWay ->
            when (payWay) {
                Config.PayWay.PayPal -> {
                    createUnifyOrder(price, goodsName, orderId, goodsId, extraData, callBack, Config.TYPE_PAYPAL_PAY)
                }
                Config.PayWay.AndroidPay -> {
                    createUnifyOrder(price, goodsName, orderId, goodsId, extraData, callBack, Config.TYPE_GOOGLE_PAY)
                }
                else -> {
                }
            }
        }.show()
    }

    private fun showInLandPayDialog(price: String?, goodsName: String?, orderId: String?, goodsId: String?,
                                    extraData: String?, callBack: String?) {
        // The chosen way maps to Alipay or WeChat Pay type constants; any other choice does
        // nothing.
        InlandPayDialog(this) { payWay ->
            when (payWay) {
                Config.PayWay.AliPay -> {
                    createUnifyOrder(price, goodsName, orderId, goodsId, extraData, callBack, Config.TYPE_ALI_PAY)
                }
                Config.PayWay.WxPay -> {
                    createUnifyOrder(price, goodsName, orderId, goodsId, extraData, callBack, Config.TYPE_WX_PAY)
                }
                else -> {
                }
            }
        }.show()
    }

    private fun createUnifyOrder(price: String?, goodsName: String?, orderId: String?,
                                 goodsId: String?, extraData: String?, callBack: String?, payType: String) {
        // The loading indicator is dismissed in both PayUtils callbacks. The second callback
        // receives the order data and starts the flow that matches payType.
        showLoading()
        PayUtils.createUnifyOrder(orderId, goodsId, extraData, payType, {
            dismissLoading()
        }, { unifyOrderData ->
            dismissLoading()
            when {
                payType == Config.TYPE_PAYPAL_PAY -> {
                    startPayPal(price, goodsName, goodsId, unifyOrderData, callBack)
                }
                payType == Config.TYPE_GOOGLE_PAY -> {
                    startGooglePay(goodsId, extraData, unifyOrderData, callBack)
                }
                payType == Config.TYPE_WX_PAY -> {
                    startWxPay(unifyOrderData, callBack)
                }
                payType == Config.TYPE_ALI_PAY -> {
                    startAliPay(unifyOrderData, callBack)
                }
            }
        })
    }

    /**
     * PayPal 支付
     */
    private fun startPayPal(price: String?, goodsName: String?, goodsId: String?,
                            unifyOrderData: UnifyOrderBean, callBack: String?) {
        // PayPal needs both a price and a goods name; if either is missing, only a toast appears
        // and the page's callback is never called.
        if (price.isNullOrEmpty() || goodsName.isNullOrEmpty()) {
            toast("price or goodsName is null")
            return
        }
        // The PayPal order id is sent to the server together with the unified order id; the first
        // notify callback reports 0 to the page and the second reports 1.
        PayPalUtils.startPay(this, price, goodsName) { confirm, orderId ->
            PayUtils.notifyPayPalSuccess(unifyOrderData.orderId, goodsId, orderId, {
                paySuccess(callBack, false)
            }, {
                paySuccess(callBack, true)
            })
        }
    }

    /**
     * Google Pay
     */
    private fun startGooglePay(goodsId: String?, extraData: String?,
                               unifyOrderData: UnifyOrderBean, callBack: String?) {
        // The first lambda is empty, so that outcome never reaches the page; the purchase token
        // from the second is sent to the server with the unified order id.
        PayUtils.startGooglePay(this@WebViewActivity, goodsId, {
        }) { purchase ->
            PayUtils.notifyGooglePaySuccess(unifyOrderData.orderId, goodsId, purchase.purchaseToken,
                    extraData, {
                paySuccess(callBack, false)
            }, {
                paySuccess(callBack, true)
            })
        }
    }

    /**
     * 微信支付
     */
    private fun startWxPay(unifyOrderData: UnifyOrderBean, callBack: String?) {
        // The order's data field is passed on unchanged; the first callback reports 0 to the page
        // and the second reports 1.
        PayUtils.startWxPay(unifyOrderData.data, this, {
            paySuccess(callBack, false)
        }, {
            paySuccess(callBack, true)
        })
    }

    /**
     * 支付宝支付
     */
    private fun startAliPay(unifyOrderData: UnifyOrderBean, callBack: String?) {
        // As with WeChat Pay, the order's data goes to PayUtils; the first callback reports 0 and
        // the second reports 1.
        PayUtils.startAliPay(unifyOrderData.data, this, {
            paySuccess(callBack, false)
        }, {
            paySuccess(callBack, true)
        })
    }

    private fun paySuccess(callBack: String?, status: Boolean) {
        // An empty or null name yields no JavaScript call, because the page would have no function
        // to run.
        if (callBack.isNullOrEmpty()) return

        // After a 500 ms delay the callback runs as a javascript: URL; for example, callBack
        // "onPay" with status true loads "javascript:onPay(1)".
        Handler().postDelayed({
            log_d("h5 pay success == $callBack + ${if (status) 1 else 0}")
            webView.loadUrl("javascript:$callBack(${if (status) 1 else 0})")
        }, 500)
    }

    /**
     * 给H5 调用的方法
     */
    private fun invokeUserJson(): String {
        val user = App.user
        // If isSubscription is null, this throws; the exception reaches the catch in parseH5Json,
        // which cancels the prompt.
        val isSubscribe = user.isSubscription!!

        // The birthday is sent under two keys, and the subscription flag goes out as 1 or 0 rather
        // than a boolean.
        val map = mapOf(
                "userId" to App.user.id.toString(),
                "deviceId" to App.deviceId,
                "cid" to "Example_Android",
                "userSex" to user.sex,
                "userBirthDay" to user.birthDay,
                "userStrBirthDay" to user.birthDay,
                "userBirthHour" to user.birthTime,
                "userBirthCity" to user.birthPlace,
                "userLat" to user.lat,
                "userLong" to user.lng,
                "subscribe" to if (isSubscribe) 1 else 0)
        // Gson turns the map into a JSON object string, which is returned to the page through the
        // prompt's confirm.
        return Gson().toJson(map)
    }


    /**
     * Web js 桥接
     */
    @JavascriptInterface
    fun initWebViewBridge() {
        // Installs the library's DefaultHandler on the web view; it is called once, from initView.
        webView.setDefaultHandler(DefaultHandler())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the camera request code is passed on, so the chrome client can complete the pending
        // file chooser callback with the result.
        if (requestCode == CameraActivity.WEB_PIC_REQ_CODE) mInnerWebChromeClient?.uploadMessageForAndroid5(data, resultCode)
    }

    override fun onBackPressed() {
        // The system back key, like the toolbar arrow, steps back through web history before
        // closing the screen.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
        // Turned back on here because onStop turns it off, so scripts run only while the screen is
        // in the foreground.
        webView.settings.javaScriptEnabled = true
    }

    override fun onStop() {
        super.onStop()
        webView.settings.javaScriptEnabled = false
    }

    override fun onDestroy() {
        // The web view is destroyed first, then the PayPal helper and the EventBus registration
        // taken in onCreate are released.
        webView.destroy()
        PayPalUtils.onDestroy(this)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        fun start(context: Context, url: String?) {
            // A null or empty URL is ignored without starting anything, which matches the check in
            // onCreate.
            if (url.isNullOrEmpty()) return
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("address", url)
            context.startActivity(intent)
        }
    }
}
