/*
 * Maps an order-list JSON response onto Kotlin objects for Gson, with each SerializedName key
 * naming the JSON field behind a property. The outer object carries a reported count and a
 * nullable list of Data entries, one per order. The count and the list are read independently, so
 * nothing here keeps them equal. Callers must handle a missing list as null.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

/**
 * 订单列表
 */
data class OrderListBean(
    @SerializedName("Count") var count: Int, // Data个数
    @SerializedName("Data")
    var items: List<Data>?
) {
    /**
     * 订单信息
     */
    data class Data(
        @SerializedName("OrderId")
        var orderID: String, // 订单id
        @SerializedName("JoinOrderID") var joinOrderID: String?,
        @SerializedName("TitleCode") var titleCode: String?, // 订阅码
        @SerializedName("Picture") var picture: String,
        @SerializedName("OneName") var oneName: String?,
        @SerializedName("AddTime") var addTime: String?, // 下单时间
        @SerializedName("PayStatus") var payStatus: Int, // 支付状态 0:未支付 非0:已支付
        @SerializedName("TotalFee") var totalFee: Double, // 总付款金额
        @SerializedName("PayTime") var payTime: String,
        @SerializedName("PayType") var payType: String?,
        @SerializedName("OrderName") var orderName: String?,
        @SerializedName("Channel") var channel: String?,
        @SerializedName("IsUserInfo") var isUserInfo: Boolean = false,
        @SerializedName("ProductId") var productId: Int?,
        @SerializedName("ProductIsNative") var productIsNative: Boolean = false,
        @SerializedName("ProductTitle") var productTitle: String?,
        @SerializedName("ProductUrl") var productUrl: String?,
        @SerializedName("ProductContent") var productContent: String?,
        @SerializedName("ProductPicture") var productPicture: String?,
        @SerializedName("PosID") var posID: String?,
        @SerializedName("GoodsID") var goodsID: String?,
        @SerializedName("ExtraData") var extraData: String?
    ) {
        /**
         * Derives paid state from the integer status: only 0 means unpaid, so 1, 2 or even -1 all
         * yield true.
         */
        fun havePaid(): Boolean {
            return payStatus != 0
        }
    }
}
