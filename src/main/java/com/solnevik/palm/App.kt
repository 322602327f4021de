/*
 * Application that keeps itself in the companion so get() can reach it from anywhere, sets up
 * utilcode and Firebase in onCreate, and holds the current user, a device id and the cache path.
 */
package com.solnevik.palm

import android.app.Application
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.solnevik.palm.beans.resp.UserBean
import com.solnevik.palm.utils.log_d
import java.io.File

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // utilcode: SPUtils, ToastUtils, ActivityUtils 都依赖它
        Utils.init(this)
        // 海外统计 (Firebase), 清单不合并时由这里启动
        FirebaseApp.initializeApp(this)
    }

    companion object {
        private lateinit var instance: App

        /**
         * instance is lateinit, so calling get() before onCreate has run throws.
         */
        fun get(): App = instance

        /**
         * 当前用户, 登录或更新资料后替换
         */
        var user = UserBean()

        /**
         * The device id is read on first use and then reused for the rest of the process.
         */
        val deviceId: String by lazy { DeviceUtils.getUniqueDeviceId() }

        /**
         * 缓存目录, 以分隔符结尾
         */
        fun getCachePath(): String = (get().externalCacheDir ?: get().cacheDir).absolutePath + File.separator

        /**
         * 测试环境(内部设置里切换)下把本机标记为测试设备, 统计后台据此区分
         */
        fun setTestDevice() {
            if (!Config.isDebug()) return
            log_d("test device == $deviceId")
            FirebaseAnalytics.getInstance(get()).setUserProperty("test_device", "true")
        }
    }
}
