/*
 * Hand image path and birth details for a result header; sex starts as UserBody.MAN.
 */
package com.solnevik.palm.beans

import com.solnevik.palm.beans.req.UserBody

class ResultHeaderBean {
    var handPath: String? = null
    var sex: Int = UserBody.MAN
    var birthday: String? = null
    var birthTime: String? = null
    var birthPlace: String? = null
}
