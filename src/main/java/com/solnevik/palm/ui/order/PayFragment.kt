/*
 * Lists the user's palm-reading orders, paid or unpaid according to the fragment's argument, and
 * takes unpaid ones through payment. lazyLoad shows a loading state and fetches page 1. The
 * load-more listener raises mPage and fetches again, and each result either fills the empty list
 * or is appended to it. Tapping an order opens its web page or its result screen, opens the info
 * form, or shows a pay dialog chosen by region. A chosen pay way creates a unified order through
 * PayUtils and starts the matching payment flow, whose success leads to the info form after a
 * short delay.
 */
package com.solnevik.palm.ui.order

import android.os.Bundle
import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseFragment
import com.solnevik.palm.beans.resp.BaseBean
import com.solnevik.palm.beans.resp.OrderListBean
import com.solnevik.palm.beans.resp.UnifyOrderBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.result.PalmistryResultActivity
import com.solnevik.palm.ui.result.WriteInfoActivity
import com.solnevik.palm.ui.web.WebViewActivity
import com.solnevik.palm.utils.PayPalUtils
import com.solnevik.palm.utils.PayUtils
import com.solnevik.palm.widget.OrderStateView
import com.solnevik.palm.widget.dialog.InlandPayDialog
import com.solnevik.palm.widget.dialog.OverSeaPayDialog
import kotlinx.android.synthetic.main.fragment_pay.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import me.simple.state_adapter.StateAdapter

/**
 * 普通手相订单
 */
