/*
 * Holds an order's type, data string and order id; every field may be null.
 */
package com.solnevik.palm.beans.resp

data class UnifyOrderBean(
    var type:Int?,
    var data:String?,
    var orderId:String?
)
