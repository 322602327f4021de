package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 创建订单 返回数据
 */
@Parcelize
data class CreateOrderBean(
    var ID: Int,  // 订单ID
    @SerializedName("OrderID") var orderID: String?,  // 订单ID
    @SerializedName("GoodsID") var goodsID: String?,
    @SerializedName("Price") var price: String?,
    @SerializedName("ExtraData") var extraData: String? = "",
    @SerializedName("PosId") var posId: String? = "default",
    @SerializedName("IsSubscription") var isSubscription: Boolean?,// 是否开通了连续订阅，可能为null
    @SerializedName("SubscriptionType") var subscriptionType: Int = 0,
    @SerializedName("SubscriptionFreeDays") var subscriptionFreeDays: Int = 3 // 订阅免费转正式时长
) : Parcelable
