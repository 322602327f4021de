/*
 * Shows the app's current region and server environment, taken from Config.isInLand and
 * Config.isDebug, along with the base URL, the order URL and the channel. Each of the two buttons
 * flips one of those flags and keeps the other. It then closes every activity and ends the
 * process, so the app starts over on the new settings.
 */
package com.solnevik.palm.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.net.Rest
import com.solnevik.palm.utils.log_d
import com.solnevik.palm.widget.BaseToolbar

import kotlin.system.exitProcess

class InnerSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inner_setting)
        initView()
    }


    private fun initView() {

        findViewById<BaseToolbar>(R.id.toolbar_innerSetting).setBackClick(this)

        // Both flags are read once here, and the click handlers write these captured values back
        // rather than values read later.
        val inLand = Config.isInLand()
        val debug = Config.isDebug()

        if (inLand) {
            findViewById<TextView>(R.id.tv_platformEnv).text = "国内"

        } else {
            findViewById<TextView>(R.id.tv_platformEnv).text = "海外"
        }

        if (debug) {
            findViewById<TextView>(R.id.tv_urlEnv).text = "测试"

        } else {
            findViewById<TextView>(R.id.tv_urlEnv).text = "正式"
        }

        findViewById<TextView>(R.id.tv_host).text = Rest.baseUrl

        findViewById<Button>(R.id.btn_switchPlatformEnv).setOnClickListener {
            // Clearing wipes all stored preferences, which is why both flags are put back 500 ms
            // later, after the toast has shown.
            Config.spUtils.clear(true)
            toast(this@InnerSettingActivity, "切换成功，请重启手相App")
            log_d("old inLand status == $inLand")
            Handler().postDelayed(Runnable {
                // The final true asks SPUtils to commit synchronously, so the values are stored
                // before exitApp kills the process.
                Config.spUtils.put("test_inland_status", !inLand, true)
                Config.spUtils.put("test_debug_status", debug, true)
                log_d("new inLand status == ${Config.isInLand()}")
                exitApp()

            }, 500)
        }

        findViewById<Button>(R.id.btn_switchUrlEnv).setOnClickListener {
            Config.spUtils.clear(true)
            toast(this@InnerSettingActivity, "切换成功，请重启手相App")
            log_d("old debug status == $debug")
            Handler().postDelayed(Runnable {
                Config.spUtils.put("test_inland_status", inLand, true)
                Config.spUtils.put("test_debug_status", !debug, true)
                log_d("new debug status == ${Config.isDebug()}")
                exitApp()

            }, 500)
        }

        findViewById<TextView>(R.id.tv_unifyOrderUrl).text = Rest.unifyOrderUrl
        findViewById<TextView>(R.id.tv_channel).text = Config.getChannel()
    }

    fun exitApp() {
        // Finishing every activity before exitProcess(0) leaves no screen to be restored on the
        // old settings.
        ActivityUtils.finishAllActivities()
        exitProcess(0)
    }


    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, InnerSettingActivity::class.java))
        }
    }
}
