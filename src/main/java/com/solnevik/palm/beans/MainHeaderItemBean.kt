/*
 * Carries the non-null title text for a main header item.
 */
package com.solnevik.palm.beans

data class MainHeaderItemBean(
    var title: String

)
