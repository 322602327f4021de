package com.solnevik.palm.beans.resp

/**
 * Every field except Level must be passed; Level defaults to 0.
 */
data class CityBean(
    val Id: Int,
    var Lng: String?,
    var Lat: String?,
    var Name: String?,
    var MainName: String?,
    var Level: Int = 0
){

}
