/*
 * Runs a subscription screen that loops a bundled video, pulses the subscribe button and offers
 * either a rate-the-app path or a paid Google Play subscription. The order arrives in the launch
 * intent's "bundle" extra or is fetched through SubscribeUtils, then is cached in mApiOrder and
 * rendered by showPrise, which also picks the button mode through changeSubType. A button click
 * treats subscribe_price visibility as the mode flag: GONE opens the Play Store listing and stamps
 * the time, and onResume later switches to paid mode if the user stayed away at least five
 * seconds. Paid mode chains order creation, the Google purchase and server verification, then
 * posts EventBus strings and finishes.
 */
package com.solnevik.palm.ui.subscribe

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
import com.solnevik.lib_ijkplayer.RawDataSourceProvider
import com.solnevik.module_common.utils.ShareUtils
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.resp.CreateOrderBean
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.web.WebViewActivity
import com.solnevik.palm.utils.log_d
import com.solnevik.palm.utils.PayUtils
import com.solnevik.palm.utils.SubscribeUtils
import com.solnevik.palm.utils.TrackUtils

import kotlinx.android.synthetic.main.activity_subscribe.*
import kotlinx.coroutines.GlobalScope

import org.greenrobot.eventbus.EventBus

/**
 * 订阅页面
 */
class SubscribeActivity : BaseActivity() {

