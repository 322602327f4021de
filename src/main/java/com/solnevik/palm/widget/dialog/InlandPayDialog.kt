/*
 * Lets the user choose between WeChat Pay and Alipay, showing only the methods enabled in
 * Config.payStatusBean, and passes the chosen Config.PayWay to onPay when the pay button is
 * tapped. Visible options are collected in enableViews in setup order, and the first is
 * preselected by a simulated click. Each option's click handler swaps the checked icons and sets
 * payWay, which the pay button reads.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solnevik.module_common.dialogs.BaseDialog
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.BaseButtton

class InlandPayDialog(context: Context, private var onPay: (Config.PayWay) -> Unit) :
    BaseDialog(context) {
    /**
     * Stays WxPay when no option is enabled, since no click handler runs then.
     */
    private var payWay = Config.PayWay.WxPay
    private var enableViews = mutableListOf<View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_inland_pay)

        findViewById<ConstraintLayout>(R.id.view_wxPay).visibility = if (Config.payStatusBean.w) {
            enableViews.add(findViewById(R.id.view_wxPay))
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<ConstraintLayout>(R.id.view_aliPay).visibility = if (Config.payStatusBean.z) {
            enableViews.add(findViewById(R.id.view_aliPay))
            View.VISIBLE
        } else {
            View.GONE
        }
        // With neither method enabled, the dialog dismisses itself and shows a toast, and
        // checkNormalPay later finds enableViews empty.
        if (!Config.payStatusBean.z && !Config.payStatusBean.w) {
            dismiss()
            context.toast(R.string.app_loss_pay_way)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.view_aliPay).setOnClickListener {
            checkAliPay()
            TrackUtils.onEvent("zhifubao.CK")
        }
        findViewById<ConstraintLayout>(R.id.view_wxPay).setOnClickListener {
            checkWxPay()
            TrackUtils.onEvent("wechat.CK")
        }
        // Must come after the click listeners are set, or performClick would select nothing.
        // Example: with w and z both true, enableViews is [wxPay, aliPay], so WeChat Pay is
        // preselected and its tracking event is sent as well.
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

    private fun checkAliPay() {
        findViewById<ImageView>(R.id.iv_aliPay).setImageResource(R.drawable.ic_inland_pay_checked)
        findViewById<ImageView>(R.id.iv_wxPay).setImageResource(R.drawable.ic_inland_pay_normal)
        payWay = Config.PayWay.AliPay
    }
    private fun checkWxPay() {
        findViewById<ImageView>(R.id.iv_aliPay).setImageResource(R.drawable.ic_inland_pay_normal)
        findViewById<ImageView>(R.id.iv_wxPay).setImageResource(R.drawable.ic_inland_pay_checked)
        payWay = Config.PayWay.WxPay
    }

}
