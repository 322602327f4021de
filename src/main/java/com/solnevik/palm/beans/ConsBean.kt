/*
 * Immutable record of an entry's display names, date text and three resource ids.
 */
package com.solnevik.palm.beans

data class ConsBean(
    val name: String,
    val dateDesc: String,
    val enName: String,
    val enNameBlock: String,
    val gifResId: Int,
    val avatarResId: Int,
    val notifyResId: Int
)