class PayFragment() : BaseFragment() {
    // Kept in the arguments, so a page the FragmentManager makes again lists the same orders.
    constructor(hadPay: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("hadPay", hadPay) }
    }
    /**
     * Read from the arguments on every access; requireArguments throws IllegalStateException if
     * the fragment was built with the no-arg constructor and no arguments were set.
     */
    private val hadPay get() = requireArguments().getBoolean("hadPay")
    /**
     * The adapter is built on this same list, so rows appear only after items are added here and
     * the adapter is notified.
     */
    private val mItems = mutableListOf<Any>()
    private val mAdapter = MultiTypeAdapter(mItems)
    /**
     * The RecyclerView is given this wrapper, which can show OrderStateView's loading and empty
     * states in place of the order rows.
     */
    private val mStateAdapter = StateAdapter.wrap(mAdapter, OrderStateView())
    /**
     * One-based page number sent with each request.
     */
    private var mPage = 1

    override fun init() {
        // PayPal setup is tied to the host activity here and released in onDestroyView, so the two
        // calls must stay paired.
        PayPalUtils.onCreate(activity!!)
    }

    override fun onDestroyView() {
        PayPalUtils.onDestroy(activity!!)
        super.onDestroyView()
    }

    override fun setLayoutRes(): Int {
        return R.layout.fragment_pay
    }

    override fun initView() {
        // Each OrderListBean.Data row is drawn by OrderItemBinder, and a tap on a row goes to
        // orderItemClick.
        mAdapter.register(OrderListBean.Data::class, OrderItemBinder { orderItemClick(it) })
        // Pull-to-refresh is off, so the list only grows through load-more.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener {
            // Raised before the request so getData asks for the next page; the error handler
            // lowers it again on failure.
            mPage++
            getData()
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mStateAdapter
    }

    override fun lazyLoad() {
        mStateAdapter.showLoading()
        getData()
    }

    private fun getData() {
        // The server filters on this flag: 1 asks for paid orders, 0 for unpaid ones.
        val payStatus = if (hadPay) 1 else 0
        GlobalScope.launchSafe({
            // A failed request is told. The first page then shows the empty state; a failed page
            // is asked for again by the next load-more.
            App.get().toast(R.string.app_net_error)
            if (mPage > 1) {
                mPage--
                refreshLayout.finishLoadMore(false)
            } else {
                mStateAdapter.showEmpty()
            }
        }) {
            // For example, the second load-more after page 1 asks for page 3 of this user's orders
            // with the given payStatus.
            val bean = Rest.api.getOrderList(App.user.id.toString(), payStatus, mPage)
            // Views are touched only after switching to the main thread.
            withContext(Dispatchers.Main) {
                // mPage starts at 1 and only the load-more listener raises it (a failed page lowers
                // it back), so any page above 1 is appended and page 1 fills the empty list.
                if (mPage > 1) {
                    bindLoadMore(bean)
                } else {
                    bindView(bean)
                }
            }
        }
    }

    private fun bindView(result: BaseBean<OrderListBean>) {
        // A failed call, an empty body or a missing or empty item list on the first page all show
        // the empty state.
        if (result.defeated() || result.isEmpty() || result.data!!.items.isNullOrEmpty()) {
            mStateAdapter.showEmpty()
            return
        }
        mItems.addAll(result.data!!.items!!)
        // The list goes from empty to filled here, so a full refresh is used rather than a range
        // insert.
        mAdapter.notifyDataSetChanged()
    }

    private fun bindLoadMore(result: BaseBean<OrderListBean>) {
        // A failed or empty later page ends load-more for good; unlike a thrown error, it does not
        // lower mPage.
        if (result.defeated() || result.isEmpty() || result.data!!.items.isNullOrEmpty()) {
            refreshLayout.finishLoadMoreWithNoMoreData()
            return
        }
        refreshLayout.finishLoadMore()
        val data = result.data!!.items!!
        mItems.addAll(data)
        // For example, with 10 rows already shown and 5 new ones, the size becomes 15 and the
        // insert starts at 15 - 5 = 10 with a count of 5.
        mAdapter.notifyItemRangeInserted(mItems.size - data.size, data.size)
    }


    private fun orderItemClick(item: OrderListBean.Data) {
        // The fragment may already be detached when a row is tapped.
        if (activity == null) return
        // Orders whose product is not native open productUrl in a web view. Native orders are paid
        // first, then filled in, then their results are shown.
        if (item.productIsNative) {
            if (!item.havePaid()) {
                showPayDialog(item)
            } else {
                //已经支付，判断是不是已经填写过记录信息
                if (item.isUserInfo) {
                    //已经填写过记录信息
                    PalmistryResultActivity.start(activity!!, item.orderID, item.joinOrderID)
                } else {
                    //未填写记录信息
                    nextPage(item.orderID, item.picture)
                }
            }
        } else {
            WebViewActivity.start(activity!!, item.productUrl)
        }
    }


    private fun showPayDialog(item: OrderListBean.Data) {
        if (activity == null) return
        // The in-land dialog offers Alipay and WeChat Pay, and the overseas dialog offers PayPal
        // and Google Pay.
        if (Config.isInLand()) {
            showInLandPayDialog(item)
        } else {
            showOverSeaPayDialog(item)
        }
    }

    private fun showOverSeaPayDialog(item: OrderListBean.Data) {
        // Each pay way maps to the type string that createOrder sends and later uses to pick the
        // payment flow; any other choice does nothing.
        OverSeaPayDialog(activity!!) {
            when (it) {
                Config.PayWay.PayPal -> {
                    createOrder(item, Config.TYPE_PAYPAL_PAY)
                }
                Config.PayWay.AndroidPay -> {
                    createOrder(item, Config.TYPE_GOOGLE_PAY)
                }
                else -> {

                }
            }
        }.show()
    }

    private fun showInLandPayDialog(item: OrderListBean.Data) {
        // Alipay and WeChat Pay are mapped to their type strings here.
        InlandPayDialog(activity!!) {
            when (it) {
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

    private fun createOrder(item: OrderListBean.Data, payType: String) {
        val apiOrderId = item.orderID
        val goodsId = item.goodsID
        val extraData = item.extraData
        val picture = item.picture
        // Both ids must be non-empty before a unified order is requested; otherwise a toast is
        // shown and nothing is sent.
        if (apiOrderId.isNullOrEmpty()) {
            App.get().toast("apiOrderId is null")
            return
        }
        if (goodsId.isNullOrEmpty()) {
            App.get().toast("goodsId is null")
            return
        }
        // The loading view is dismissed by both the error callback and the success callback.
        showLoading()
        PayUtils.createUnifyOrder(
            item.orderID,
            item.goodsID,
            item.extraData,
            payType,
            { dismissLoading() }) {
            dismissLoading()
            // The same payType that created the unified order chooses which payment flow receives
            // it.
            when {
                payType == Config.TYPE_PAYPAL_PAY -> {
                    startPayPal(item, it, picture)
                }
                payType == Config.TYPE_GOOGLE_PAY -> {
                    startGooglePay(item, it, picture)
                }
                payType == Config.TYPE_WX_PAY -> {
                    startWxPay(item, it, picture)
                }
                payType == Config.TYPE_ALI_PAY -> {
                    startAliPay(item, it, picture)
                }
            }
        }
    }

    /**
     * 进入Google-Pay 支付流程
     */
    private fun startGooglePay(item: OrderListBean.Data, unifyOrderData: UnifyOrderBean, picture: String) {
        // After a Google Pay purchase, the purchase token is reported with the unified order id.
        // Only a confirmed report moves on to the info form, and a failed report shows a pay-error
        // toast.
        PayUtils.startGooglePay(activity!!, goodsId = item.goodsID) {
            PayUtils.notifyGooglePaySuccess(
                unifyOrderId = unifyOrderData.orderId,
                goodsId = item.goodsID,
                purchaseToken = it.purchaseToken,
                extraData = item.extraData,
                onError = {
                    App.get().toast(R.string.app_pay_error)
                },
                onSuccess = {
                    nextPage(item.orderID, picture)
                })
        }
    }


    /**
     * 进入PayPal 支付流程
     */
    private fun startPayPal(item: OrderListBean.Data, unifyOrderData: UnifyOrderBean, picture: String) {
        if (activity == null) return
        // PayPal is charged the order's totalFee as a string. The PayPal order id it returns is
        // reported with the unified order id, and success leads to the info form.
        PayPalUtils.startPay(activity!!, item.totalFee.toString(), item.titleCode) { confirm, orderId ->
            PayUtils.notifyPayPalSuccess(unifyOrderData.orderId, item.goodsID, orderId, {

            }) {
                nextPage(item.orderID, picture)
            }
        }
    }


    /**
     * 进入微信支付 流程
     */
    private fun startWxPay(item: OrderListBean.Data, unifyOrderData: UnifyOrderBean, picture: String) {
        // WeChat Pay is started with the payload the unified-order call returned. Its error
        // callback is empty, so failures show nothing here.
        val data = unifyOrderData.data
        PayUtils.startWxPay(data, activity!!, {}) {
            nextPage(item.orderID, picture)
        }
    }

    /**
     * 进入支付宝支付流程
     */
    private fun startAliPay(item: OrderListBean.Data, unifyOrderData: UnifyOrderBean, picture: String) {
        // Alipay is started with the same unified-order payload the same way, and success also
        // leads to the info form.
        val data = unifyOrderData.data
        PayUtils.startAliPay(data, activity!!, {}) {
            nextPage(item.orderID, picture)
        }
    }

    private fun nextPage(apiOrderId: String, picture: String) {
        if (activity == null) return
        // The info form opens 500 ms later. The activity is checked again when the delay ends,
        // since the fragment may have been detached by then.
        Handler().postDelayed({
            activity?.let { WriteInfoActivity.start(it, apiOrderId, picture) }
        }, 500)
    }
}
