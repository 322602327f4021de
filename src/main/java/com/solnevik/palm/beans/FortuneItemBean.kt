package com.solnevik.palm.beans

data class FortuneItemBean(
    var Name:String?,
    var Yunshi_today:Data?,
    var Yunshi_tomorrow:Data?,
    var Yunshi_week:Data?,
    var Yunshi_month:Data?,
    var Yunshi_year:Data?

    ){
    /**
     * Every field defaults to 0 or an empty string, so fields never read as null.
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
        var Date = ""
        var couple = ""
        var all = ""
        var love = ""
        var career = ""
        var finance = ""
        var health = ""
        var luck = ""
        var beware = ""

        /**
         * Scales a level by 20 with no clamping, so level 3 gives "60" and out-of-range levels
         * pass straight through.
         */
        fun getPercent(level: Int): String {
            return "${level*20}"
        }

    }
}
