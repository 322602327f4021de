/*
 * Shows a palm photo while it is being recognised, then moves a successful result on to the next
 * screen. The photo path and its source (camera or album) arrive as intent extras. onCreate shows
 * the photo and a looping scan animation, then starts postPicture, which compresses the photo,
 * sends it as Base64 and hands the reply to getResult. On success, three step icons and a progress
 * bar advance in order (0 to 30, 30 to 60, 60 to 100), and uploadPicture supplies an image URL to
 * discernSuccess, which opens either the payment screen or the info form after creating an order.
 * Failures in encoding, recognition or upload call discernError, whose button closes the screen;
 * mAiUrl is set in getResult and read in uploadPicture.
 */
package com.solnevik.palm.ui.palmistry

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jaeger.library.StatusBarUtil
import com.solnevik.module_common.utils.BitmapUtils
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.req.CreateOrderBody
import com.solnevik.palm.beans.req.PictureBody
import com.solnevik.palm.beans.resp.CreateOrderBean
import com.solnevik.palm.beans.resp.PalmistryPictureBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.payment.PaymentActivity
import com.solnevik.palm.ui.result.WriteInfoActivity
import com.solnevik.palm.utils.CommonUtils
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.utils.log_d
import com.yuyashuai.frameanimation.FrameAnimation

import kotlinx.android.synthetic.main.activity_discern_result.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import top.zibin.luban.Luban

/**
 * 识别结果界面
 */
class DiscernResultActivity : BaseActivity() {

    /**
     * Local path of the photo, set from the intent in onCreate; the screen closes, and postPicture
     * and uploadPicture return early, while it is empty.
     */
    private var mPalmistryPath = ""
    /**
     * Image address from a successful recognition; when it is non-empty, uploadPicture passes it
     * straight to discernSuccess instead of uploading the local photo.
     */
    private var mAiUrl: String? = null
    /**
     * Either TYPE_CAPTURE or TYPE_CHOICE; it picks the error texts, the button label and the
     * tracking event for a retry.
     */
    private var mType = TYPE_CAPTURE
    private var mOpenScanAnimator = App.user.isScanType

    companion object {
        const val TYPE_CAPTURE = 11
        const val TYPE_CHOICE = 12
        /**
         * Does nothing for an empty path, so the activity is only opened with a photo to
         * recognise.
         */
        fun start(context: Context, palmistryPath: String, type: Int) {
            if (palmistryPath.isEmpty()) return
            val starter = Intent(context, DiscernResultActivity::class.java)
            starter.putExtra("palmistryPath", palmistryPath)
            starter.putExtra("type", type)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discern_result)
        StatusBarUtil.setTranslucent(this)
        // getStringExtra returns null when the extra is missing, and the !! then throws; an empty
        // string is handled just below.
        mPalmistryPath = intent.getStringExtra("palmistryPath")!!
        mType = intent.getIntExtra("type", TYPE_CAPTURE)
        if (mPalmistryPath.isEmpty()) {
            finish()
            return
        }
        initView()
        setListener()
    }

    /**
     * Left empty without calling super, so the back key cannot close the screen; it closes only
     * through the finish() calls elsewhere, such as the retry button.
     */
    override fun onBackPressed() {

    }

    private fun initView() {
        // Memory and disk caches are skipped, so the file at this path is read fresh each time.
        Glide.with(this)
            .load(mPalmistryPath)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(iv_scan)
        animView.scaleType = FrameAnimation.ScaleType.FIT_XY
        animView.repeatMode = FrameAnimation.RepeatMode.INFINITE
        // Frames from the "scan" assets folder play every 40 ms, about 25 per second, and loop
        // until discernError or a loaded AI image stops them.
        animView.frameInterval = 40
        animView.playAnimationFromAssets("scan")
        // Recognition starts as soon as the views are set up, with no user action.
        startDiscern()
    }

    private fun setListener() {
        // finish() returns to the previous screen so the user can take or choose another photo;
        // the tracked event records which of the two it was.
        btn_reTakePicture.setOnClickListener {
            finish()
            if (mType == TYPE_CHOICE) TrackUtils.onEvent("realbum.CK")
            else TrackUtils.onEvent("rephotograph.CK")
        }
    }

