// Stand-in for JPush's JPushMessageReceiver (not served here).
// How a message is delivered: a broadcast to the app's subclass (declared in the manifest with an
// intent-filter for these actions, or sent to it by component) carrying one of the ACTION_* actions
// and the EXTRA_* extras below; onReceive builds the message object and calls the matching callback:
//   ACTION_MESSAGE              EXTRA_MESSAGE (payload), EXTRA_TITLE, EXTRA_EXTRA, EXTRA_MSG_ID -> onMessage
//   ACTION_NOTIFICATION_ARRIVED EXTRA_TITLE, EXTRA_CONTENT, EXTRA_EXTRA, EXTRA_MSG_ID -> onNotifyMessageArrived
//   ACTION_NOTIFICATION_OPENED  same extras as above -> onNotifyMessageOpened
//   ACTION_ALIAS_RESULT         EXTRA_SEQUENCE, EXTRA_ALIAS, EXTRA_ERROR_CODE -> onAliasOperatorResult
//   ACTION_COMMAND_RESULT       EXTRA_CMD, EXTRA_ERROR_CODE, EXTRA_CONTENT -> onCommandResult
// e.g. sendBroadcast(Intent(ACTION_MESSAGE).setPackage(packageName).putExtra(EXTRA_MESSAGE, "{\"type\":\"today_fortune\"}"))
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val msgId = intent.getStringExtra(EXTRA_MSG_ID)
        val title = intent.getStringExtra(EXTRA_TITLE)
        val content = intent.getStringExtra(EXTRA_CONTENT)
        val extra = intent.getStringExtra(EXTRA_EXTRA)
        when (intent.action) {
            ACTION_MESSAGE -> intent.getStringExtra(EXTRA_MESSAGE)?.let {
                onMessage(context, CustomMessage(msgId, title, it, extra))
            }
            ACTION_NOTIFICATION_ARRIVED ->
                onNotifyMessageArrived(context, NotificationMessage(msgId, title, content, extra))
            ACTION_NOTIFICATION_OPENED ->
                onNotifyMessageOpened(context, NotificationMessage(msgId, title, content, extra))
            ACTION_ALIAS_RESULT -> onAliasOperatorResult(context, JPushMessage(
                    intent.getIntExtra(EXTRA_SEQUENCE, 0), intent.getStringExtra(EXTRA_ALIAS),
                    intent.getIntExtra(EXTRA_ERROR_CODE, 0)))
            ACTION_COMMAND_RESULT -> onCommandResult(context, CmdMessage(
                    intent.getIntExtra(EXTRA_CMD, 0), intent.getIntExtra(EXTRA_ERROR_CODE, 0), content))
        }
    }

    open fun onMessage(context: Context?, message: CustomMessage?) {}

    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {}

    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {}

    open fun onAliasOperatorResult(context: Context?, message: JPushMessage?) {}

    open fun onCommandResult(context: Context?, message: CmdMessage?) {}

    companion object {
        const val ACTION_MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED"
        const val ACTION_NOTIFICATION_ARRIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED"
        const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
        const val ACTION_ALIAS_RESULT = "cn.jpush.android.intent.ALIAS_RESULT"
        const val ACTION_COMMAND_RESULT = "cn.jpush.android.intent.COMMAND_RESULT"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_EXTRA = "extra"
        const val EXTRA_MSG_ID = "msg_id"
        const val EXTRA_SEQUENCE = "sequence"
        const val EXTRA_ALIAS = "alias"
        const val EXTRA_ERROR_CODE = "error_code"
        const val EXTRA_CMD = "cmd"
    }
}
