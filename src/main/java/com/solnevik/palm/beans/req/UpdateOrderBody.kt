/*
 * Mutable request body that updates an order with one person's details; every field is nullable
 * except oneSex, which defaults to UserBody.MAN (1).
 */
package com.solnevik.palm.beans.req

class UpdateOrderBody {
    var orderID: String? = null
    var oneName: String? = null
    var oneSex: Int = UserBody.MAN
    var oneBirthday: String? = null
    var oneGLBirthDay: String? = null
    var oneCalendarType: Boolean? = null
    var oneTimeHour: String? = null
    var oneLong: String? = null
    var oneLat: String? = null
    var oneXz: String? = null
    var oneSX: String? = null
    var oneBirthdayCity: String? = null
}
