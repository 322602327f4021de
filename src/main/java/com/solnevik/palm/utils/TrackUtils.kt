/*
 * Logs analytics events to Logcat and then to backends chosen by Config.isInLand(). When it is
 * true, events go to MobclickAgent; otherwise they go to Firebase Analytics and TCAgent. Both
 * overloads default the context to App.get().
 */
package com.solnevik.palm.utils

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.tendcloud.tenddata.TCAgent
import com.umeng.analytics.MobclickAgent
import com.solnevik.palm.App
import com.solnevik.palm.Config

class TrackUtils{
    companion object{
        const val TAG = "MAI_DIAN"
        fun onEvent(eventId : String, context: Context = App.get()){
            Log.d(TAG, eventId)
            if (Config.isInLand()) {
                MobclickAgent.onEvent(context, eventId)
            } else {
                FirebaseAnalytics.getInstance(context).logEvent(eventId, null)
                TCAgent.onEvent(context, eventId)
            }
        }

        /**
         * Because context comes first and has a default, callers must pass eventId and label by
         * name to omit it.
         */
        fun onEvent(context: Context = App.get(), eventId: String, label: String){
            Log.d(TAG, "$eventId : $label")
            // Firebase receives the label as a "label" bundle entry, while the other SDKs take it
            // as a plain argument.
            val bundle = Bundle()
            bundle.putString("label", label)
            if (Config.isInLand()) {
                MobclickAgent.onEvent(context, eventId, label)
            } else {
                FirebaseAnalytics.getInstance(context).logEvent(eventId, bundle)
                TCAgent.onEvent(context, eventId, label)
            }
        }
    }
}
