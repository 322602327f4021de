package com.solnevik.palm.beans

import com.google.gson.annotations.SerializedName

/**
 * Gson leaves data null when "Data" is absent from the response.
 */
data class ConsArticleItemBean(
    @SerializedName("Data")
    var data: List<Data>?,
    var TotalCount: Int
) {
    /**
     * If a key is missing, the defaults stay, so Id and Sort remain -1.
     */
    class Data {
        var Num: Int = 0
        var Id: Int = -1
        var Title: String = ""
        var Url: String = ""
        var Picture: String = ""
        var Sort: Int = -1
    }
}
