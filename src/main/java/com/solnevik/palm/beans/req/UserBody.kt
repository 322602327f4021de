package com.solnevik.palm.beans.req

class UserBody {

    var IsSubscription: Boolean? = false
    var BirthDay: String? = null
    var BirthTime: String? = null
    var BirthPlace: String? = null
    var Lng: String? = null
    var Lat: String? = null
    var Sex: String? = null
    var Name: String? = null
    var Id: String = "0"

    /**
     * Parses Id on every read and throws NumberFormatException if Id is not an integer string.
     */
    val id_2 get() = Id.toInt()


    companion object{
        const val MAN = 1
        const val WOMAN = 0
    }

}
