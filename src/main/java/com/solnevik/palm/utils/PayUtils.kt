/*
 * Runs the app's payment flow against its own server and the Google Play, Alipay and WeChat
 * payment SDKs. createOrder chains two server requests, creating an order and then a unified order
 * from it, while createUnifyOrder makes only the second request. The notify functions report a
 * finished Google or PayPal payment back to the server. Network work runs in GlobalScope, and
 * results are checked and handed to the caller's callbacks on the main dispatcher. The start
 * functions launch the payment SDKs, and the SDK results come back through the same kind of
 * success and error lambdas.
 */
package com.solnevik.palm.utils

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.xgr.alipay.alipay.AliPay
import com.xgr.alipay.alipay.AlipayInfoImpli
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import com.solnevik.module_common.ext.debugToast
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.beans.req.CreateOrderBody
import com.solnevik.palm.beans.resp.CreateOrderBean
import com.solnevik.palm.beans.resp.UnifyOrderBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

/**
 * Holds no state; every member sits in the companion object and is called as PayUtils.x.
 */
class PayUtils {
    companion object {

        /**
         * 构建支付订单
         */
        fun createOrder(
            id: String,
            joinOrderId: String?,
            pictureUrl: String?,
            payType: String,
            onError: () -> Unit,
            onSuccess: (UnifyOrderBean, CreateOrderBean) -> Unit
        ) {
            // An empty pictureUrl stops here before any request; neither onError nor onSuccess
            // runs, so the caller only sees the toast.
            if (pictureUrl.isNullOrEmpty()) {
                App.get().toast("hand address can not be null")
                return
            }
            // The first lambda handed to launchSafe routes a failure in this coroutine to onError.
            GlobalScope.launchSafe({ onError() }) {
                val bean = CreateOrderBody().apply {
                    titleCode = id
                    joinOrderID = joinOrderId
                    picture = pictureUrl
                    userID = App.user.id.toString()
                    deviceID = App.deviceId
                    productId = Config.productId
                }


                val orderRestBean = Rest.api.createOrder(bean)
                // Checks and callbacks switch to the main thread, so callers may update UI from
                // onError and onSuccess.
                withContext(Dispatchers.Main) {
                    if (orderRestBean.defeated() || orderRestBean.isEmpty()) {
                        onError()
                    } else {
                        // This branch is reached only when neither defeated() nor isEmpty()
                        // flagged the response.
                        val createOrderBean = orderRestBean.data!!
                        // The second request needs both ids, so if either is missing the flow ends
                        // with onError.
                        if (createOrderBean.orderID.isNullOrEmpty() || createOrderBean.goodsID.isNullOrEmpty()) {
                            onError()
                        } else {

                            //请求统一下单
                            GlobalScope.launchSafe({ onError() }) {
                                // A null or empty extraData is written back into createOrderBean
                                // as "". As a result, onSuccess receives the bean with "" rather
                                // than null.
                                if (createOrderBean.extraData.isNullOrEmpty()) {
                                    createOrderBean.extraData = ""
                                }
                                val unifyOrderBeen = Rest.unifyCreateOrder(
                                    createOrderBean.goodsID!!,
                                    createOrderBean.orderID!!,
                                    createOrderBean.extraData!!,
                                    payType
                                )
                                withContext(Dispatchers.Main) {
                                    // Success also requires a non-empty orderId in the unified
                                    // order data, which makes the later data!! hold.
                                    if (unifyOrderBeen.defeated() || unifyOrderBeen.isEmpty() || unifyOrderBeen.data?.orderId.isNullOrEmpty()) {
                                        onError()
                                    } else {
                                        // Both beans are handed over, so the caller has the server
                                        // order ids and the unified order together.
                                        onSuccess(unifyOrderBeen.data!!, createOrderBean)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * 统一下单
         */
        fun createUnifyOrder(
            apiOrderId: String?,
            goodsId: String?,
            extraData: String?,
            payType: String,
            onError: () -> Unit = {},
            onSuccess: (UnifyOrderBean) -> Unit
        ) {
            // As in createOrder, a failed check here only shows a toast and calls no callback.
            if (apiOrderId.isNullOrEmpty()) {
                App.get().toast("apiOrderId is null")
                return
            }
            if (goodsId.isNullOrEmpty()) {
                App.get().toast("goodsId is null")
                return
            }
            // Both a thrown failure and a rejected response call onError and show
            // app_create_order_error.
            GlobalScope.launchSafe({
                onError()
                App.get().toast(R.string.app_create_order_error)
            }) {
                // The substitution for extraData is local here and does not modify any caller
                // object, unlike the write-back in createOrder.
                val extra = if (extraData.isNullOrEmpty()) "" else extraData
                val unifyOrderBeen =
                    Rest.unifyCreateOrder(goodsId, apiOrderId, extra, payType)
                withContext(Dispatchers.Main) {
                    if (unifyOrderBeen.defeated() || unifyOrderBeen.isEmpty() || unifyOrderBeen.data?.orderId.isNullOrEmpty()) {
                        onError()
                        App.get().toast(R.string.app_create_order_error)
                    } else {
                        onSuccess(unifyOrderBeen.data!!)
                    }
                }
            }
        }

        /**
         * 调起google支付成功后要通知服务端
         */
        fun notifyGooglePaySuccess(
            unifyOrderId: String?,
            goodsId: String?,
            purchaseToken: String?,
            extraData: String?,
            onError: () -> Unit = {},
            onSuccess: () -> Unit
        ) {
            // Three ids are required; extraData may be null and is passed through unchanged.
            if (unifyOrderId.isNullOrEmpty()) {
                App.get().toast("order id can not be null")
                return
            }
            if (goodsId.isNullOrEmpty()) {
                App.get().toast("goodsId id can not be null")
                return
            }
            if (purchaseToken.isNullOrEmpty()) {
                App.get().toast("purchaseToken id can not be null")
                return
            }
            GlobalScope.launchSafe({ onError() }) {
                val result =
                    Rest.notifyGooglePayService(unifyOrderId, goodsId, purchaseToken, extraData)
                withContext(Dispatchers.Main) {
                    // Only defeated() is checked, because no response data is read.
                    if (result.defeated()) {
                        onError()
                    } else {
                        onSuccess()
                    }
                }
            }
        }

        /**
         * 调起PayPal支付成功后要通知服务端
         */
        fun notifyPayPalSuccess(
            orderId: String?,
            goodsId: String?,
            extraData: String?,
            onError: () -> Unit = {},
            onSuccess: () -> Unit
        ) {
            if (orderId.isNullOrEmpty()) {
                App.get().toast("order id can not be null")
                return
            }
            if (goodsId.isNullOrEmpty()) {
                App.get().toast("goodsId id can not be null")
                return
            }
            // Both the exception path and a rejected response show the debug toast and call
            // onError.
            GlobalScope.launchSafe({
                onError()
                App.get().debugToast("更新PayPal订单id失败")
            }) {
                val result = Rest.notifyPayPalService(orderId, goodsId, extraData)
                withContext(Dispatchers.Main) {
                    if (result.defeated()) {
                        App.get().debugToast("更新PayPal订单id失败")
                        onError()
                    } else {
                        onSuccess()
                    }
                }
            }
        }

        /**
         * 调起google支付
         */
        fun startGooglePay(
            context: Activity,
            goodsId: String?,
            onPayError: () -> Unit = {},
            onSuccess: (Purchase) -> Unit
        ): GooglePay {
            // goodsId is passed on without a null check, and the instance is returned so the
            // caller can keep hold of it.
            val googlePay = GooglePay(context, goodsId)
            // The first lambda receives the Purchase, and the second lambda reports a failure.
            googlePay.setListener({
                onSuccess(it)
            }, {
                onPayError()
            })
            // The listener is set before start(), so results from the purchase reach these
            // callbacks.
            googlePay.start()
            return googlePay
        }

        /**
         * 调起支付宝支付
         */
        fun startAliPay(
            orderInfo: String?,
            act: Activity,
            onError: () -> Unit = {},
            onSuccess: () -> Unit
        ) {
            // Missing order info shows app_pay_error but does not call onError.
            if (orderInfo.isNullOrEmpty()) {
                App.get().toast(R.string.app_pay_error)
                return
            }
            log_d("aliPay orderInfo == $orderInfo")
            val aliPay = AliPay()
            val info = AlipayInfoImpli().apply {
                setOrderInfo(orderInfo)
            }
            // A cancel only shows a toast and invokes neither callback, so a caller waiting on the
            // result hears nothing.
            EasyPay.pay(aliPay, act, info, object : IPayCallback {
                override fun success() {
                    App.get().toast("支付成功")
                    onSuccess()
                }

                override fun failed(code: Int, msg: String?) {
                    App.get().toast("支付失败")
                    log_d("AliPay error -> code=$code msg=$msg")
                    onError()
                }

                override fun cancel() {
                    App.get().toast("支付取消")
                }

            })

        }

        /**
         * 调起微信支付
         */
        fun startWxPay(data: String?, act: Activity, onError: () -> Unit = {}, onSuccess: () -> Unit) {
            // Empty data shows app_pay_error and returns without calling onError.
            if (data.isNullOrEmpty()) {
                App.get().toast(R.string.app_pay_error)
                return
            }
            try {
                val mapData = mutableMapOf<String, String>()
                // Data is expected as key=value pairs, each ending in "<br>", and the last split
                // piece is dropped. For example, "appid=a<br>sign=b<br>" becomes
                // ["appid=a","sign=b",""], and dropping "" leaves the map {appid=a, sign=b}.
                // Without any "<br>", the list has one item, subList(0,0) is empty, and the map
                // stays empty.
                val dataList = data.split("<br>")
                for (i in dataList.subList(0, dataList.size - 1)) {
                    // Only the text between the first and second "=" is kept, so "k=x=y" stores x.
                    // A piece with no "=" throws on itemList[1], and the catch below handles it.
                    val itemList = i.split("=")
                    mapData[itemList[0]] = itemList[1]
                }
                log_d("wx_info == ${Gson().toJson(mapData)}")
                val wxPay = WXPay.getInstance()
                val payInfo = WXPayInfoImpli().apply {
                    // Keys are looked up in lowercase; a missing key passes null to the setter.
                    setTimestamp(mapData["timestamp"])
                    setSign(mapData["sign"])
                    setPrepayId(mapData["prepayid"])
                    setPartnerid(mapData["partnerid"])
                    setAppid(mapData["appid"])
                    setNonceStr(mapData["noncestr"])
                    // The package value is fixed and is not read from data.
                    setPackageValue("Sign=WXPay")
                }
                EasyPay.pay(wxPay, act, payInfo, object : IPayCallback {
                    override fun success() {
                        // Here onSuccess runs before the toast, whereas startAliPay shows the
                        // toast first.
                        onSuccess()
                        App.get().toast("支付成功")
                    }

                    override fun failed(code: Int, msg: String?) {
                        log_d("wx errorCode == $code  msg == ${msg}")
                        App.get().toast("支付失败")
                        onError()
                    }

                    // As with Alipay, a cancel reaches neither callback.
                    override fun cancel() {
                        App.get().toast("支付取消")
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
                App.get().toast("支付失败")
                onError()
            }
        }

    }
}
