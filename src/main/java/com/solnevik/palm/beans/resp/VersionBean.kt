/*
 * Carries the remote update settings read by Gson and decides whether an update is offered.
 * canUpdate needs the isOpen switch on and a non-empty av, then compares getVersionCode of av
 * against the same encoding of a fixed local version.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

import com.solnevik.palm.utils.log_d

data class VersionBean(
    @SerializedName("Id") var id: Int,
    @SerializedName("IsOpen") var isOpen: Boolean = false,//总开关

    @SerializedName("Av") var av: String = "",
    @SerializedName("Cid") var cid: String,
    @SerializedName("Title") var title: String = "",
    @SerializedName("Description") var description: String = "",
    @SerializedName("Url") var url: String = "",
    @SerializedName("Status") var status: Boolean = false,
    @SerializedName("IsComment") var isComment: Boolean = false,
    @SerializedName("CanSkip") var canSkip: Boolean = true,

    @SerializedName("LuckPalmistryType") var luckPalmistryType: Int = 0,
) {

    /**
     * Three parts of up to three digits each, missing ones 0, e.g. "2.0.1" becomes 2000001 and "2.1"
     * 2001000. A non-numeric part throws NumberFormatException.
     */
    private fun getVersionCode(str: String):Int{
        return (str.split(".").map { it.toInt() } + listOf(0, 0, 0)).take(3).fold(0) { code, part -> code * 1000 + part }
    }

    fun canUpdate(): Boolean {
        if (!isOpen || av.isEmpty()){
            return  false
        }

        // A non-numeric part in av throws inside getVersionCode, and the catch turns that into
        // false instead of propagating.
        try {
            val remoteCode = getVersionCode(av)
            // "2.0.1" encodes as 2000001, so av "2.1" (2001000) counts as newer, while an equal
            // code does not.
            val localCode = getVersionCode("2.0.1")
            log_d("remoteCode == $remoteCode")
            log_d("localCode == $localCode")
            if (remoteCode > localCode) {
                return true
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return false
    }
}
