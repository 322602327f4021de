package com.solnevik.palm.beans.resp

data class ProductBean(
    var Id: Int,
    var IsMain:Boolean = false,
    var IsNative: Boolean = false,
    var Type: Int = 1,
    var Title: String = "",
    var Url: String = "",
    var Content: String = "",
    var Picture: String = "",
    var Sort: Int = 1,
    var Index: Int = 0,
    var LablePicture: String?,
    var IsOrder: Boolean = false,
    var OrderID: String  = ""
){
    fun isTypeLinear() : Boolean{
        return Type== 1
    }

    fun isAiPalmSeer() : Boolean{
        // Needs both Id 1 and IsNative; a non-native product with Id 1 does not match.
        return Id== 1 &&IsNative
    }

    fun isPair() : Boolean{
        // Url is compared as an exact string, so case or a trailing slash breaks the match.
        return Url== "https://www.pair.com" && IsNative
    }
}
