/*
 * Debug-logs messages under one fixed tag, writing null messages as null.
 */
package com.solnevik.palm.utils

import android.util.Log

private const val TAG = "palm"

fun log_d(msg: String?) {
    Log.d(TAG, msg ?: "null")
}

@JvmName("logD")
fun String.log_d() = log_d(this)
