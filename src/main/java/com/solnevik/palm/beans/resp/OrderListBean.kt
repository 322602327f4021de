package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

/**
 * 订单列表
 */
data class OrderListBean(
    var Count: Int, // Data个数
    @SerializedName("Data")
    var items: List<Data>?
) {
    /**
     * 订单信息
     */
    data class Data(
        @SerializedName("OrderId")
        var OrderID: String?, // 订单id
        var JoinOrderID: String?,
        var TitleCode: String?, // 订阅码
        var Picture: String?,
        var OneName: String?,
        var AddTime: String?, // 下单时间
        var PayStatus: Int, // 支付状态 0:未支付 非0:已支付
        var TotalFee: Double, // 总付款金额
        var PayTime: String,
        var PayType: String?,
        var OrderName: String?,
        var Channel: String?,
        var IsUserInfo: Boolean = false,
        var ProductId: Int?,
        var ProductIsNative: Boolean = false,
        var ProductTitle: String?,
        var ProductUrl: String?,
        var ProductContent: String?,
        var ProductPicture: String?,
        var PosID: String?,
        var GoodsID: String?,
        var ExtraData: String?
    ) {
        /**
         * Any status other than exactly 0 counts as paid, so negative or unrecognized PayStatus
         * codes also return true. Because PayStatus is a non-null Int, a missing value never
         * reaches this check as null.
         */
        fun havePaid(): Boolean {
            return PayStatus != 0
        }
    }
}
