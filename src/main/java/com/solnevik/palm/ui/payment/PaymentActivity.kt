/*
 * Shows a payment screen for a hand image address given by the caller: it loops a bundled video,
 * fetches the product list, shows the price and discount, and lets the user pay through a dialog.
 * Control runs from onCreate (check the address, register for events, set up PayPal and the video)
 * to getData and bindView, then on a click to showPayDialog, createOrder, one start* method per
 * payment type, and finally nextPage, which opens WriteInfoActivity. The limited-time countdown
 * text is refreshed whenever an UPDATE_REMAIN_TIME string event arrives on EventBus. onDestroy
 * undoes the PayPal setup, the EventBus registration and the player.
 */
package com.solnevik.palm.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaeger.library.StatusBarUtil
import com.solnevik.lib_ijkplayer.IjkVideoView
import com.solnevik.lib_ijkplayer.RawDataSourceProvider
import com.solnevik.module_common.ext.debugToast
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.req.PalmistryBody
import com.solnevik.palm.beans.resp.CreateOrderBean
import com.solnevik.palm.beans.resp.PalmistryBean
import com.solnevik.palm.beans.resp.PaymentItemBean
import com.solnevik.palm.beans.resp.UnifyOrderBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.service.OffPayRemainTimeService
import com.solnevik.palm.ui.result.WriteInfoActivity
import com.solnevik.palm.utils.PayPalUtils
import com.solnevik.palm.utils.PayUtils
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.dialog.InlandPayDialog
import com.solnevik.palm.widget.dialog.OverSeaPayDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PaymentActivity : BaseActivity() {
    /**
     * Address from the "address" extra; it must be non-empty, and it is later passed as pictureUrl
     * when creating orders and to WriteInfoActivity.
     */
    private var mUrl: String? = null
    /**
     * The id comes from the player library's R class, not the app's, because the video view is
     * declared there.
     */
    private val mVideoView by lazy { findViewById<IjkVideoView>(com.solnevik.lib_ijkplayer.R.id.video_view) }
    private val mTvTime by lazy { findViewById<TextView>(R.id.tv_time) }
    private val mTvNewPrice by lazy { findViewById<TextView>(R.id.tv_newPrice) }
    private val mTvOriginalPrice by lazy { findViewById<TextView>(R.id.tv_originalPrice) }
    private val mBtnPayNow by lazy { findViewById<Button>(R.id.btn_payNow) }
    private val mTvOff by lazy { findViewById<TextView>(R.id.tv_off) }
    private val mIvDollarViolet by lazy { findViewById<View>(R.id.iv_dollarViolet) }
    private val mViewOriginalPriceLine by lazy {
        findViewById<View>(
            R.id.view_originalPriceLine
        )
    }
    private val mIvPlay by lazy {
        findViewById<ImageView>(
            R.id.iv_play
        )
    }

    /**
     * Set true by the completion listener and reset on prepare; onResume only resumes playback
     * while this is false.
     */
    private var mIsComplete: Boolean = false

    private var mCountDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playment)
        StatusBarUtil.setTranslucent(this)
        mUrl = intent.getStringExtra("address")
        // Finishing here returns before any registration or setup, so none of the later steps run
        // for a missing address.
        if (mUrl.isNullOrEmpty()) {
            debugToast(this, " hand address isEmpty")
            finish()
            return
        }
        TrackUtils.onEvent("money.IM")
        // Needed for onEvent to receive countdown updates; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        // Paired with PayPalUtils.onDestroy, which runs first in onDestroy.
        PayPalUtils.onCreate(this)
        initVideoView()
        initView()
        setListener()
        getData()
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.iv_back_payment).setOnClickListener {
            finish()
            TrackUtils.onEvent("return.CK")
        }
    }

    private fun getData() {
        loadingData()
        val palmistryBody = PalmistryBody()
        palmistryBody.userID = App.user.id.toString()
        palmistryBody.deviceID = App.deviceId
        palmistryBody.productId = Config.productId
        //获取商品列表
        launchSafe(
            GlobalScope,
            { showContent() },
            {
                val result = Rest.api.getPalmistryList(palmistryBody)
                // UI work moves to the main thread. The loading state is cleared even when the
                // request fails (here, or in the error handler when it throws), and an empty
                // result leaves the content blank.
                withContext(Dispatchers.Main) {
                    showContent()
                    // A defeated result binds nothing, so the user sees the content area with no
                    // prices.
                    if (!result.defeated()) {
                        if (result.isEmpty()) {
                            return@withContext
                        }
                        // A non-failed, non-empty result whose data is still null throws here,
                        // inside the launchSafe block.
                        bindView(result.data ?: throw NullPointerException())
                    }
                }
            }
        )
    }

    private fun loadingData() {
        // stateView and item_pay are always switched as opposites: this shows the loading state
        // and hides the content.
        findViewById<ConstraintLayout>(R.id.stateView).visibility = View.VISIBLE
        findViewById<View>(R.id.item_pay).visibility = View.GONE
    }

    private fun showContent() {
        findViewById<ConstraintLayout>(R.id.stateView).visibility = View.GONE
        findViewById<View>(R.id.item_pay).visibility = View.VISIBLE
    }

    private fun initView() {

    }

    //创建订单
    private fun createOrder(item: PaymentItemBean, payType: String) {
        // Loading stays visible until PayUtils calls back, and both callbacks dismiss it before
        // anything else. No join order is passed, so each payment makes a fresh order.
        showLoading()
        PayUtils.createOrder(item.id, joinOrderId = null, pictureUrl = mUrl, payType = payType, onError = {
            toast(this@PaymentActivity, R.string.app_create_order_error)
            dismissLoading()
        }, onSuccess = { unifyOrderData, apiOrderData ->
            dismissLoading()
            when (payType) {
                // The payment type picks the flow; a type matching none of these branches does
                // nothing after the order is made.
                Config.TYPE_PAYPAL_PAY -> {
                    startPayPal(item, unifyOrderData, apiOrderData)
                }
                Config.TYPE_GOOGLE_PAY -> {
                    startGooglePay(unifyOrderData.orderId, apiOrderData.orderID, apiOrderData.goodsID, apiOrderData.extraData)
                }
                Config.TYPE_WX_PAY -> {
                    startWxPay(apiOrderData, unifyOrderData)
                }
                Config.TYPE_ALI_PAY -> {
                    startAliPay(apiOrderData, unifyOrderData.data)
                }
            }
        })
    }

    private fun showPayDialog(item: PaymentItemBean) {
        // Inland users get AliPay and WeChat; everyone else gets PayPal and Google Pay.
        if (Config.isInLand()) {
            showInLandPayDialog(item)
        } else {
            showOverSeaPayDialog(item)
        }
    }

    private fun showInLandPayDialog(item: PaymentItemBean) {
        // Any other pay way chosen in this dialog is ignored.
        InlandPayDialog(this) {
            when (it) {
                Config.PayWay.AliPay -> {
                    createOrder(item, Config.TYPE_ALI_PAY)
                }
                Config.PayWay.WxPay -> {
                    createOrder(item, Config.TYPE_WX_PAY)
                }
                else -> {}
            }
        }.show()
    }

    private fun showOverSeaPayDialog(item: PaymentItemBean) {
        OverSeaPayDialog(mContext) {
            when (it) {
                Config.PayWay.PayPal -> {
                    // The click is tracked as soon as order creation starts, not after payment
                    // succeeds.
                    createOrder(item, Config.TYPE_PAYPAL_PAY)
                    TrackUtils.onEvent("pay.[PayPal].CK")
                }
                Config.PayWay.AndroidPay -> {
                    createOrder(item, Config.TYPE_GOOGLE_PAY)
                    TrackUtils.onEvent("pay.[Googlepay].CK")
                }
                else -> {}
            }
        }.show()
    }

    /**
     * 微信支付成功 进入单次支付结果页
     */
    private fun startWxPay(apiOrderData: CreateOrderBean, unifyOrderData: UnifyOrderBean) {
        //微信支付
        PayUtils.startWxPay(unifyOrderData.data, this, onError = {

        }, onSuccess = {
            nextPage(apiOrderData.orderID)
        })
    }

    /**
     * 支付宝支付成功 进入单次支付结果页
     */
    private fun startAliPay(apiOrderData: CreateOrderBean, orderInfo: String?) {
        // Only a success callback is given, so this method itself reacts to nothing but a
        // successful payment.
        PayUtils.startAliPay(orderInfo, this, onSuccess = {
            nextPage(apiOrderData.orderID)
        })
    }

    private fun startPayPal(
        item: PaymentItemBean, unifyOrderData: UnifyOrderBean,
        apiOrderData: CreateOrderBean
    ) {
        // PayPal charges the API order price under the item title. The server is then notified
        // with the unified order id, the goods id and PayPal's own order id, and only when that
        // notification succeeds does nextPage run.
        PayPalUtils.startPay(this, apiOrderData.price, item.title, onSuccess = { _, orderId ->
            PayUtils.notifyPayPalSuccess(unifyOrderData.orderId, apiOrderData.goodsID, orderId, onSuccess = {
                nextPage(apiOrderData.orderID)
            })
        })
    }

    /**
     * 谷歌支付是否支付成功 进入单次支付结果页
     */
    private fun startGooglePay(unifyOrderId: String?, orderId: String?, goodsId: String?, extraData: String?) {
        // The unified order id, API order id and goods id must all be non-empty, or the purchase
        // is quietly skipped; extraData may be null.
        if (unifyOrderId.isNullOrEmpty()) {
            return
        }
        if (orderId.isNullOrEmpty()) {
            return
        }
        if (goodsId.isNullOrEmpty()) {
            return
        }
        // After the purchase, loading is shown while the purchase token is reported to the server;
        // a failed report shows a pay error toast instead of moving on.
        PayUtils.startGooglePay(this, goodsId, onSuccess = {
            showLoading()
            PayUtils.notifyGooglePaySuccess(unifyOrderId, goodsId, purchaseToken = it.purchaseToken, extraData, onError = {
                dismissLoading()
                toast(this@PaymentActivity, R.string.app_pay_error)
            }, onSuccess = {
                dismissLoading()
                nextPage(orderId)
            })
        })
    }

    private fun nextPage(apiOrderId: String?) {
        // With an empty order id the result page cannot be opened, so a toast is shown instead.
        if (apiOrderId.isNullOrEmpty()) {
            toast(this, "order id is null")
            return
        }
        // The result page opens 500 ms after the call, posted on a Handler made with no explicit
        // looper.
        Handler().postDelayed({
            WriteInfoActivity.start(mContext, apiOrderId, mUrl)
        }, 500)
    }

    private fun bindView(item: PalmistryBean) {
        val items = item.content
        if (items.isNullOrEmpty()) {
            debugToast(this@PaymentActivity, "items isEmpty")
            return
        }
        // Only the first content entry is used as the item sold by both pay buttons.
        val priceBody = items[0]
        val price = item.price
        // priceDiscount is a fraction: 0.8 gives "8.0折" inland and "80.0% off" elsewhere.
        val discount =
            if (Config.isInLand()) "${(item.priceDiscount * 10)}折" else "${(item.priceDiscount * 100)}% off"
        // The pre-discount price is worked back from the discounted one: price "7.99" with
        // discount 0.8 gives 9.9875, shown as "9.99". A price that is not numeric throws here.
        val originalPrice = String.format("%.2f", item.price.toDouble() / item.priceDiscount)

        findViewById<ConstraintLayout>(R.id.bottom_bar).visibility = View.VISIBLE

        // A discount of exactly 1.0 means there is no markdown, so the strike-through price, its
        // line, the dollar icon and the off label are hidden.
        if (item.priceDiscount == 1.0) {
            mIvDollarViolet.visibility = View.GONE
            mTvOriginalPrice.visibility = View.GONE
            mViewOriginalPriceLine.visibility = View.GONE
            mTvOff.visibility = View.GONE
        } else {
            mIvDollarViolet.visibility = View.VISIBLE
            mTvOriginalPrice.visibility = View.VISIBLE
            mViewOriginalPriceLine.visibility = View.VISIBLE
            mTvOff.visibility = View.VISIBLE
        }
        mTvNewPrice.text = price
        mTvOff.text = discount
        mTvOriginalPrice.text = originalPrice
        // Started each time prices are bound.
        startService(Intent(this, OffPayRemainTimeService::class.java))
        // The button and the whole bottom bar open the same dialog, but they log different
        // tracking events.
        mBtnPayNow.setOnClickListener {
            showPayDialog(priceBody)
            TrackUtils.onEvent("paynow.CK")
        }
        findViewById<ConstraintLayout>(R.id.bottom_bar).setOnClickListener {
            showPayDialog(priceBody)
            TrackUtils.onEvent("paynow2.CK")
        }


    }

    private fun initVideoView() {
        // The bundled raw video is read through a file descriptor, wrapped for the player's data
        // source.
        val fd = resources.openRawResourceFd(R.raw.discern_hand)
        val source = RawDataSourceProvider(fd)
        mVideoView!!.setDataSource(source)
        // Once prepared, playback loops, the play icon is hidden, and the completion flag is
        // cleared.
        mVideoView!!.setOnPreparedListener { mp ->
            mp.looping = true
            mIvPlay.visibility = View.GONE
            mp.start()
            mIsComplete = false
        }
        mVideoView!!.setOnCompletionListener { mp -> mIsComplete = true }
        // The play icon lets the user start the video again by hand.
        mIvPlay.setOnClickListener {
            mVideoView?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        mVideoView?.pause()
    }

    override fun onResume() {
        super.onResume()
        // A completed video is not resumed when the screen comes back.
        if (!mIsComplete) {
            mVideoView?.resume()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when (event) {
            UPDATE_REMAIN_TIME -> {
                // Config.offPayRemainTime is in milliseconds. For 125000, minutes are
                // 125000/60000%60 = 2 and seconds are 125000/1000%60 = 5, giving "00:02:05". The
                // hour field is fixed at 00, so anything of an hour or more wraps the minutes.
                val time = String.format("00:%02d:%02d", Config.offPayRemainTime / 60000 % 60,
                    Config.offPayRemainTime / 1000 % 60)
                mTvTime.text = "${getString(R.string.app_limited_time_offers)}${time}"
            }
        }

    }

    override fun onDestroy() {
        // PayPal is torn down before super.onDestroy, then the EventBus registration and the
        // player are released.
        PayPalUtils.onDestroy(this)
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        //释放播放器
        mVideoView?.release(true)
        mCountDownTimer?.cancel()
    }

    companion object {
        /**
         * The event string the countdown must post for onEvent to refresh the time.
         */
        const val UPDATE_REMAIN_TIME = "update_remain_time"
        /**
         * Puts the url under "address", the key onCreate reads and requires.
         */
        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, PaymentActivity::class.java).apply {
                putExtra("address", url)
            })
        }
    }
}
