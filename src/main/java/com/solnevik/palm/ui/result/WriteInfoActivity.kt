/*
 * Collects the birth details for an existing order and its hand photo, sends them to the server,
 * then moves on to a result or subscription screen. The companion start checks both extras before
 * launching; onCreate reads them, fills the form from App.user and wires the listeners. Sex,
 * birthday, birth hour, birthplace and its coordinates live in fields that the initial data, the
 * pickers and the city list overwrite, and updateOrder reads them when the button is pressed.
 * Typing a birthplace runs a cancellable city lookup whose results appear in cityView, which
 * replaces the form while the soft keyboard is showing. An EventBus registration, held from
 * onCreate to onDestroy, lets a subscription success message open the result screen.
 */
package com.solnevik.palm.ui.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jaeger.library.StatusBarUtil
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.req.UpdateOrderBody
import com.solnevik.palm.beans.req.UserBody
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.subscribe.SubscribeActivity
import com.solnevik.palm.utils.FormatUtils
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.utils.log_d
import com.solnevik.palm.widget.dialog.ChoiceBirthDayDialog
import com.solnevik.palm.widget.dialog.ChoiceBirthTimeDialog

import kotlinx.android.synthetic.main.activity_write_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 上传掌纹成功 -> 完善信息
 */
class WriteInfoActivity : BaseActivity() {


    /**
     * The hand photo path is only loaded into iv_cover; it is not part of the order request.
     */
    private var mHandPath: String? = null
    private var mOrderId: String? = null
    /**
     * Typing alone changes neither these coordinates nor mBirthPlace. Only picking a cityView
     * item, or the values copied from App.user in setView, sets them.
     */
    private var mLat: String? = null
    private var mLng: String? = null
    /**
     * This default is overwritten in setView from App.user before any tap can happen.
     */
    private var mSex: Int = UserBody.MAN

