/*
 * Holds a palmistry response that Gson deserializes, with each annotated property bound to the
 * capitalized JSON key in its SerializedName. It carries the payment state (price text, discount,
 * pay status, order ids and subscription flag), the user's name, sex, birth and location details,
 * and a mutable list of PaymentItemBean content.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName
import com.solnevik.palm.beans.req.UserBody

/**
 * XZ and SX have no SerializedName, so Gson matches them by their field names as written. The
 * defaults, such as sex as UserBody.MAN and priceDiscount as 1.0, apply when Kotlin code calls the
 * constructor without those arguments.
 */
data class PalmistryBean(
        @SerializedName("IsUserInfo") var isUserInfo: Boolean = false,
        @SerializedName("Picture") var picture: String?,
        @SerializedName("PriceTitle") var priceTitle: String = "",
        @SerializedName("PriceContent") var priceContent: String = "",
        @SerializedName("PriceDiscount") var priceDiscount: Double = 1.0,
        @SerializedName("PayStatus") var payStatus: Int,
        @SerializedName("OrderId") var orderId: String,
        @SerializedName("JoinOrderID") var joinOrderID: String?,
        @SerializedName("Name") var name: String = "",
        @SerializedName("Lat") var lat: String?,
        @SerializedName("Long") var long: String?,
        @SerializedName("Sex") var sex: Int = UserBody.MAN,
        @SerializedName("GlBirthDay") var glBirthDay: String = "",
        @SerializedName("Birthday") var birthday: String = "",
        @SerializedName("BirthTimeHour") var birthTimeHour: String = "",
        @SerializedName("BirthdayCity") var birthdayCity: String = "",
        var XZ: String = "",
        var SX: String = "",
        @SerializedName("Content") var content: MutableList<PaymentItemBean>?,
        @SerializedName("CalendarType") var calendarType:Boolean = false,
        @SerializedName("IsSubscription") var isSubscription:Boolean = false,
        @SerializedName("Price") var price:String = ""
)
