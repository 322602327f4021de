/*
 * Request body for a subscription order; userID and deviceID are read from App each time an
 * instance is constructed.
 */
package com.solnevik.palm.beans.req

import com.solnevik.palm.App

class SubscriptionOrderBody {
    var channel: String = "Google Play"

    var goodsID: String = "test_palmseer_subscribion"

    var parterID: String = "OVERSEA"

    var clientType: String = "Solnevik_Android"

    var userID: String = App.user.id.toString()

    var deviceID: String = App.deviceId
}
