// Stand-in for Umeng analytics' MobclickAgent (not served here): events and page sessions go to the log.
package com.umeng.analytics

import android.content.Context
import android.os.SystemClock
import android.util.Log

object MobclickAgent {
    private const val TAG = "Umeng"
    private val resumedAt = HashMap<String, Long>()

    /**
     * Only logs the event, unlike Umeng's MobclickAgent, which records it for upload to Umeng
     * analytics.
     */
    fun onEvent(context: Context, eventId: String) {
        Log.d(TAG, "event $eventId")
    }

    fun onEvent(context: Context, eventId: String, label: String) {
        Log.d(TAG, "event $eventId : $label")
    }

    fun onResume(context: Context) {
        val page = context.javaClass.simpleName
        resumedAt[page] = SystemClock.elapsedRealtime()
        Log.d(TAG, "page start $page")
    }

    fun onPause(context: Context) {
        val page = context.javaClass.simpleName
        val start = resumedAt.remove(page) ?: return
        Log.d(TAG, "page end $page after ${SystemClock.elapsedRealtime() - start} ms")
    }
}
