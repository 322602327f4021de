/*
 * Wraps the PayPal Android SDK to start and stop its background service, run a one-off USD sale,
 * and return the outcome through callbacks. A single configuration is built when the companion is
 * first used, with sandbox or production environment and client ID chosen by Config.isDebug().
 * onCreate starts PayPalService with that configuration and onDestroy stops it. startPay builds
 * the payment intent and launches it through ARProxy. The listener passes the result to the public
 * parseData, which filters by result code; the private overload then reads the extras by request
 * code.
 */
package com.solnevik.palm.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.paypal.android.sdk.payments.PayPalAuthorization
import com.paypal.android.sdk.payments.PayPalConfiguration
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PayPalService
import com.paypal.android.sdk.payments.PaymentActivity
import com.paypal.android.sdk.payments.PaymentConfirmation
import com.simple.proxy.ARProxy
import com.simple.proxy.OnResultListener
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import java.math.BigDecimal

class PayPalUtils {


    companion object {
        /**
         * 沙盒
         */
        private const val CONFIG_CLIENT_ID =
                "YOUR_PAYPAL_SANDBOX_CLIENT_ID"

        /**
         * 正式
         */
        private const val CONFIG_RELEASE_CLIENT_ID =
                "YOUR_PAYPAL_LIVE_CLIENT_ID"

        private const val CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX

        /**
         * Read only by config below, so the environment is fixed once, when the companion object
         * initializes, and does not follow later changes to Config.isDebug().
         */
        private fun getEnvironment(): String {
            return if (Config.isDebug())
                PayPalConfiguration.ENVIRONMENT_SANDBOX
            else
                PayPalConfiguration.ENVIRONMENT_PRODUCTION
        }

        /**
         * Uses the same debug check as getEnvironment, so debug builds pair the sandbox ID with
         * the sandbox environment and release builds pair the live ID with production.
         */
        private fun getClientId(): String {
            return if (Config.isDebug())
                CONFIG_CLIENT_ID
            else
                CONFIG_RELEASE_CLIENT_ID
        }

        /**
         * 支付标识
         */
        private const val REQUEST_CODE_PAYMENT = 1

        /**
         * 长期合约
         */
        private const val REQUEST_CODE_FUTURE_PAYMENT = 2

        /**
         * 信息
         */
        private const val REQUEST_CODE_PROFILE_SHARING = 3

        /**
         * This one instance goes into both the service intent and every payment intent, so the
         * environment and client ID stay the same across them.
         */
        private val config = PayPalConfiguration()
                .environment(getEnvironment())
                .clientId(getClientId())


        /**
         * Starts PayPalService with the shared configuration.
         */
        fun onCreate(context: Activity) {
            val intent = Intent(context, PayPalService::class.java)
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config)
            context.startService(intent)
        }

        fun startPay(
                context: FragmentActivity,
                price: String?,
                name: String?,
                onError:()->Unit={},
                onSuccess: (PaymentConfirmation, String) -> Unit
        ) {
            // A null or empty price shows a toast and returns without opening PayPal or calling
            // either callback.
            if (price.isNullOrEmpty()) {
                context.toast(R.string.app_price_is_empty)
                return
            }
            // BigDecimal(price) throws NumberFormatException on non-numeric text such as "12,50",
            // while "9.99" becomes a 9.99 USD sale; the sale intent asks for an immediate charge.
            val thingToBuy: PayPalPayment = PayPalPayment(BigDecimal(price), "USD",
                    name, PayPalPayment.PAYMENT_INTENT_SALE
            )
            val intent = Intent(context, PaymentActivity::class.java)
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config)
            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy)
            // Request code 1 is what later routes the result to the confirmation branch of the
            // private parseData; the result arrives at this listener.
            ARProxy.with(context).setIntent(intent).setRequestCode(REQUEST_CODE_PAYMENT)
                    .start(object : OnResultListener {
                        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            // The success toast is shown before the caller's onSuccess runs.
                            parseData(requestCode, resultCode, data, {
                                context.toast(R.string.app_pay_error)
                                onError()
                            }) { confirm, orderId ->
                                context.toast(R.string.app_pay_success)
                                onSuccess(confirm, orderId)
                            }
                        }
                    })
        }


        /**
         * Stops the service that onCreate started.
         */
        fun onDestroy(context: Activity) {
            context.stopService(Intent(context, PayPalService::class.java))
        }

        /**
         * Null data returns silently with no toast and no callback. A cancel only toasts and does
         * not call onError, and any result code other than the three listed is ignored.
         */
        fun parseData(requestCode: Int, resultCode: Int, data: Intent?,onError:()->Unit,onSuccess: (PaymentConfirmation, String) -> Unit){
            if(data==null)
                return
            when(resultCode){
                Activity.RESULT_OK->{
                    parseData(requestCode,data,onError,onSuccess)
                }
                Activity.RESULT_CANCELED->{
                    App.get().toast(R.string.app_pay_cancel)
                }
                PaymentActivity.RESULT_EXTRAS_INVALID ->{
                    App.get().toast(R.string.app_pay_error)
                    onError()
                }
            }

        }

        /**
         * Request code 1 reads a PaymentConfirmation and code 2 reads a future-payment
         * authorization; any other code, including 3, does nothing.
         */
        private fun parseData(requestCode: Int, data: Intent,onError:()->Unit,onSuccess: (PaymentConfirmation, String) -> Unit) {
            when (requestCode) {
                REQUEST_CODE_PAYMENT -> {
                    val confirm = data.getParcelableExtra<PaymentConfirmation>(
                            PaymentActivity.EXTRA_RESULT_CONFIRMATION
                    )
                    if (confirm == null) {
                        App.get().toast(R.string.app_pay_error)
                        onError()
                        return
                    }
                    // The order ID is the "id" field of the proof-of-payment JSON; if that field
                    // is missing, optString supplies an empty string instead of null.
                    val orderId = confirm.proofOfPayment.toJSONObject().optString("id")
                    onSuccess(confirm,orderId)
                    // These logs run after onSuccess, so an exception thrown inside the callback
                    // skips them.
                    log_d("confirm == " + confirm.toJSONObject().toString(4))
                    log_d("payment == " + confirm.payment.toJSONObject().toString(4))
                    log_d("proofOfPayment == " + confirm.proofOfPayment.toJSONObject().toString(4))

                }
                // This branch never calls onError or onSuccess; it only toasts when the
                // authorization is missing, or otherwise logs it.
                REQUEST_CODE_FUTURE_PAYMENT -> {
                    val auth = data.getParcelableExtra<PayPalAuthorization>(
                            PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION
                    )
                    if (auth == null) {
                        App.get().toast(R.string.app_pay_error)
                    } else {
                        log_d("FuturePaymentExample == " + auth.toJSONObject().toString(4))
                        log_d("FuturePaymentExample == " + auth.authorizationCode)
                    }
                }
            }
        }

        fun getOrderId(confirm: PaymentConfirmation) {
            val signature = confirm.proofOfPayment
        }


    }
}
