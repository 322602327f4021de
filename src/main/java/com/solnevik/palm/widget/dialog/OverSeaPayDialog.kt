/*
 * Offers PayPal and AndroidPay options for overseas payment, showing only those enabled in
 * Config.payStatusBean, and passes the chosen Config.PayWay to onPay from the pay button. Visible
 * options go into enableViews, and the first is preselected by a simulated click. Each option's
 * handler swaps the selected icons and sets payWay.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.solnevik.module_common.dialogs.BaseDialog
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.BaseButtton
import me.jessyan.autosize.AutoSizeCompat

class OverSeaPayDialog(context: Context, var onPay: (Config.PayWay) -> Unit) :
    BaseDialog(context) {
    /**
     * This PayPal default is replaced whenever an option gets preselected.
     */
    private var payWay = Config.PayWay.PayPal
    private var enableViews = mutableListOf<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_over_sea_pay)
        // AndroidPay is added to enableViews before PayPal, so it wins the preselection. Example:
        // with g and p both true, the list is [androidPay, payPal] and payWay becomes AndroidPay
        // despite the PayPal default.
        findViewById<ImageView>(R.id.iv_androidPay).visibility = if (Config.payStatusBean.g) {
            enableViews.add(findViewById(R.id.iv_androidPay))
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<ImageView>(R.id.iv_payPal).visibility = if (Config.payStatusBean.p) {
            enableViews.add(findViewById(R.id.iv_payPal))
            View.VISIBLE
        } else {
            View.GONE
        }
        if (!Config.payStatusBean.p && !Config.payStatusBean.g) {
            dismiss()
            context.toast(R.string.app_loss_pay_way)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_payPal).setOnClickListener {
            checkPayPal()

            TrackUtils.onEvent("PayPal.CK")
        }
        findViewById<ImageView>(R.id.iv_androidPay).setOnClickListener {
            checkAndroidPay()

            TrackUtils.onEvent("Google pay.CK")
        }
        // Runs after the listeners are attached so that performClick triggers selection, which
        // also sends that option's tracking event.
        checkNormalPay()

        findViewById<BaseButtton>(R.id.btn_pay).setOnClickListener {
            onPay(payWay)
            dismiss()
        }
    }

    private fun checkNormalPay() {
        if (enableViews.isNullOrEmpty()) {
            return
        }
        enableViews[0].performClick()
    }

    private fun checkPayPal() {
        findViewById<ImageView>(R.id.iv_payPal).setImageResource(R.drawable.ic_paypal_sel)
        findViewById<ImageView>(R.id.iv_androidPay).setImageResource(R.drawable.ic_android_pay_normal)
        payWay = Config.PayWay.PayPal
    }

    private fun checkAndroidPay() {
        findViewById<ImageView>(R.id.iv_payPal).setImageResource(R.drawable.ic_paypal_normal)
        findViewById<ImageView>(R.id.iv_androidPay).setImageResource(R.drawable.ic_android_pay_sel)
        payWay = Config.PayWay.AndroidPay
    }

    override fun show() {
        // Recomputes the global density on the context's resources before super.show(), which
        // creates and inflates the dialog on its first show, so layout sizes use the adapted
        // density.
        AutoSizeCompat.autoConvertDensityOfGlobal(context.resources)
        super.show()
    }

}
