package com.solnevik.palm.beans.resp

data class UserBean(
    var Id: Int = -1,
    var Did: String = "",
    var  Name : String = "",
    var  Sex: Int = -1,
    var BirthDay: String = "",
    var BirthTime: String = "",
    var BirthPlace: String = "",
    var CreateTime: String = "",
    var Lat: String = "" ,
    var Lng: String = "",
    var  IsSubscription: Boolean? = false,
    var  IsScanType: Boolean = false,

    ) {

    /**
     * Replaces the data-class default, so the output has no "UserBean" prefix and begins with "(".
     * IsSubscription may print null.
     */
    override fun toString(): String {
        return "(Id=$Id, Did='$Did', Name='$Name', Sex=$Sex, BirthDay='$BirthDay', BirthTime='$BirthTime', BirthPlace='$BirthPlace', CreateTime='$CreateTime', Lat='$Lat', Lng='$Lng', IsSubscription=$IsSubscription, IsScanType=$IsScanType)"
    }
}
