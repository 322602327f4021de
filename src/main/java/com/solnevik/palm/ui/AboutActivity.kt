/*
 * Shows the app name, a fixed version string and a toolbar with a title and back action, and opens
 * InnerSettingActivity after every twelve taps on the root layout.
 */
package com.solnevik.palm.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaeger.library.StatusBarUtil
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.test.InnerSettingActivity
import com.solnevik.palm.widget.BaseToolbar

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        StatusBarUtil.setTranslucent(this)
        initView()
        setListener()
    }

    /**
     * Tap counter for the root layout. It starts at 1, so the twelfth tap raises it to 13, which
     * passes the check. It is then reset to 1, so another twelve taps are needed.
     */
    var count = 1
    private fun initView() {
        findViewById<TextView>(R.id.tv_app_name).text = Config.appName
        // The version text is built from the app_version format string and a literal rather than
        // read from the package.
        findViewById<TextView>(R.id.tv_version).text =
            getString(R.string.app_version, "2.0.1")
        findViewById<BaseToolbar>(R.id.toolbar_about).apply {
            setBackClick(mContext)
            setTitle(getString(R.string.app_about_us))
        }
    }

    private fun setListener() {
        findViewById<ConstraintLayout>(R.id.rootView).setOnClickListener {
            count++
            if (count > 12) {
                InnerSettingActivity.start(this)
                count = 1
            }
        }
    }

    companion object {
        /**
         * Starts the screen from any Context with a plain explicit intent.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}
