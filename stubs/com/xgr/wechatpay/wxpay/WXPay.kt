// Stand-in for xgr's WXPay channel and WXPayInfoImpli (not served here): checks the prepay fields,
// then fails because no WeChat service is reachable in this build (unpaid).
package com.xgr.wechatpay.wxpay

import android.app.Activity
import com.xgr.easypay.PayWay
import com.xgr.easypay.callback.IPayCallback

class WXPayInfoImpli {
    val fields = LinkedHashMap<String, String?>()

    fun setAppid(v: String?) { fields["appid"] = v }
    fun setPartnerid(v: String?) { fields["partnerid"] = v }
    fun setPrepayId(v: String?) { fields["prepayid"] = v }
    fun setNonceStr(v: String?) { fields["noncestr"] = v }
    fun setTimestamp(v: String?) { fields["timestamp"] = v }
    fun setSign(v: String?) { fields["sign"] = v }
    fun setPackageValue(v: String?) { fields["package"] = v }
}

class WXPay private constructor() : PayWay<WXPayInfoImpli> {
    override fun pay(activity: Activity, info: WXPayInfoImpli, callback: IPayCallback) {
        val missing = info.fields.filterValues { it.isNullOrEmpty() }.keys
        if (missing.isNotEmpty()) {
            callback.failed(PayWay.CODE_PARAMS, "missing $missing")
        } else {
            callback.failed(PayWay.CODE_UNAVAILABLE, "WeChat is not available")
        }
    }

    companion object {
        private val instance = WXPay()

        fun getInstance() = instance
    }
}
