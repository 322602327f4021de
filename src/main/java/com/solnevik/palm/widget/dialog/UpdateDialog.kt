/*
 * Shows an update prompt filled from the title, description and version given at construction, and
 * runs onUpdateClick when the update button is tapped.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.os.Bundle
import com.solnevik.module_common.dialogs.BaseDialog
import com.solnevik.palm.R
import kotlinx.android.synthetic.main.dialog_update.*

class UpdateDialog(context: Context,
                   var title: String,
                   var desc: String,
                   var version: String,
                   var onUpdateClick: () -> Unit) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)
        tv_update_title.text = title
        // Turns each two-character backslash-n sequence into a real line break.
        tv_update_desc.text = desc.replace("\\n", "\n")
        tv_update_version.text = version
        // The dialog is not dismissed here, so it stays open unless the callback closes it.
        btn_update_now.setOnClickListener { onUpdateClick.invoke() }
    }
}
