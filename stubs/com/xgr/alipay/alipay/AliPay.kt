// Stand-in for xgr's AliPay channel and AlipayInfoImpli (not served here): checks the signed order
// string, then fails because no Alipay service is reachable in this build (unpaid).
package com.xgr.alipay.alipay

import android.app.Activity
import com.xgr.easypay.PayWay
import com.xgr.easypay.callback.IPayCallback

class AlipayInfoImpli {
    var orderInfo: String? = null
        private set

    fun setOrderInfo(orderInfo: String?) {
        this.orderInfo = orderInfo
    }
}

class AliPay : PayWay<AlipayInfoImpli> {
    override fun pay(activity: Activity, info: AlipayInfoImpli, callback: IPayCallback) {
        if (info.orderInfo.isNullOrEmpty()) {
            callback.failed(PayWay.CODE_PARAMS, "order info is empty")
        } else {
            callback.failed(PayWay.CODE_UNAVAILABLE, "Alipay is not available")
        }
    }
}
