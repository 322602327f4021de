/*
 * Shows a privacy consent dialog that cannot be cancelled. Its description ends in a tappable
 * policy link, and its two buttons report the user's choice. Each button dismisses the dialog,
 * runs the caller's onAgree or onReject callback, and then logs a tracking event. show logs an
 * impression event before the dialog appears.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.binaryfork.spanny.Spanny
import com.solnevik.module_common.dialogs.BaseDialog
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.ui.web.WebViewActivity
import com.solnevik.palm.utils.TrackUtils
import kotlinx.android.synthetic.main.dialog_privacy.*

class PrivacyDialog(context: Context,
                    private var onReject: () -> Unit,
                    private var onAgree: () -> Unit) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // Back presses and outside taps cannot close it, so the dialog ends only through one of
        // the two buttons.
        setCancelable(false)
        val privacyPolicy = Spanny()
                .append(context.getString(R.string.app_xxmm_privacy_desc))
                .append(context.getString(R.string.app_xxmm_privacy_policy), object :
                    ClickableSpan() {
                    // Opens the policy page in WebViewActivity and logs a click event, while the
                    // dialog itself stays open.
                    override fun onClick(widget: View) {
                        WebViewActivity.start(context, Config.privacyLink)
                        TrackUtils.onEvent("privacy.CK")
                    }

                    // Draws the link in the same purple as the highlighted agree word, without the
                    // default underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor("#886FB7")
                        ds.isUnderlineText = false
                    }
                })
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
        // link would never open.
        tv_privacyDesc.movementMethod = LinkMovementMethod.getInstance()
        tv_privacyDesc.text = privacyPolicy

        // Here the agree word is only coloured, not clickable.
        val spanny = Spanny()
                .append(context.getString(R.string.app_xxmm_privacy_desc_tips_1))
                .append(context.getString(R.string.app_agree), ForegroundColorSpan(Color.parseColor("#886FB7")))
                .append(context.getString(R.string.app_xxmm_privacy_desc_tips_2))
        tv_tips.text = spanny
        btn_agree.setOnClickListener {
            dismiss()
            onAgree()
            TrackUtils.onEvent("privacypolicyOK.CK")

        }
        btn_reject.setOnClickListener {
            dismiss()
            onReject()
            TrackUtils.onEvent("privacypolicyNO.CK")
        }
    }

    override fun show() {
        TrackUtils.onEvent("privacypolicy.IM")
        super.show()
    }
}
