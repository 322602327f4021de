/*
 * Runs a two-step subscription order flow against the backend. createSubApiOrder asks the backend
 * for an order and hands it on only when both its goods ID and order ID are present. subscribe
 * then reports that order through the unified create-order call with the Google Pay type. Each
 * request runs in GlobalScope through launchSafe, and results are checked and callbacks run on the
 * main dispatcher. subscribe expects a bean that passed createSubApiOrder's checks, since it
 * unwraps goodsID and orderID with !!.
 */
package com.solnevik.palm.utils

import com.solnevik.palm.Config
import com.solnevik.palm.beans.req.SubscriptionOrderBody
import com.solnevik.palm.beans.resp.CreateOrderBean
import com.solnevik.palm.beans.resp.UnifyOrderBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

class SubscribeUtils {
    companion object {
        /**
         * 创建api返回的订单信息
         */
        fun createSubApiOrder(
                onError: () -> Unit,
                onSuccess: (data: CreateOrderBean) -> Unit,
        ) {
            GlobalScope.launchSafe(
                    onError = {
                        onError()
                    },
                    block = {
                        val body = SubscriptionOrderBody()
                        val result = Rest.api.createSubscriptionOrder(body)
                        withContext(Dispatchers.Main) {
                            // Returning from withContext only ends this block, so onSuccess is
                            // skipped after onError.
                            if (result.defeated() || result.isEmpty()) {
                                onError()
                                return@withContext
                            }
                            val data = result.data!!
                            // Both IDs are required because subscribe later unwraps them with !!.
                            // A null or empty ID ends at onError here.
                            if ( data.goodsID.isNullOrEmpty()
                                || data.orderID.isNullOrEmpty()) {
                                onError()
                                return@withContext
                            }
                            onSuccess(data)
                        }
                    }
            )
        }

        /**
         * 上报订阅商品信息
         */
        fun subscribe(
                apiOrderData: CreateOrderBean,
                onError: () -> Unit,
                onSuccess: (data: UnifyOrderBean, apiOrderData: CreateOrderBean) -> Unit
        ) {
            GlobalScope.launchSafe(
                    onError = {
                        onError()
                    },
                    block = {
                        if (apiOrderData.extraData.isNullOrEmpty()) {
                            // Null is replaced with an empty string so the !! below cannot throw.
                            // This changes the caller's bean in place.
                            apiOrderData.extraData = ""
                        }
                        val result = Rest.unifyCreateOrder(apiOrderData.goodsID!!,
                                apiOrderData.orderID!!, apiOrderData.extraData!!, Config.TYPE_GOOGLE_PAY)
                        withContext(Dispatchers.Main) {
                            // The safe call on data makes a null payload count as a failure, which
                            // keeps the data!! on the success path from throwing.
                            if (result.defeated() || result.isEmpty() || result.data?.orderId.isNullOrEmpty()) {
                                onError()
                                return@withContext
                            }
                            // The original bean is passed back with the response, so the caller
                            // gets both order records.
                            onSuccess(result.data!!, apiOrderData)
                        }
                    }
            )
        }
    }
}
