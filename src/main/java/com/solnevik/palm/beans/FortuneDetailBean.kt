/*
 * Mutable record of a title, an integer level, a description and two color values.
 */
package com.solnevik.palm.beans

data class FortuneDetailBean(
    var title: String,
    var level: Int,
    var desc: String,
    var progressColor: Int,
    var textColor: Int
)
