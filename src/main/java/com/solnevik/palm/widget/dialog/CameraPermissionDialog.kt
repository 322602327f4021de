/*
 * Shows a camera permission prompt whose title and reject-button text depend on the caller's from
 * tag, and reports the user's choice through give or reject before closing.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.solnevik.module_common.dialogs.BaseDialog
import com.solnevik.palm.R
import com.solnevik.palm.widget.BaseButtton

/**
 * 申请权限弹框
 */
class CameraPermissionDialog(
    context: Context,
    var from: String,
    var give: () -> Unit,
    var reject: () -> Unit
) : BaseDialog(context) {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_camera_permisson)


        // Only the exact tag "from_web" selects the face-related wording; any other value gets the
        // general camera wording.
        if(TextUtils.equals(from, "from_web")){
            findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.app_req_camera_permission_by_face)
            findViewById<TextView>(R.id.btn_reject_permission).text = context.getString(R.string.app_now_reject_camera_permission_by_face)
        }else{
            findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.app_req_camera_permission)
            findViewById<TextView>(R.id.btn_reject_permission).text = context.getString(R.string.app_now_reject_camera_permission)
        }


        // Each button runs its callback before dismiss(); closing the dialog any other way runs
        // neither callback.
        findViewById<BaseButtton>(R.id.btn_give_permission).setOnClickListener {
            give()
            dismiss()
        }
        findViewById<TextView>(R.id.btn_reject_permission).setOnClickListener {
            reject()
            dismiss()
        }
    }
}
