/*
 * Handles push SDK callbacks, mostly by logging them. Two paths can show the daily fortune
 * notification: any notification arriving, or a custom message whose JSON has "type" set to
 * "today_fortune". Both go through notifyTodayCons, which shows it only when the stored
 * "notify_open_status" flag is true.
 */
package com.solnevik.palm.jpush

import android.content.Context

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.google.gson.Gson
import com.simple.spiderman.SpiderMan
import com.solnevik.palm.Config
import com.solnevik.palm.utils.log_d
import com.solnevik.palm.widget.notify.NotifyHelper

// 推送接收器
class JPushReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        log_d("onNotifyMessageOpened ==> $message")
    }

    override fun onAliasOperatorResult(context: Context?, message: JPushMessage?) {
        super.onAliasOperatorResult(context, message)
        log_d("onAliasOperatorResult ==> ${message!!.errorCode}")
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        log_d("onNotifyMessageArrived ==> $message")
        // Runs on every arrival, whatever the message holds. Unlike the other overrides, it does
        // not call super.
        notifyTodayCons(context!!)
    }

    override fun onMessage(context: Context?, message: CustomMessage?) {
        super.onMessage(context, message)
        log_d("onMessage ==> $message")
        // Returns early here, so parseMessage never gets a null context or payload.
        if (context == null || message == null) return
        parseMessage(context, message.message)
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseMessage(context: Context, extra: String) {
        try {
            // The payload is read as a JSON object and only its "type" key is used. For example,
            // {"type":"today_fortune"} shows the notification, and any other type is ignored.
            // Malformed JSON or a non-string "type" throws, and the catch below handles it.
            val type = (Gson().fromJson(extra, Map::class.java) as Map<String, *>)["type"] as String?
            when (type) {
                "today_fortune" -> notifyTodayCons(context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is logged and also handed to SpiderMan, so a bad payload does not
            // escape the receiver.
            SpiderMan.show(e)
        }

    }

    private fun notifyTodayCons(context: Context) {
        // This flag is the single switch for both notification paths.
        if (Config.spUtils.getBoolean("notify_open_status")) {
            NotifyHelper.showTodayConsNotify(context)
        }
    }

    override fun onCommandResult(context: Context?, message: CmdMessage?) {
        super.onCommandResult(context, message)
        log_d("onCommandResult ==> $message")
    }
}
