package com.solnevik.palm.beans.resp

/**
 * Picture, PayStatus, OrderId, JoinOrderID, Lat, Long and Content have no defaults, so every
 * construction must pass them; all other fields may be omitted.
 */
data class PalmistryBean(
        var IsUserInfo: Boolean = false,
        var Picture: String?,
        var PriceTitle: String = "",
        var PriceContent: String = "",
        var PriceDiscount: Double = 1.0,
        var PayStatus: Int,
        var OrderId: String,
        var JoinOrderID: String?,
        var Name: String = "",
        var Lat: String?,
        var Long: String?,
        var Sex: Int = 1,
        var GlBirthDay: String = "",
        var Birthday: String = "",
        var BirthTimeHour: String = "",
        var BirthdayCity: String = "",
        var XZ: String = "",
        var SX: String = "",
        var Content: MutableList<PaymentItemBean>?,
        var CalendarType:Boolean = false,
        var IsSubscription:Boolean = false,
        var Price:String = ""
)
