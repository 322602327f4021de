package com.solnevik.palm.beans.resp

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 创建订单 返回数据
 */
@Parcelize
data class CreateOrderBean(
    var ID: Int,  // 订单ID
    var OrderID: String?,  // 订单ID
    var GoodsID: String?,
    var Price: String?,
    var ExtraData: String? = "",
    var PosId: String? = "default",
    var IsSubscription: Boolean?,// 是否开通了连续订阅，可能为null
    var SubscriptionType: Int = 0,
    var SubscriptionFreeDays: Int = 3 // 订阅免费转正式时长
) : Parcelable
