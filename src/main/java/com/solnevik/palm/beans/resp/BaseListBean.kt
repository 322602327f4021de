/*
 * List response in which a null list and an empty list both count as having no data.
 */
package com.solnevik.palm.beans.resp

class BaseListBean<T> : BaseBean<ArrayList<T>>() {
    override fun isEmpty() =  data.isNullOrEmpty()

    override fun haveData()= !data.isNullOrEmpty()

}