    private var mBirthday: String? = null
    private var mBirthTime: String? = null
    private var mBirthPlace: String? = null
    /**
     * Handle of the latest city lookup, kept so the next keystroke can cancel it.
     */
    private var mCityJob: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_info)
        StatusBarUtil.setTranslucent(this)
        // Registration happens before the orderId check, so on that early finish onDestroy still
        // has a registration to remove.
        EventBus.getDefault().register(this)
        log_d("WriteInfoActivity onCreate")

        mOrderId = intent.getStringExtra("orderId")
        mHandPath = intent.getStringExtra("handPath")
        // updateOrder and the result screen both key on the order id, so the screen closes without
        // one; the hand path is not checked here.
        if (mOrderId.isNullOrEmpty()) {
            toast("orderId is null")
            finish()
            return
        }


        TrackUtils.onEvent("write.IM")

        // setView runs before setListener, so filling et_birthplace from App.user adds no
        // TextWatcher work and starts no city lookup.
        initView()
        setView()
        setListener()
    }

    private fun initView() {
        toolbar_write_info.apply {
            setTitle(getString(R.string.app_palmistry_result))
            setBackClick(this@WriteInfoActivity)
        }
    }

    /**
     * 设置监听
     */
    private fun setListener() {
        et_birthplace.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                log_d("after change =="+s?.toString())
                val str = s.toString()
                // Every non-empty edit starts a lookup, including the setText from a picked
                // suggestion. Clearing the field starts none and leaves the last list in place.
                if (str.isNotEmpty())  getCityList(str)

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        cityView.setOnItemClickListener { position, item ->
            KeyboardUtils.hideSoftInput(mContext)
            et_birthplace.setText(item.name)
            // Puts the cursor after the chosen name; the name is asserted non-null here.
            et_birthplace.setSelection(item.name!!.length)
            // Name, latitude and longitude are taken from the same suggestion, so the submitted
            // place and coordinates belong together.
            mBirthPlace = item.name
            mLat = item.lat
            mLng = item.lng
        }
        // Each layout pass decides whether the form or the suggestion list is shown.
        rootView.addOnLayoutChangeListener(mOnLayoutChangeListener)

        iv_man.setOnClickListener {
            checkMan()
        }

        iv_woman.setOnClickListener {
            checkWoman()
        }

        vg_birthday.setOnClickListener {
            showBirthDayDialog()
        }

        vg_birthTime.setOnClickListener {
            showBirthTimeDialog()
        }

        btn_viewNow.setOnClickListener {
            viewNow()
            TrackUtils.onEvent("view.CK")
        }
    }

    /**
     * 设置初始数据
     */
    private fun setView() {
        // Pre-fills both the views and the state fields, so a returning user can submit without
        // reopening any picker.
        App.user.apply {

            // A sex value of 1 selects man; any other value selects woman (0). Either sets mSex.
            if (sex == UserBody.MAN) checkMan() else checkWoman()

            tv_birthday.text = birthDay

            tv_birthTime.text = birthTime

            et_birthplace.setText(birthPlace)

            // Memory and disk caching are both skipped, so the photo is read afresh from mHandPath
            // each time.
            Glide.with(this@WriteInfoActivity)
                .load(mHandPath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_place_hand)
                .error(R.drawable.ic_place_hand)
                .into(iv_cover)

            mBirthday = birthDay
            mBirthTime = birthTime
            mBirthPlace = birthPlace
            mLat = lat
            mLng = lng
        }
    }

    private fun checkMan() {
        iv_man.setImageResource(R.drawable.ic_man_selected)
        iv_woman.setImageResource(R.drawable.ic_woman_normal)
        mSex = UserBody.MAN
    }

    private fun checkWoman() {
        iv_man.setImageResource(R.drawable.ic_man_normal)
        iv_woman.setImageResource(R.drawable.ic_woman_selected)
        mSex = UserBody.WOMAN
    }

    /**
     * 立即测算
     */
    private fun viewNow() {
        // Only the coordinates are checked; birthday and birth time may still be null and are sent
        // as they are.
        if (mLat.isNullOrEmpty() || mLng.isNullOrEmpty()) {
            toast(R.string.app_profile_not_full)
            return
        }
        updateOrder()
    }


    /**
     * 选择年月日
     */
    private fun showBirthDayDialog() {
        ChoiceBirthDayDialog(mContext) {
            // The same formatted string is shown and stored, so what the user sees is what
            // updateOrder sends.
            mBirthday = FormatUtils.formatBirthDay(it)
            tv_birthday.text = mBirthday
        }.show()
    }

    /**
     * 时辰
     */
    private fun showBirthTimeDialog() {
        ChoiceBirthTimeDialog(mContext) {
            mBirthTime = FormatUtils.formatBirthTime(it)
            tv_birthTime.text = mBirthTime
        }.show()
    }

    /**
     * 更新订单用户信息
     */
    private fun updateOrder() {
        showLoading()
        // The first block given to launchSafe dismisses the loading view; the success path below
        // also dismisses it on the main thread.
        GlobalScope.launchSafe({ dismissLoading() }) {
            val reqBody = UpdateOrderBody().apply {
                orderID = mOrderId
                log_d("writeInfo---orderId--$mOrderId")
                val userInfo = App.user
                oneName = userInfo.name
                oneSex = mSex
                oneBirthday = mBirthday
                oneTimeHour = mBirthTime
                oneLong = mLng
                oneLat = mLat
                oneBirthdayCity = mBirthPlace
            }


            // The network call runs off the main thread, so all view and navigation work below is
            // moved to Dispatchers.Main.
            val bean = Rest.api.updateOrder(reqBody)
            withContext(Dispatchers.Main) {
                dismissLoading()

                if (bean.defeated()) {
                    toast(R.string.app_update_order_user_error)
                    return@withContext
                }
                // Example outside Config.isInLand: an unsubscribed user on the first run goes to
                // SubscribeActivity and the flag is cleared. This screen stays open, because the
                // finish below needs a subscription, so the EventBus message can open the result
                // later. On later runs the result opens directly and this screen finishes.
                if (Config.isInLand()) {
                    PalmistryResultActivity.start(mContext, mOrderId, null)
                }else {
                    if (!App.user.isSubscription!! && Config.spUtils.getBoolean("palmistry_first", true)) {
                        SubscribeActivity.start(this@WriteInfoActivity, null)
                        //首次检测成功跳转到会员详情页
                        Config.spUtils.put("palmistry_first", false)
                    }else  {
                        PalmistryResultActivity.start(mContext, mOrderId, null)
                        finish()
                    }
                }
                if (Config.isInLand()) {
                    finish()
                }else if (App.user.isSubscription!!) {
                    finish()
                }

            }
        }
    }

    /**
     * Delivered on the main thread; only the subscription success message acts, and it opens the
     * result for the same order without finishing this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: String) {
        when (msg) {
            "event_subscribe_success"-> {
                PalmistryResultActivity.start(mContext, mOrderId, null)
            }
        }
    }

    private fun getCityList(text: String) {

        // The loading state is shown before the older job is cancelled, so the list shows loading
        // until the new lookup settles.
        cityView.showLoading()
        // A newer lookup cancels the older one, so a late answer cannot replace newer suggestions.
        mCityJob?.cancel()
        mCityJob = GlobalScope.launchSafe({ cityView.showError() }) {
            val response = Rest.api.getCitys(text)
            // A failed response shows the error state, an empty one shows the empty state, and
            // otherwise the data is shown. Each view change switches to the main thread.
            if (response.defeated())  return@launchSafe withContext(Dispatchers.Main) { cityView.showError() }
            if (response.isEmpty())  return@launchSafe withContext(Dispatchers.Main) { cityView.showEmpty() }
            withContext(Dispatchers.Main) {
                cityView.setData(response.data!!)
            }
        }

    }
    // 界面底部输入法状态
    private val mOnLayoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->

        if (KeyboardUtils.isSoftInputVisible(mContext)) {
            // While the keyboard is visible, the form is hidden so the suggestion list takes its
            // place; when it closes, the form returns.
            vg_content.visibility = View.GONE
            cityView.visibility = View.VISIBLE
        } else {
            vg_content.visibility = View.VISIBLE
            cityView.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Refuses to launch, showing a toast, when either extra is null or empty, so onCreate
         * normally receives both.
         */
        fun start(context: Context, orderId: String?, handPath: String?) {
            if (orderId.isNullOrEmpty()) {
                context.toast("order id is null")
                return
            }
            if (handPath.isNullOrEmpty()) {
                context.toast("picture address is null")
                return
            }
            val intent = Intent(context, WriteInfoActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("handPath", handPath)
            context.startActivity(intent)
            log_d("WriteInfoActivity start")

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration in onCreate so the finished activity receives no more events.
        EventBus.getDefault().unregister(this)
        // Removes the layout listener added in setListener so it no longer fires for this finished
        // screen.
        rootView.removeOnLayoutChangeListener(mOnLayoutChangeListener)
    }


}
