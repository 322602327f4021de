/*
 * Models one named fortune entry parsed by Gson, with a nullable Data block for each period from
 * today to year; @SerializedName maps the capitalized JSON keys.
 */
package com.solnevik.palm.beans

import com.google.gson.annotations.SerializedName

data class FortuneItemBean(
    @SerializedName("Name") var name:String?,
    @SerializedName("Yunshi_today") var yunshi_today:Data?,
    @SerializedName("Yunshi_tomorrow") var yunshi_tomorrow:Data?,
    @SerializedName("Yunshi_week") var yunshi_week:Data?,
    @SerializedName("Yunshi_month") var yunshi_month:Data?,
    @SerializedName("Yunshi_year") var yunshi_year:Data?

    ){
    /**
     * Every property has an initializer, so Gson can build Data with its no-arg constructor, and
     * keys missing from the JSON keep 0 or "".
     */
    class Data{
        var all_level = 0
        var career_level = 0
        var finance_level = 0
        var love_level = 0
        var health_index = ""
        var busi_index = ""
        var color = ""
        var number = ""
        var health_level = ""
        @SerializedName("Date") var date = ""
        var couple = ""
        var all = ""
        var love = ""
        var career = ""
        var finance = ""
        var health = ""
        var luck = ""
        var beware = ""

        /**
         * Scales a level by 20 with no range check: level 3 gives "60".
         */
        fun getPercent(level: Int): String {
            return "${level*20}"
        }

    }
}
