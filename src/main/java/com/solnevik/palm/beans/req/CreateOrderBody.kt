/*
 * Mutable request body for creating an order; @SerializedName sends picture and channel under
 * capitalized keys, while every other field keeps its property name.
 */
package com.solnevik.palm.beans.req

import com.google.gson.annotations.SerializedName

class CreateOrderBody {
    var joinOrderID: String? = null
    var productId: Int?= null
    var titleCode: String? = null
    @SerializedName("Picture") var picture: String? = null
    var clientType: String? = "Solnevik_Android"
    var userID: String? = null
    var deviceID: String? = null
    @SerializedName("Channel") var channel: String = "Google Play"

    /**
     * Prints Picture and Channel under their serialized key names rather than the property names,
     * and wraps the channel value in quotes.
     */
    override fun toString(): String {
        return "CreateOrderBody(joinOrderID=$joinOrderID, productId=$productId, titleCode=$titleCode, Picture=$picture, clientType=$clientType, userID=$userID, deviceID=$deviceID, Channel='$channel')"
    }


}
