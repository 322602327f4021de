/*
 * User profile mapped to capitalized keys; every field except id is nullable, and isSubscription
 * starts as false.
 */
package com.solnevik.palm.beans.req

import com.google.gson.annotations.SerializedName

class UserBody {

    @SerializedName("IsSubscription") var isSubscription: Boolean? = false
    @SerializedName("BirthDay") var birthDay: String? = null
    @SerializedName("BirthTime") var birthTime: String? = null
    @SerializedName("BirthPlace") var birthPlace: String? = null
    @SerializedName("Lng") var lng: String? = null
    @SerializedName("Lat") var lat: String? = null
    @SerializedName("Sex") var sex: String? = null
    @SerializedName("Name") var name: String? = null
    @SerializedName("Id") var id: String = "0"

    /**
     * Parses id on every access, so the default "0" gives 0, and a non-numeric id throws
     * NumberFormatException.
     */
    val idAsInt get() = id.toInt()


    companion object{
        const val MAN = 1
        const val WOMAN = 0
    }

}
