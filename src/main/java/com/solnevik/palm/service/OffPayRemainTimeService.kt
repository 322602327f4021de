/*
 * Counts down the remaining time of the offer stored in Config.offPayRemainTime. Every second it
 * saves the remainder and posts update_remain_time on the default EventBus so that listeners can
 * refresh. It runs only as a started service, and binding returns null.
 */
package com.solnevik.palm.service

import android.app.Service
import android.content.Intent
import android.os.CountDownTimer
import android.os.IBinder

import com.solnevik.palm.Config

import org.greenrobot.eventbus.EventBus

class OffPayRemainTimeService : Service() {
    private var mCountDownTimer: CountDownTimer? = null

    override fun onBind(intent: Intent): IBinder? {

        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A second start while a timer exists leaves the running countdown alone instead of
        // starting another one.
        if (mCountDownTimer != null) return super.onStartCommand(intent, flags, startId)
        mCountDownTimer =
            object : CountDownTimer(Config.offPayRemainTime, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    Config.offPayRemainTime = millisUntilFinished
                    EventBus.getDefault().post("update_remain_time")
                }

                override fun onFinish() {
                    // The offer's time is up: nothing remains, the label shows it, the service ends.
                    Config.offPayRemainTime = 0
                    EventBus.getDefault().post("update_remain_time")
                    stopSelf()
                }
            }.start()


        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Stops the ticks once the service is destroyed, whether by stopSelf or by the system.
        mCountDownTimer?.cancel()
        super.onDestroy()
    }

}
