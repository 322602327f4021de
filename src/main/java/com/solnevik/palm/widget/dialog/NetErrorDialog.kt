/*
 * Network error notice that closes when the user taps anywhere on its root layout; it offers no
 * retry or callback.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import com.solnevik.module_common.dialogs.BaseDialog
import com.solnevik.palm.R

/**
 * 网络错误弹框
 */
class NetErrorDialog(context: Context) :
    BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_net_error)

        findViewById<LinearLayout>(R.id.root_net_error).setOnClickListener{
            dismiss()
        }
    }
}
