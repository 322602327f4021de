// Stand-in for JPush's JCommonService (not served here): the service the app extends for the push
// SDK to run in. Nothing binds to it here; messages reach the app through JPushMessageReceiver.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
