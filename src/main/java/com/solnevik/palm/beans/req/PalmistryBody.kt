/*
 * Request body fields, all nullable and null until set.
 */
package com.solnevik.palm.beans.req

class PalmistryBody {
    var userID: String? = null
    var deviceID: String? = null
    var productId: Int? = null
    var orderID: String? = null
    var joinOrderID: String? = null
}
