/*
 * Holds a mutable product list; the no-arg constructor starts it as an empty ArrayList.
 */
package com.solnevik.palm.beans

import com.solnevik.palm.beans.resp.ProductBean

data class MoreCalcItemBean(var productList: MutableList<ProductBean>) {
    constructor() : this(arrayListOf())

}
