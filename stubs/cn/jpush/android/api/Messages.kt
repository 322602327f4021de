// Stand-in for JPush's message types in cn.jpush.android.api (not served here): the fields
// JPushMessageReceiver fills from a delivered intent (see JPushMessageReceiver).
package cn.jpush.android.api

/** A custom (pass-through) message: [message] is the payload, e.g. {"type":"today_fortune"}. */
data class CustomMessage(val messageId: String?, val title: String?, val message: String, val extra: String?)

/** A notification that arrived or was opened. */
data class NotificationMessage(val msgId: String?, val notificationTitle: String?,
                               val notificationContent: String?, val notificationExtras: String?)

/** Result of an alias operation. */
data class JPushMessage(val sequence: Int, val alias: String?, val errorCode: Int)

/** Result of an SDK command. */
data class CmdMessage(val cmd: Int, val errorCode: Int, val msg: String?)
