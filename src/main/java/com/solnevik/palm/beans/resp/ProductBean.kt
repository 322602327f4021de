/*
 * Describes one product entry that Gson deserializes, with computed flags that classify it by
 * layout type and by whether it is a native entry with a given id or url.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

data class ProductBean(
    @SerializedName("Id") var id: Int,
    @SerializedName("IsMain") var isMain:Boolean = false,
    @SerializedName("IsNative") var isNative: Boolean = false,
    @SerializedName("Type") var type: Int = 1,
    @SerializedName("Title") var title: String = "",
    @SerializedName("Url") var url: String = "",
    @SerializedName("Content") var content: String = "",
    @SerializedName("Picture") var picture: String = "",
    @SerializedName("Sort") var sort: Int = 1,
    @SerializedName("Index") var index: Int = 0,
    @SerializedName("LablePicture") var lablePicture: String?,
    @SerializedName("IsOrder") var isOrder: Boolean = false,
    @SerializedName("OrderID") var orderID: String  = ""
){
    /**
     * Only type 1, which is also the default, counts as linear.
     */
    val isTypeLinear : Boolean get(){
        return type== 1
    }

    /**
     * Needs both id 1 and isNative, so a non-native product with id 1 gives false.
     */
    val isAiPalmSeer : Boolean get(){
        return id== 1 &&isNative
    }

    val isPair : Boolean get(){
        return url== "https://www.pair.com" && isNative
    }
}
