// Stand-in for xgr EasyPay's IPayCallback (not served here): the outcome of one payment.
package com.xgr.easypay.callback

interface IPayCallback {
    fun success()
    fun failed(code: Int, msg: String?)
    fun cancel()
}
