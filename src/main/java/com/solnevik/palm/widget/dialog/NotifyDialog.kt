/*
 * Asks the user to turn on notifications and stores the answer under notify_open_status in
 * Config.spUtils. The open button checks the system notification setting and, if it is off, sends
 * the user to the system settings screen. The later button stores false with a timestamp and a
 * count. show() logs an impression event before displaying.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.binaryfork.spanny.Spanny
import com.solnevik.module_common.dialogs.BaseDialog
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.BaseButtton

class NotifyDialog(context: Context) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notify)
        // Back presses and outside taps can't close it, so the two buttons are the user's ways
        // out.
        setCancelable(false)
        // Builds the title from three strings, with only the middle one drawn in a fixed color.
        val spanny = Spanny()
            .append(context.getString(R.string.app_open))
            .append(context.getString(R.string.app_cons_fortune), ForegroundColorSpan(Color.parseColor("#793BFF")))
            .append(context.getString(R.string.app_notify))
        findViewById<TextView>(R.id.tv_notifyTitle).text = spanny
        findViewById<BaseButtton>(R.id.btn_open_notify).setOnClickListener {
            dismiss()
            //判断通知权限是否开启
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()){
                Config.spUtils.put("notify_open_status", true)
            }else{
                //跳转系统通知设置
                startToSetting(context)
                // True is stored right after the settings screen is launched, without checking
                // what the user does there.
                Config.spUtils.put("notify_open_status", true)
            }
            TrackUtils.onEvent("remindOK.CK")
        }
        findViewById<TextView>(R.id.btn_next_time).setOnClickListener {
            dismiss()

            Config.spUtils.apply {
                put("notify_open_status", false)
                //记录用户选择暂不开启的时间
                put("notify_not_open_time", System.currentTimeMillis())
                // Resets this count to 1 along with the decline timestamp.
                put("in_fortune_detail_count", 1)

            }

            TrackUtils.onEvent("remindclose.CK")
        }
    }

    private fun startToSetting(context: Context) {
        val intent = Intent()
        // First tries the per-app notification settings screen. If starting it throws, for example
        // when no activity handles that action, the same intent is reused for the app details
        // screen.
        try {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            //异常情况，进入APP设置界面
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }

    override fun show() {
        // The impression is tracked on every show() call, before the dialog is displayed.
        TrackUtils.onEvent("remind.IM")
        super.show()
    }
}
