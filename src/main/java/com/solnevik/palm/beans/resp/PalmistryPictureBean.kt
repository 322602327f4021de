package com.solnevik.palm.beans.resp

class PalmistryPictureBean {
    var isPalm: String? = null
    var address: String? = ""
    var isLeft: String? = null

    // Only an isPalm of "0" with a non-null address counts as a failed recognition
    fun discernSuccess(): Boolean {
        return isPalm != "0" || address == null
    }

    /**
     * A fresh instance is not clear, because address starts as an empty string.
     */
    fun isClear(): Boolean {
        return !address.isNullOrEmpty()
    }
}
