/*
 * Holds the level scores and text fields for a fortune header; only all_level has a default, zero.
 */
package com.solnevik.palm.beans

data class FortuneHeaderItemBean(
    var all_level: Int=0,
    var love_level: Int,
    var money_level: Int,
    var career_level: Int,
    var busi_index: String?,
    var lucky_color: String?,
    var lucky_num: String?,
    var couple: String?,
    var luck: String?,
    var beware: String?


)
