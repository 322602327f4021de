/*
 * Holds a response that Gson fills by matching each @SerializedName key in the JSON to a field of
 * the same annotation; the outer object carries a subscription flag and an optional nested bean of
 * text fields.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

class PairResult {
    /**
     * Stays false when the JSON lacks this key, because the initializer value is kept.
     */
    @SerializedName("IsSubscription") var isSubscription = false

    /**
     * Stays null until assigned, so readers must check it before using any field.
     */
    @SerializedName("ConstellationMatchingData") var constellationMatchingData: ConstellationMatchingDataBean? = null

    /**
     * Each string field remains null when its key is absent, so every one needs its own null
     * check.
     */
    class ConstellationMatchingDataBean {
        @SerializedName("Content") var content: String? = null
        @SerializedName("Zong") var zong: String? = null
        @SerializedName("QinQing") var qinQing: String? = null
        @SerializedName("YouQing") var youQing: String? = null
        @SerializedName("AiQing") var aiQing: String? = null
        @SerializedName("HunYin") var hunYin: String? = null
        @SerializedName("Key1") var key1: String? = null
        @SerializedName("Key2") var key2: String? = null
        @SerializedName("Advice") var advice: String? = null
        /**
         * Defaults to 0 when never set.
         */
        @SerializedName("Id") var id = 0
        @SerializedName("KeyTitle1") var keyTitle1: String? = null
        @SerializedName("KeyTitle2") var keyTitle2: String? = null
    }
}
