/*
 * Builds and posts the daily horoscope notification for the current user's sign.
 * showTodayConsNotify starts a background fetch of fortunes for the sign derived from the user's
 * birthday. On the main thread, showNotify then fills a normal and an expanded custom layout with
 * the same percentages, progress bars and sign icon. Every post uses a fixed id on the channel
 * made by getNotifiManager, so it replaces the previous one. Tapping it sends a broadcast to
 * NotifyClickReceiver.
 */
package com.solnevik.palm.widget.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.beans.ConsBean
import com.solnevik.palm.beans.FortuneItemBean
import com.solnevik.palm.jpush.NotifyClickReceiver
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.fortune.FortuneDetailActivity
import com.solnevik.palm.utils.ConsUtils
import com.solnevik.palm.utils.TrackUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

object NotifyHelper {
    private const val mChannelId = "cons"
    private const val mTitle = "cons notify title"
    /**
     * Posting again under this fixed id replaces the notification already shown instead of adding
     * another.
     */
    private const val mNotifiId = 12
    private const val mText = "cons notify message"
    /**
     * Request code of the tap PendingIntent, which FLAG_UPDATE_CURRENT updates in place rather
     * than duplicating.
     */
    const val mReqCode = 110121


    fun showTodayConsNotify(context: Context) {
        getData(context)
    }

    fun showNotify(context: Context, today: FortuneItemBean.Data?, consBean: ConsBean?) {
        // Without today's data nothing is posted.
        today ?: return
        val contentView = getContentView(context)
        val bigContentView = getBigContentView(context)
        bindData(contentView, today, consBean)
        bindData(bigContentView, today, consBean)
        val builder = NotificationCompat.Builder(context, mChannelId)
                .setContentTitle(mTitle).setContentText(mText)
                .setSmallIcon(R.mipmap.icon_app)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.icon_app))
                .setCustomContentView(contentView)
                .setStyle(NotificationCompat.BigPictureStyle())
                .setCustomBigContentView(bigContentView)
                .setContentIntent(getPendingIntent(context))
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker(Config.appName)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notify = builder.build()
        TrackUtils.onEvent("Barremind.IM")
        getNotifiManager(context).notify(mNotifiId, notify)


    }

    /**
     * Left-pads one- and two-character values to three characters: "5" becomes "  5", "50" becomes
     * " 50", and longer text is unchanged.
     */
    private fun formatText(text: String): String {
        return when (text.length) {
            1 -> "  $text"
            2 -> " $text"
            else -> text
        }
    }


    private fun bindData(remoteViews: RemoteViews, data: FortuneItemBean.Data?, consBean: ConsBean?) {
        data ?: return
        remoteViews.setTextViewText(R.id.tv_appName, Config.appName)
        // The overall percentage is not padded, unlike the three category values below.
        remoteViews.setTextViewText(R.id.tv_allPercent, data.getPercent(data.all_level))
        remoteViews.setTextViewText(R.id.tv_lovePercent, formatText(data.getPercent(data.love_level)))
        remoteViews.setTextViewText(R.id.tv_moneyPercent, formatText(data.getPercent(data.finance_level)))
        remoteViews.setTextViewText(R.id.tv_workPercent, formatText(data.getPercent(data.career_level)))

        // Each bar has a maximum of 5, so a level of 3 fills three fifths of it.
        remoteViews.setProgressBar(R.id.pb_love, 5, data.love_level, false)
        remoteViews.setProgressBar(R.id.pb_money, 5, data.finance_level, false)
        remoteViews.setProgressBar(R.id.pb_work, 5, data.career_level, false)

        consBean?.let {
            remoteViews.setImageViewResource(R.id.iv_notifyCons, it.notifyResId)
        }
    }

    private fun getData(context: Context) {
        val user = App.user
        launchSafe(GlobalScope, {
            // With null data showNotify returns at once, so this block posts nothing.
            showNotify(context, null, null)
        }, {
            val consName = ConsUtils.getConsNameByDate(user.birthDay)
            val consBean = ConsUtils.getConsBean(consName)
            // Falls back to "aries" when no sign matches the birthday.
            val enName = (consBean?.enName ?: "aries")
            val result = Rest.api.getFortunes(enName)
            // The notification is built on the main thread, after the network call has finished.
            withContext(Dispatchers.Main) {
                // A notification is posted only when the result's own defeated and isEmpty methods
                // report it as successful and non-empty.
                if (result.defeated().not() && result.isEmpty().not()) {
                    showNotify(context, result.data!!.yunshi_today, consBean)
                }
            }
        })

    }

    private fun getContentView(context: Context): RemoteViews {
        return RemoteViews(context.packageName, R.layout.remote_view_cons_notify)
    }

    private fun getBigContentView(context: Context): RemoteViews {
        return RemoteViews(context.packageName, R.layout.remote_view_big_cons_notify)
    }

    private fun getEmptyView(context: Context): RemoteViews {
        return RemoteViews(context.packageName, R.layout.remote_view_cons_notify)
    }

    private fun getPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, FortuneDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString("simple hahahah key", "simple value")
        // Tapping the notification delivers a broadcast to NotifyClickReceiver under request code
        // mReqCode.
        return PendingIntent.getBroadcast(context, mReqCode, Intent(context, NotifyClickReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getNotifiManager(context: Context): NotificationManagerCompat {
        val manager = NotificationManagerCompat.from(context)
        // From Android O a notification needs an existing channel, so the channel is created
        // before every notify. Creating a channel whose id already exists does not add a second
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(mChannelId, "cons notify title", NotificationManager.IMPORTANCE_DEFAULT)
            manager.createNotificationChannel(channel)
        }
        return manager
    }

}
