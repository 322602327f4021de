// Stand-in for xgr EasyPay (not served here): hands a payment to its pay way (AliPay, WXPay). No
// payment service exists in this build, so every payment ends unpaid (failed), never success.
package com.xgr.easypay

import android.app.Activity
import com.xgr.easypay.callback.IPayCallback

object EasyPay {
    fun <T> pay(way: PayWay<T>, activity: Activity, info: T, callback: IPayCallback) {
        way.pay(activity, info, callback)
    }
}

/** A payment channel: checks the payment info and answers the callback. */
interface PayWay<T> {
    fun pay(activity: Activity, info: T, callback: IPayCallback)

    companion object {
        const val CODE_PARAMS = -2
        const val CODE_UNAVAILABLE = -1
    }
}
