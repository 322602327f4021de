/*
 * Wraps a mutable product list; the no-argument constructor starts it empty.
 */
package com.solnevik.palm.beans

import com.solnevik.palm.beans.resp.ProductBean

data class DivinationItemBean(
    var productList: MutableList<ProductBean>
) {
    constructor() : this(mutableListOf<ProductBean>())
}
