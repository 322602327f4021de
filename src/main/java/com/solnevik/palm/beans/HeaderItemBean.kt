/*
 * Wraps one possibly null UserBean as the content of a header item.
 */
package com.solnevik.palm.beans

import com.solnevik.palm.beans.resp.UserBean

data class HeaderItemBean(
    var user: UserBean?


)
