/*
 * Launches a GlobalScope coroutine on the main dispatcher and runs the block on IO. Exceptions are
 * caught and passed to onError back on main.
 */
package com.solnevik.palm.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 协程异常捕获
fun GlobalScope.launchSafe(
    onError: (Throwable) -> Unit = {},
    block: suspend () -> Unit
): Job = launch(Dispatchers.Main) {
    try {
        withContext(Dispatchers.IO) { block() }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            e.printStackTrace()
            onError(e)
        }
    }
}

/**
 * This name avoids a JVM signature clash with the extension, which also compiles to
 * launchSafe(GlobalScope, ...).
 */
@JvmName("launchSafeIn")
fun launchSafe(scope: GlobalScope, onError: (Throwable) -> Unit = {}, block: suspend () -> Unit): Job =
    scope.launchSafe(onError, block)
