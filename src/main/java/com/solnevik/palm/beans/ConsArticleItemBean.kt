/*
 * Gson model for a list of articles plus an overall count, each field bound to a capitalized JSON
 * key. Data entries get their defaults from field initializers, so an absent key leaves -1 for id
 * and sort, 0 for num and empty strings for the text fields; the list itself may be null.
 */
package com.solnevik.palm.beans

import com.google.gson.annotations.SerializedName

data class ConsArticleItemBean(
    @SerializedName("Data")
    var data: List<Data>?,
    @SerializedName("TotalCount") var totalCount: Int
) {
    class Data {
        @SerializedName("Num") var num: Int = 0
        @SerializedName("Id") var id: Int = -1
        @SerializedName("Title") var title: String = ""
        @SerializedName("Url") var url: String = ""
        @SerializedName("Picture") var picture: String = ""
        @SerializedName("Sort") var sort: Int = -1
    }
}