    /**
     * Sets the bar to startProgress out of 100 and animates an offset onto it that ends at
     * startProgress + addProgress; for example, (30, 30, 3000) ends at 60 after three seconds. The
     * three calls use 0+30, 30+30 and 60+40, so the bar ends at exactly 100.
     */
    private fun startProgressBar(startProgress: Int, addProgress: Int, duration: Long) {
        pb_discern.mProgressBitmap = (
            BitmapFactory.decodeResource(resources, R.drawable.ic_pb_discern)
        )
        pb_discern.setMax(100)
        pb_discern.setProgress(startProgress)
        ValueAnimator.ofInt(addProgress).apply {
            this.duration = duration
            addUpdateListener {
                val progress = it.animatedValue as Int
                pb_discern.setProgress(startProgress + progress)
            }
        }.start()
    }

    private fun startDiscern() {
        // The request starts first; the bar filling to 30 and the endlessly spinning first icon
        // only show that work is in progress.
        postPicture()
        startProgressBar(0, 30, 3000)
        startAnim(-1, iv_loading1)
    }

    /**
     * Spins the view nearly a full turn counter-clockwise about its centre, once per second. A
     * repeatCount of -1 (Animation.INFINITE) never ends, so onAnimEnd matters only for a finite
     * count: with 2 the turn plays three times, and onAnimEnd runs after about three seconds.
     */
    private fun startAnim(repeatCount: Int, view: View, onAnimEnd: () -> Unit = {}) {
        RotateAnimation(
            0F, -359F, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1000
            repeatMode = Animation.RESTART
            this.repeatCount = repeatCount
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    onAnimEnd()
                }

                override fun onAnimationStart(animation: Animation?) {

                }

            })
        }.let(view::startAnimation)
    }

    /**
     * 识别成功
     */
    fun discernSuccess(url: String) {
        log_d("upload address == $url")
        view_success.visibility = View.VISIBLE
        view_error.visibility = View.GONE
        // The success view stays up for one second before the screen moves on.
        view_success.postDelayed({
            // When Config.isInLand() is true, the image URL goes straight to the payment screen;
            // otherwise an order is created first.
            if (Config.isInLand()) {
                PaymentActivity.start(mContext, url)
                finish()
            } else {
                showLoading()
                GlobalScope.launchSafe({
                    // A failed request ends the loading and is told, and the screen, where back does
                    // nothing, closes, like a failed answer below.
                    dismissLoading()
                    ToastUtils.showShort(R.string.app_create_order_error)
                    log_d(it.message)
                    finish()
                }) {
                    //创建订单 ---  orderId 为空
                    val body = CreateOrderBody().apply {
                        // With no order to join, a new order is created for this picture.
                        joinOrderID = null
                        picture = url
                        titleCode = "总运"
                        userID = App.user.id.toString()
                        deviceID = App.deviceId
                        productId = Config.productId
                    }
                    log_d("dis create order body--$body")
                    val bean = Rest.api.createOrder(body)
                    withContext(Dispatchers.Main) {
                        dismissLoading()
                        // A failed or empty answer shows the server message and closes the screen.
                        if (bean.defeated() || bean.isEmpty()) {
                            ToastUtils.showShort(bean.msg)
                            finish()
                            return@withContext
                        }
                        // data is cast without a check, so the answer must carry a
                        // CreateOrderBean.
                        val result = bean.data as CreateOrderBean
                        val orderId = result.orderID
                        val goodsConfigId = result.goodsID
                        // Both IDs must be non-empty; otherwise this returns without navigating or
                        // closing, with the loading already dismissed.
                        if (orderId.isNullOrEmpty() || goodsConfigId.isNullOrEmpty()) {
                            return@withContext
                        }
                        EventBus.getDefault().post("event_update_user")
                        //跳到填写信息页
                        WriteInfoActivity.start(mContext, result.orderID, url)
                        log_d("discern---orderId--${result.orderID}")
                        // Closing after starting the form means back from the form does not return
                        // to this screen.
                        finish()
                    }
                }
            }
        }, 1000)
    }

    /**
     * 识别失败
     * errorType: 0->识别失败、非手图  1->手图质量差，识别失败
     */
    fun discernError(errorType: Int) {
        // Stops the scan frames; the photo and any AI image stay as they are.
        animView.stopAnimation()
        view_success.visibility = View.GONE
        view_error.visibility = View.VISIBLE
        // Only the two known types change the texts; any other mType leaves the views as they are.
        when (mType) {
            TYPE_CAPTURE -> {
                // errorType 1 picks the blur message and any other value picks the general one;
                // getResult passes 1 when isClear() is true.
                val errorStr =
                    if (errorType == 1) getString(R.string.app_discern_blur_error_by_capture)
                    else getString(R.string.app_discern_error_by_capture)
                tv_discernError.text = errorStr
                btn_reTakePicture.setText(R.string.app_re_take_picture)
            }
            TYPE_CHOICE -> {
                val errorStr =
                    if (errorType == 1) getString(R.string.app_discern_blur_error_by_choice)
                    else getString(R.string.app_discern_error_by_choice)
                tv_discernError.text = errorStr
                btn_reTakePicture.setText(R.string.app_re_choice_picture)
            }
        }
        // The event depends on App.user.isScanType, not on mType.
        if (App.user.isScanType) TrackUtils.onEvent("false.im") else TrackUtils.onEvent("3palm.IM")
    }

    /**
     * 把照片传给AI团进行识别
     */
    private fun postPicture() {
        if (mPalmistryPath.isEmpty()) return
        // The compressed file's path arrives in this callback; nothing below runs unless
        // compressPicture calls it.
        CommonUtils.compressPicture(mContext, mPalmistryPath, { path ->
            GlobalScope.launchSafe({ discernError(0) }) {
                val bitmap = BitmapFactory.decodeFile(path)
                // The compressed file is decoded and re-encoded as PNG before Base64, so the
                // request carries a PNG of the compressed image.
                val base64String =
                    BitmapUtils.bitmapToBase64(Bitmap.CompressFormat.PNG, bitmap)
                if (base64String.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) { discernError(0) }
                    return@launchSafe
                }
                val bean = Rest.api.postPalmistryPicture(body = PictureBody(base64String))
                // getResult touches views, so it runs on the main thread.
                withContext(Dispatchers.Main) {
                    getResult(bean)
                }
            }
        })
    }

    /**
     * 上传照片
     */
    private fun uploadPicture() {
        if (mPalmistryPath.isEmpty()) return
        // Because uploadPicture is only called after a successful recognition, the upload below
        // runs only when that recognition returned an empty address.
        if (!mAiUrl.isNullOrEmpty()) {
            //有AI识别后的图片地址则直接使用
            iv_loading3.clearAnimation()
            iv_loading3.setImageResource(R.drawable.ic_discern_success)
            discernSuccess(mAiUrl!!)
            log_d("has ai address ")
            return
        }
        GlobalScope.launchSafe {
            // Luban's get() compresses synchronously, which is why it runs inside the coroutine.
            val compresFile = Luban.with(mContext).load(mPalmistryPath).get(mPalmistryPath)
            CommonUtils.uploadFile(compresFile, { url ->
                iv_loading3.clearAnimation()
                iv_loading3.setImageResource(R.drawable.ic_discern_success)
                // An empty URL counts as a failure, the same as a failed upload.
                if (url.isNullOrEmpty())
                    discernError(0)
                else
                    discernSuccess(url)
            }, {
                //上传失败
                discernError(0)
            })
        }
    }

    /**
     * 后台返回结果
     */
    fun getResult(result: PalmistryPictureBean) {
        // A successful recognition drives the step sequence; any other result becomes an error
        // view.
        val success = result.discernSuccess()
        if (success) {
            //识别成功
            mAiUrl = result.address
            if (!mAiUrl.isNullOrEmpty()) {
                Glide.with(this)
                    .asBitmap()
                    .load(mAiUrl)
                    .fitCenter()
                    .into(object : SimpleTarget<Bitmap>(iv_scan.width, iv_scan.height) {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            iv_ai_result.setImageBitmap(resource)
                            // The AI image fades in over 2.5 s on top of the photo.
                            ValueAnimator.ofFloat(0f, 1f).apply {
                                duration = 2500
                                addUpdateListener {
                                    iv_ai_result.alpha = it.animatedValue as Float
                                }
                            }.start()
                            // Scan frames stop only once the AI image is ready; with an empty
                            // address they keep running until the screen leaves or discernError
                            // stops them.
                            animView.stopAnimation()
                        }

                    })
            }
            //识别成功 启动进度条及加载图标
            startProgressBar(30, 30, 3000)
            // Steps run in order: step 1 is marked done at once, step 2 spins three turns (about 3
            // s), then step 3 spins until uploadPicture's outcome, while the bar moves 30 to 60
            // and then 60 to 100 over 4 s.
            iv_loading1.clearAnimation()
            iv_loading1.setImageResource(R.drawable.ic_discern_success)
            startAnim(2, iv_loading2) {
                iv_loading2.setImageResource(R.drawable.ic_discern_success)
                startProgressBar(60, 40, 4000)
                startAnim(-1, iv_loading3)
                //上传图片
                uploadPicture()
            }
        } else {
            // isClear() returning false gives errorType 0; returning true gives 1, which
            // discernError shows as the blur message.
            if (!result.isClear()) {
                discernError(0)
            } else {
                //手图质量差的错误
                discernError(1)
            }
        }
    }


}
