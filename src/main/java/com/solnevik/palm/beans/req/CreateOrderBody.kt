package com.solnevik.palm.beans.req

class CreateOrderBody {
    var joinOrderID: String? = null
    var productId: Int?= null
    var titleCode: String? = null
    var Picture: String? = null
    var clientType: String? = "Solnevik_Android"
    var userID: String? = null
    var deviceID: String? = null
    /**
     * Channel is non-null with a fixed default; every other field except clientType starts null
     * until set.
     */
    var Channel: String = "Google Play"

    override fun toString(): String {
        return "CreateOrderBody(joinOrderID=$joinOrderID, productId=$productId, titleCode=$titleCode, Picture=$Picture, clientType=$clientType, userID=$userID, deviceID=$deviceID, Channel='$Channel')"
    }


}
