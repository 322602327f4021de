package com.solnevik.palm.beans.resp

import com.solnevik.palm.utils.log_d

data class VersionBean(
    var Id: Int,
    var IsOpen: Boolean = false,//总开关

    var Av: String = "",
    var Cid: String,
    var Title: String = "",
    var Description: String = "",
    var Url: String = "",
    var Status: Boolean = false,
    var IsComment: Boolean = false,
    var CanSkip: Boolean = true,

    var LuckPalmistryType: Int = 0,
) {

    /**
     * Drops the dots and parses what is left, e.g. "2.0.1" becomes 201. A non-numeric part throws
     * NumberFormatException.
     */
    private fun getVersionCode(str: String):Int{
        return str.replace(".","").toInt()
    }

    fun canUpdate(): Boolean {
        if (!IsOpen || Av.isEmpty()){
            return  false
        }

        // Parse failures are caught here, so a malformed Av returns false instead of crashing.
        try {
            val remoteCode = getVersionCode(Av)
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
