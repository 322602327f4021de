/*
 * Generic response wrapper; status 200 means success, and any other status, including the default
 * -1, means failure.
 */
package com.solnevik.palm.beans.resp

open class BaseBean<T>(
    var data: T? = null,
    var status: Int = -1,
    var msg: String ="") {
    open fun successful() = status == 200

    open fun defeated() = status != 200

    open fun isEmpty() = data == null

    open fun haveData() = data != null
}
