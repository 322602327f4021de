// Stand-in for TalkingData's TCAgent (not served here): events go to the log.
package com.tendcloud.tenddata

import android.content.Context
import android.util.Log

object TCAgent {
    private const val TAG = "TalkingData"

    fun onEvent(context: Context, eventId: String) {
        Log.d(TAG, "event $eventId")
    }

    fun onEvent(context: Context, eventId: String, label: String) {
        Log.d(TAG, "event $eventId : $label")
    }
}
