/*
 * Base activity that locks the screen to portrait and reports each resume and pause to the
 * analytics agent. It also offers a shared loading dialog: the overloads taking no argument or a
 * string resource resolve to text and pass it on to the String version.
 */
package com.solnevik.palm.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import com.umeng.analytics.MobclickAgent
import com.solnevik.module_common.CommonActivity
import com.solnevik.palm.R
import com.solnevik.palm.widget.dialog.LoadingDialog

open class BaseActivity : CommonActivity() {
    // 加载动画
    private var mLoadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    open fun showLoading(message: String) {
        // The dialog is created once, made non-cancelable, and reused on later calls;
        // dismissLoading does nothing if it was never created.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(mContext)
            mLoadingDialog!!.setCancelable(false)
        }
        mLoadingDialog!!.show()
    }

    open fun showLoading(@StringRes stringID: Int) {
        showLoading(getString(stringID))
    }

    open fun showLoading() {
        showLoading(R.string.module_loading)
    }

    open fun dismissLoading() {
        mLoadingDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)//友盟统计页面
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)//友盟统计页面
    }
}
