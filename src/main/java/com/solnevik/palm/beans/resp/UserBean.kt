/*
 * Holds one user's profile as Gson maps it from the JSON keys named in each @SerializedName, with
 * -1, empty-string or false defaults for every field.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

data class UserBean(
    @SerializedName("Id") var id: Int = -1,
    @SerializedName("Did") var did: String = "",
    @SerializedName("Name") var  name : String = "",
    @SerializedName("Sex") var  sex: Int = -1,
    @SerializedName("BirthDay") var birthDay: String = "",
    @SerializedName("BirthTime") var birthTime: String = "",
    @SerializedName("BirthPlace") var birthPlace: String = "",
    @SerializedName("CreateTime") var createTime: String = "",
    @SerializedName("Lat") var lat: String = "" ,
    @SerializedName("Lng") var lng: String = "",
    @SerializedName("IsSubscription") var  isSubscription: Boolean? = false,
    @SerializedName("IsScanType") var  isScanType: Boolean = false,

    ) {

    /**
     * Labels each field with its JSON key rather than the Kotlin property name, and leaves out the
     * class-name prefix the generated data-class toString would add; isSubscription is nullable,
     * so it can print null.
     */
    override fun toString(): String {
        return "(Id=$id, Did='$did', Name='$name', Sex=$sex, BirthDay='$birthDay', BirthTime='$birthTime', BirthPlace='$birthPlace', CreateTime='$createTime', Lat='$lat', Lng='$lng', IsSubscription=$isSubscription, IsScanType=$isScanType)"
    }
}
