/*
 * Asks the user to rate the app in the market or to send feedback by email, and stores a
 * preference for however the dialog is left. Either action button sets a never-show flag. The
 * close icon only records the current time, so the two outcomes are kept under different keys.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.os.Bundle
import com.blankj.utilcode.util.TimeUtils
import com.solnevik.module_common.dialogs.BaseDialog
import com.solnevik.module_common.utils.ShareUtils
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.utils.TrackUtils
import kotlinx.android.synthetic.main.dialog_start_market.*

class StartMarketDialog(context: Context) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_start_market)
        setCancelable(false)
        btn_startMarket.setOnClickListener {
            // The flag is written before the market or mail app is launched and the dialog
            // dismissed.
            setNeverShowDialog()
            ShareUtils.startToMarket(context)
            dismiss()
            TrackUtils.onEvent("favoriteOK.CK")
        }
        btn_talk.setOnClickListener {
            setNeverShowDialog()
            ShareUtils.sendEmail(context)
            dismiss()
            TrackUtils.onEvent("favoriteNO.CK")
        }
        iv_close.setOnClickListener {
            // The time is stored as the formatted string from getNowString, not as milliseconds.
            val nowTime = TimeUtils.getNowString()
            Config.spUtils.put("close_market_dialog_time", nowTime, true)
            dismiss()
            TrackUtils.onEvent("favoriteclose.CK")
        }
    }

    private fun setNeverShowDialog() {
        Config.spUtils.put("never_show_market_status", true, true)
    }

    override fun show() {
        TrackUtils.onEvent("favorite.IM")
        super.show()
    }
}
