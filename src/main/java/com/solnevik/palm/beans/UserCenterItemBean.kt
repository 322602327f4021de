/*
 * Pairs a user-center entry name with a numeric type; type defaults to -1, which matches none of
 * the constants.
 */
package com.solnevik.palm.beans

data class UserCenterItemBean(var type: Int = -1,var itemName: String) {
    companion object {
        const val TYPE_ORDER = 1
        const val TYPE_EVALUATE = 2
        const val TYPE_SETTING = 3
        const val TYPE_FEED_BACK = 4
    }



}
