/*
 * When the notification is clicked, it records the "Barremind.CK" tracking event and opens
 * FortuneDetailActivity.
 */
package com.solnevik.palm.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.solnevik.palm.ui.fortune.FortuneDetailActivity
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.utils.log_d

class NotifyClickReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context, nothing is tracked or opened.
        context ?: return
        log_d("notify click")
        TrackUtils.onEvent("Barremind.CK")
        val detailIntent = Intent(context, FortuneDetailActivity::class.java).apply {
            // Android requires this flag to start an activity from a non-activity context such as
            // a receiver.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(detailIntent)
    }
}
