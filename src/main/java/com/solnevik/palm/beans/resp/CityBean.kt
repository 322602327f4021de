/*
 * City record read from capitalized keys; id is read-only, the coordinates are nullable strings,
 * and level defaults to 0.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

data class CityBean(
    @SerializedName("Id") val id: Int,
    @SerializedName("Lng") var lng: String?,
    @SerializedName("Lat") var lat: String?,
    @SerializedName("Name") var name: String?,
    @SerializedName("MainName") var mainName: String?,
    @SerializedName("Level") var level: Int = 0
){

}
