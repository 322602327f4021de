/*
 * Shows the palm reading for one order and lets the user pay to unlock the locked parts. onCreate
 * reads the order IDs and launch type from the Intent, then calls initView and getData. getData
 * fetches the reading and hands it to bindView, which rebuilds the shared item list behind the
 * adapter. A payment item goes through createOrder, startPay and one provider method, and each
 * provider's success callback calls getData again to reload. The EventBus string
 * "event_subscribe_success" also triggers a reload and removes the mask that bindView may have
 * added.
 */
package com.solnevik.palm.ui.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.jaeger.library.StatusBarUtil
import com.solnevik.module_common.ext.debugToast
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.Config
import com.solnevik.palm.App
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.ResultHeaderBean
import com.solnevik.palm.beans.req.PalmistryBody
import com.solnevik.palm.beans.resp.CreateOrderBean
import com.solnevik.palm.beans.resp.PalmistryBean
import com.solnevik.palm.beans.resp.PaymentItemBean
import com.solnevik.palm.beans.resp.UnifyOrderBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.main.MainActivity
import com.solnevik.palm.ui.order.MyOrderActivity
import com.solnevik.palm.ui.result.itembinder.ResultHaveTileItemBinder
import com.solnevik.palm.ui.result.itembinder.ResultHeaderItemBinder
import com.solnevik.palm.ui.result.itembinder.ResultItemBinder
import com.solnevik.palm.utils.GooglePay
import com.solnevik.palm.utils.PayPalUtils
import com.solnevik.palm.utils.PayUtils
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.utils.log_d
import com.solnevik.palm.widget.BaseButtton
import com.solnevik.palm.widget.BaseToolbar
import com.solnevik.palm.widget.MainStateView
import com.solnevik.palm.widget.SubMaskView
import com.solnevik.palm.widget.dialog.InlandPayDialog
import com.solnevik.palm.widget.dialog.OverSeaPayDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import me.drakeet.multitype.withKotlinClassLinker
import me.simple.state_adapter.StateAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PalmistryResultActivity : BaseActivity() {

    /**
     * Order whose reading is fetched. A Google Pay success replaces it with the new order's ID
     * before reloading.
     */
    private var mOrderId: String? = null

    /**
     * Sent with every fetch and overwritten by each bindView from the server's data. createOrder
     * falls back to mOrderId when it is empty.
     */
    private var mJoinOrderID: String? = null

    /**
     * Backing list shared with mAdapter. It is changed in place and then announced with
     * notifyDataSetChanged, so it must never be replaced by another list.
     */
    private val mItems: MutableList<Any> = mutableListOf()

    private val mAdapter = MultiTypeAdapter(mItems)

    /**
     * The RecyclerView is given this wrapper, not mAdapter directly.
     */
    private val mStateAdapter = StateAdapter.wrap(mAdapter, MainStateView())

    /**
     * Last reading bound. createOrder refuses to run until it is set and has a picture.
     */
    private var mData: PalmistryBean? = null

    private var mGooglePay: GooglePay? = null

    /**
     * Decides what onBackPressed does. Defaults to the write-info type when the extra is missing.
     */
    private var mType = TYPE_WRITE_USER_INFO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_palmistry_result)
        StatusBarUtil.setTranslucent(this)

        // Registered before the orderID check, so a screen that finishes at once still reaches
        // onDestroy, which unregisters it.
        EventBus.getDefault().register(this)
        mOrderId = intent.getStringExtra("orderID")
        mJoinOrderID = intent.getStringExtra("joinOrderID")
        mType = intent.getIntExtra("type", TYPE_WRITE_USER_INFO)
        // A missing or empty "orderID" closes the screen without initialising views or fetching.
        if (mOrderId.isNullOrEmpty()) {
            debugToast("orderId is null")
            finish()
        } else {
            TrackUtils.onEvent("result.IM")
            // Paired with PayPalUtils.onDestroy in onDestroy.
            PayPalUtils.onCreate(this)
            initView()
            getData()
        }

    }

    private fun initView() {
        val toolbar = findViewById<BaseToolbar>(R.id.toolbar)
        toolbar.setTitle(getString(R.string.app_palmistry_result))
        toolbar.setBackOnClickListener {
            onBackPressed()
        }

        mAdapter.register(ResultHeaderBean::class, ResultHeaderItemBinder())
        // One bean class maps to two binders. Items whose content contains a line break, such as
        // "Title\nText", use ResultHaveTileItemBinder, and all others use ResultItemBinder.
        mAdapter.register(PaymentItemBean::class).to(
            ResultHaveTileItemBinder(),
            ResultItemBinder()
        ).withKotlinClassLinker { _, item ->
            if (item.content.contains("\n"))
                ResultHaveTileItemBinder::class
            else
                ResultItemBinder::class
        }


        findViewById<RecyclerView>(R.id.rv_result).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mStateAdapter
        }
    }

    fun getData() {
        showLoading()
        // The first lambda handles failures: it logs the message and hides the loading indicator.
        GlobalScope.launchSafe({
            log_d(it.localizedMessage)
            dismissLoading()
        }) {
            // The request carries the current user and device plus both order IDs as they stand at
            // call time.
            val body = PalmistryBody().apply {
                userID = App.user.id.toString()
                deviceID = App.deviceId
                orderID = mOrderId
                joinOrderID = mJoinOrderID
            }
            log_d("PalmResult---orderId--" + mOrderId)
            val bean = Rest.api.getPalmistryList(body)
            withContext(Dispatchers.Main) {
                // A screen the user has left is not filled any more.
                if (isDestroyed) return@withContext
                dismissLoading()
                // A failed or empty response keeps the current list. The loading indicator has
                // already been dismissed.
                if (bean.defeated()) return@withContext
                if (bean.isEmpty()) return@withContext
                bindView(bean.data!!)
            }
        }
    }

    /**
     * The header row is added only when the user's details exist. Otherwise WriteInfoActivity is
     * opened with the order and picture, and this screen finishes.
     */
    fun bindView(data: PalmistryBean) {
        mData = data
        mJoinOrderID = data.joinOrderID
        // Cleared first because getData runs again after every payment. Without this, rows would
        // be duplicated.
        mItems.clear()
        if (data.isUserInfo) {
            ResultHeaderBean().apply {
                handPath = data.picture
                sex = data.sex
                birthday = data.birthday
                birthTime = data.birthTimeHour
                birthPlace = data.birthdayCity
            }.run {
                mItems.add(this)
            }
        } else {
            WriteInfoActivity.start(this, data.orderId, data.picture)
            finish()
        }
        data.content?.let {
            // Guards it[0] and subList(1, size) below against an empty list.
            if (it.isNullOrEmpty()) return@let
            // The first entry is kept apart. The remaining entries are the ones normally shown.
            val drops = it.subList(1, it.size)
            // True when no remaining entry is locked. This includes a one-entry list, where the
            // remaining entries are empty.
            val upUnlock = drops.find { item -> !item.unlock } == null
            val dropUnlock = it[0].unlock
            // Example: [A unlocked, B unlocked] shows A and B and hides the bottom bar. [A locked,
            // B unlocked] shows only B and hides the bar. [A any, B locked] falls through below.
            if (upUnlock && dropUnlock) {
                findViewById<ConstraintLayout>(R.id.bottom_bar).visibility =
                    View.GONE
                mItems.addAll(it)
                mAdapter.notifyDataSetChanged()
                return
            }
            if (upUnlock && !dropUnlock) {
                findViewById<ConstraintLayout>(R.id.bottom_bar).visibility =
                    View.GONE
                mItems.addAll(drops)
                mAdapter.notifyDataSetChanged()
                return
            }
            // Some remaining entry is locked. The rest are shown, the bottom bar keeps its layout
            // state, and a full-screen mask is added for users without a subscription.
            mItems.addAll(drops)
            mAdapter.notifyDataSetChanged()
            if (!data.isSubscription) {
                // Constraining all four edges to the parent makes the mask cover the whole root
                // layout.
                val layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                // Appended as the last child of rootView, which is the position onEvent removes.
                // The mask's callback finishes this screen.
                findViewById<ConstraintLayout>(R.id.rootView).addView(
                    SubMaskView({
                        finish()
                    }, this@PalmistryResultActivity), layoutParams
                )
            }
        }
    }

    //接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // Only "event_subscribe_success" is handled. Any other string is ignored.
        when (event) {
            "event_subscribe_success" -> {
                getData()
                // Removes the last child of rootView, the position where bindView appends
                // SubMaskView.
                findViewById<ConstraintLayout>(R.id.rootView).removeViewAt(
                    findViewById<ConstraintLayout>(R.id.rootView).childCount - 1
                )
            }
        }
    }

    /**
     * Fills the bottom bar from one payment item and shows it. The pay-all button only records a
     * tracking event.
     */
    private fun bindTotalView(item: PaymentItemBean) {
        findViewById<TextView>(R.id.tv_TotalPrice).text = item.totalFee.toString()
        findViewById<TextView>(R.id.tv_totalOff).text = item.discount
        findViewById<AppCompatTextView>(R.id.tv_totalDesc).text = item.content
        findViewById<ConstraintLayout>(R.id.bottom_bar).visibility = View.VISIBLE
        findViewById<BaseButtton>(R.id.btn_payAll).setOnClickListener {
            TrackUtils.onEvent("resultall.CK")
        }
    }

    /**
     * Opened from the order list, back just closes the screen. Otherwise MainActivity is started,
     * and this method does not call finish.
     */
    override fun onBackPressed() {
        if (mType == TYPE_MY_ORDER_LIST)
            finish()
        else
            MainActivity.start(mContext)
    }

    /**
     * Needs a bound reading with a non-empty picture; otherwise it shows a debug toast and stops.
     * The loading indicator is dismissed in both the error and success callbacks.
     */
    private fun createOrder(item: PaymentItemBean, payType: String) {
        if (mData == null) {
            debugToast("data is null")
            return
        }
        if (mData?.picture.isNullOrEmpty()) {
            debugToast("picture address is null")
            return
        }
        // Without a join order ID, the current order is used as the join order.
        if (mJoinOrderID.isNullOrEmpty()) {
            mJoinOrderID = mOrderId
        }
        showLoading()
        PayUtils.createOrder(
            id = item.id,
            joinOrderId = mJoinOrderID,
            pictureUrl = mData?.picture!!,
            payType = payType,
            onError = {
                toast(R.string.app_create_order_error)
                dismissLoading()
            }, onSuccess = { unifyOrderData: UnifyOrderBean,
                             apiOrderData: CreateOrderBean ->
                dismissLoading()
                startPay(item, unifyOrderData, apiOrderData, payType)
            })
    }

    private fun startPay(
        item: PaymentItemBean,
        unifyOrderData: UnifyOrderBean,
        apiOrderData: CreateOrderBean,
        payType: String
    ) {
        // Dispatches on the payType string. A type matching none of the four constants does
        // nothing.
        if (payType == Config.TYPE_PAYPAL_PAY) {
            startPayPal(item, unifyOrderData, apiOrderData)
        } else if (payType == Config.TYPE_GOOGLE_PAY) {
            startGooglePay(unifyOrderData, apiOrderData)
        } else if (payType == Config.TYPE_WX_PAY) {
            startWxPay(apiOrderData, unifyOrderData)
        } else if (payType == Config.TYPE_ALI_PAY) {
            startAliPay(apiOrderData, unifyOrderData.data)
        }
    }

    private fun showPayDialog(item: PaymentItemBean) {
        // Config.isInLand picks the dialog. The inland dialog offers AliPay and WeChat, and the
        // overseas dialog offers PayPal and Google Pay. Any other choice is ignored.
        if (Config.isInLand()) {
            showInLandPayDialog(item)
        } else {
            showOverSeaPayDialog(item)
        }
    }

    private fun showOverSeaPayDialog(item: PaymentItemBean) {
        OverSeaPayDialog(this) { payWay ->
            when (payWay) {
                Config.PayWay.PayPal -> {
                    createOrder(item, Config.TYPE_PAYPAL_PAY)
                    TrackUtils.onEvent("resultpay.[PayPal].CK")
                }
                Config.PayWay.AndroidPay -> {
                    createOrder(item, Config.TYPE_GOOGLE_PAY)
                    TrackUtils.onEvent("resultpay.[Googlepay].CK")
                }
                else -> {

                }
            }
        }.show()
    }

    private fun showInLandPayDialog(item: PaymentItemBean) {
        InlandPayDialog(this) { payWay ->
            when (payWay) {
                Config.PayWay.AliPay -> {
                    createOrder(item, Config.TYPE_ALI_PAY)
                }
                Config.PayWay.WxPay -> {
                    createOrder(item, Config.TYPE_WX_PAY)
                }
                else -> {

                }
            }
        }.show()
    }

    private fun startPayPal(
        item: PaymentItemBean,
        unifyOrderData: UnifyOrderBean,
        apiOrderData: CreateOrderBean
    ) {
        // After PayPal returns, the server is told the unified order ID and the goods ID, and
        // PayPal's own order ID is passed as extra data. The reading is then reloaded.
        PayPalUtils.startPay(
            this, apiOrderData.price, item.title
        ) { confirm, orderId: String ->
            PayUtils.notifyPayPalSuccess(
                orderId = unifyOrderData.orderId,
                goodsId = apiOrderData.goodsID,
                extraData = orderId
            ) {
                getData()
            }
        }
    }

    private fun startGooglePay(
        unifyOrderData: UnifyOrderBean,
        apiOrderData: CreateOrderBean
    ) {
        // The returned handle is kept in mGooglePay. The !! on the unified order ID and goods ID
        // throws if either is null.
        mGooglePay = PayUtils.startGooglePay(
            mContext, apiOrderData.goodsID
        ) { purchase: Purchase ->
            PayUtils.notifyGooglePaySuccess(
                unifyOrderId = unifyOrderData.orderId!!,
                goodsId = apiOrderData.goodsID!!,
                purchaseToken = purchase.purchaseToken,
                extraData = apiOrderData.extraData,
                onError = { toast(R.string.app_pay_error) }) {
                // Switches the screen to the newly created order before reloading, so the fetch
                // returns that order's reading.
                mOrderId = apiOrderData.orderID
                getData()
            }
        }
    }

    private fun startWxPay(
        apiOrderData: CreateOrderBean,
        unifyOrderData: UnifyOrderBean
    ) {
        // Hands unifyOrderData.data to the WeChat flow and reloads on success.
        PayUtils.startWxPay(unifyOrderData.data, this) {
            getData()
        }
    }

    private fun startAliPay(apiOrderData: CreateOrderBean, orderInfo: String?) {
        // orderInfo comes from unifyOrderData.data in startPay.
        PayUtils.startAliPay(orderInfo, this) {
            getData()
        }
    }


    /*--------------------------↓ 生命周期 ↓----------------------------*/
    override fun onDestroy() {
        // Releases PayPal and the EventBus registration before the base class tears down.
        PayPalUtils.onDestroy(this)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {

        const val TYPE_MY_ORDER_LIST = 1

        const val TYPE_WRITE_USER_INFO = 2

        fun start(context: Context, orderID: String?, joinOrderID: String?) {
            // Only a MyOrderActivity context gives the order-list type. Every other context,
            // WriteInfoActivity included, gives the write-info type.
            val type = if (context is MyOrderActivity) {
                TYPE_MY_ORDER_LIST
            } else if (context is WriteInfoActivity) {
                TYPE_WRITE_USER_INFO
            } else {
                TYPE_WRITE_USER_INFO
            }

            Intent(context, PalmistryResultActivity::class.java)
                .apply {
                    // These keys must match the ones read in onCreate.
                    putExtra("orderID", orderID)
                    putExtra("joinOrderID", joinOrderID)
                    putExtra("type", type)
                }.run {
                    context.startActivity(this)
                }
        }
    }
}