    /**
     * Stays null until initData gets a bean from the intent or from the create-order callback;
     * goSubscribe stops with a toast while it is null.
     */
    var mApiOrder: CreateOrderBean? = null//缓存当前Order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe)
        StatusBarUtil.setTranslucent(this)
        // initData may call showPrise at once when the intent carries a bean, so the layout must
        // already be set by this point.
        initData()
        initView()
    }

    private fun initView() {
        toolbar.setBackClick(this)

        //初始化播放器
        video_view.apply {
            // The raw video's file descriptor is wrapped in RawDataSourceProvider so the player
            // can read it from the APK.
            val afd: AssetFileDescriptor = resources.openRawResourceFd(R.raw.subscription)
            setDataSource(RawDataSourceProvider(afd))
            // Once prepared, looping is turned on for the view's player before playback starts, so
            // the clip repeats until release in onDestroy.
            setOnPreparedListener { mp ->
                mediaPlayer?.also {
                    it.isLooping = true
                }
                mp.start()
            }
        }
        //初始化缩放动画
        val scaleX = ObjectAnimator.ofFloat(subscribe_bg, "scaleX", 1f, 0.8f, 1f)
        val scaleY = ObjectAnimator.ofFloat(subscribe_bg, "scaleY", 1f, 0.8f, 1f)
        scaleX.repeatCount = ObjectAnimator.INFINITE
        scaleY.repeatCount = ObjectAnimator.INFINITE
        val set = AnimatorSet()
        set.duration = 3000
        set.playTogether(scaleX, scaleY)
        set.start()

        //订阅/去支付
        subscribe_bg.setOnClickListener {
            // changeSubType hides the price for type 0, and onResume shows it again after rating,
            // so this check is the current mode.
            if (subscribe_price.visibility == View.GONE) {
                TrackUtils.onEvent("5star-good.CK")
                goGooglePlay()
                // Seconds since the epoch, cut to Int; onResume uses a nonzero value to tell that
                // the user left to rate.
                goPraiseStart = (System.currentTimeMillis() / 1000).toInt()
            } else {
                TrackUtils.onEvent("try.CK")
                goSubscribe()
            }
        }
        //意见反馈
        user_feedback.setOnClickListener {
            TrackUtils.onEvent("feedback2.CK")
            ShareUtils.sendEmail(mContext)
        }
        //恢复订阅
        resume_subscribe.setOnClickListener {
            TrackUtils.onEvent("recover.CK")
            // Shows the not-subscribed toast every time, without looking anything up.
            ToastUtils.showShort("您还没有订阅")
        }
    }

    /**
     * 去订阅
     */
    private fun goSubscribe() {
        if (mApiOrder == null) {
            ToastUtils.showShort("mApiOrder为空")
            return
        }
        showLoading()
        // The first callback only hides the loader on failure; the second gets the unified order
        // result and the cached API order.
        SubscribeUtils.subscribe(
            mApiOrder!!,
            { dismissLoading() },
            { unifyResult, apiResult ->
                //统一下单成功--->调用GooglePay
                dismissLoading()
                // The purchase uses the API order's goodsID; the cancel callback is empty, so the
                // screen stays as it was.
                PayUtils.startGooglePay(
                    this,
                    apiResult.goodsID,
                    {
                        //startGooglePay---->oncanceled
                    },
                    {
                        log_d("google play --orderId---${it.orderId}packageName--${it.packageName}")
                        //startGooglePay---->onSuccess
                        //通知服务器进行订单校验
                        showLoading()
                        // The server checks the purchase using the unified order id, the goods id,
                        // the Google purchase token and the extra data.
                        PayUtils.notifyGooglePaySuccess(
                            unifyResult.orderId,
                            apiResult.goodsID,
                            it.purchaseToken,
                            apiResult.extraData,
                            {
                                dismissLoading()
                            },
                            {
                                dismissLoading()
                                // Waits 1500 ms on the view's handler before posting the success
                                // and user-update events and closing the screen.
                                resume_subscribe.postDelayed({
                                    dismissLoading()
                                    EventBus.getDefault()
                                        .post("event_subscribe_success")
                                    EventBus.getDefault().post("event_update_user")
                                    finish()
                                }, 1500)
                            }
                        )
                    })
            })
    }

    /**
     * 去评分
     */
    private fun goGooglePlay() {
        val uri = Uri.parse(
            "market://details?id=" + AppUtils.getAppPackageName()
        )
        val localIntent = Intent(Intent.ACTION_VIEW, uri)
        localIntent.setPackage("com.android.vending")
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(localIntent)
    }

    //去评分的时间
    private var goPraiseStart: Int = 0

    override fun onResume() {
        super.onResume()
        // Zero means the rating button was never tapped on this screen.
        if (goPraiseStart == 0) {
            return//没去评分
        }
        val now = (System.currentTimeMillis() / 1000).toInt()
        //评分后返回超过5秒,切换为免费试用3天
        if (now - goPraiseStart >= 5) {
            go_subscribe.text =
                getString(R.string.go_try_free_3)
            subscribe_price.visibility = View.VISIBLE
            free_3.visibility = View.INVISIBLE
        }
    }

    private fun initData() {
        // start() always adds this bundle, but its "bean" may be null, which leads to the network
        // request.
        val bundle = intent.getBundleExtra("bundle")
        if (bundle?.getParcelable<CreateOrderBean>("bean") != null) {
            //直接展示
            mApiOrder = bundle.getParcelable("bean")
            showPrise(mApiOrder!!)
        } else {
            //新请求数据
            showLoading()
            // The success callback writes to views, so it is expected to run where UI updates are
            // allowed.
            GlobalScope.launchSafe {
                SubscribeUtils.createSubApiOrder({
                    //创建订单失败
                    dismissLoading()
                }, {
                    //创建订单成功
                    dismissLoading()
                    mApiOrder = it
                    showPrise(mApiOrder!!)
                })
            }
        }
    }

    private fun showPrise(mApiOrder: CreateOrderBean) {
        // Both texts come from the cached order's price; subscribe_desc takes free days and then
        // price as its format arguments.
        subscribe_price.text = "随后每周${mApiOrder.price}"
        subscribe_proxy.text =
            String.format(
                getString(R.string.subscribe_desc),
                mApiOrder.subscriptionFreeDays,
                mApiOrder.price
            )
        changeSubType(mApiOrder.subscriptionType)
        //拼接字符串
        val text = subscribe_proxy.text
        val spannableStringBuilder = SpannableStringBuilder(text)
        // Position is counted from the end: with a 50-character text the privacy link covers 46–50
        // and the protocol link covers 41–45, so the character at index 45 stays unlinked. This
        // depends on subscribe_desc ending with those link words.
        spannableStringBuilder.setSpan(
            ClickSpan(false),
            spannableStringBuilder.length - 4,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            ClickSpan(true),
            spannableStringBuilder.length - 9,
            spannableStringBuilder.length - 5,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // LinkMovementMethod is what sends taps to the ClickableSpans, and the transparent
        // highlight stops a tint from showing on a tapped link.
        subscribe_proxy.highlightColor = Color.TRANSPARENT
        subscribe_proxy.movementMethod = LinkMovementMethod.getInstance()
        subscribe_proxy.text = spannableStringBuilder
    }

    /**
     * Only 0 and 1 are handled; any other value leaves the button text and price visibility as
     * they are.
     */
    private fun changeSubType(subscriptionType: Int) {
        when (subscriptionType) {
            //免费3天
            0 -> {
                go_subscribe.text = getString(R.string.go_praise)
                subscribe_price.visibility = View.GONE
            }
            //去支付
            1 -> {
                go_subscribe.text =
                    getString(R.string.go_try_free_3)
                subscribe_price.visibility = View.VISIBLE
            }
        }
    }


    /**
     * true opens the user protocol page and false opens the privacy page, each logged with its own
     * tracking event.
     */
    inner class ClickSpan(private val isProtocol: Boolean) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (isProtocol) {
                TrackUtils.onEvent("server.CK")
                WebViewActivity.start(mContext, Config.userProtocolLink)
            } else {
                TrackUtils.onEvent("yinsi.CK")
                WebViewActivity.start(mContext, Config.privacyLink)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // The color is parsed as ARGB, and removing the underline keeps the links plain apart
            // from their color.
            ds.color = Color.parseColor("#FFCEB4FF")
            ds.isUnderlineText = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player opened on the raw resource in initView.
        video_view.release(true)
    }

    companion object {
        /**
         * A null bean is still stored, so initData falls back to creating an order.
         */
        fun start(context: Context, bean: CreateOrderBean?) {
            context.startActivity(Intent(context, SubscribeActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putParcelable("bean", bean)
                putExtra("bundle", bundle)
            })
        }
    }
}
