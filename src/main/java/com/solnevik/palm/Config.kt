/*
 * App-wide settings kept in the "palm_seer" SPUtils store, plus purchase state held only in
 * memory. The debug and inland switches, and the checks for the notify and market dialogs, read
 * stored flags and times on every call. Because of this, a change made in the internal settings
 * shows on the next check.
 */
package com.solnevik.palm

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.solnevik.palm.beans.resp.PayStatusBean

object Config {

    const val TYPE_ALI_PAY = "alipay"
    const val TYPE_WX_PAY = "wxpay"
    const val TYPE_PAYPAL_PAY = "paypal"
    const val TYPE_GOOGLE_PAY = "googlepay"

    /**
     * 是否同意了隐私协议 (spUtils 的 key)
     */
    const val isClickAgreePrivacy = "is_click_agree_privacy"

    const val privacyLink = "https://www.example.com/privacy.html"
    const val userProtocolLink = "https://www.example.com/protocol.html"

    /**
     * One day in milliseconds, which is 86,400,000.
     */
    private const val DAY = 24 * 60 * 60 * 1000L

    // 市场好评弹窗: 进入运势详情的次数
    private const val MARKET_MIN_COUNT = 3

    enum class PayWay { PayPal, AndroidPay, AliPay, WxPay }

    /**
     * This is a getter, so every use asks SPUtils for the store by name again.
     */
    val spUtils: SPUtils
        get() = SPUtils.getInstance("palm_seer")

    val appName: String
        get() = App.get().getString(R.string.app_name)

    // 当前选中的商品
    var productId: Int = 0

    // 限时优惠剩余时间
    var offPayRemainTime: Long = 15 * 60 * 1000L

    var payStatusBean = PayStatusBean()

    /**
     * 国内版 / 海外版, 内部设置可切换; 默认海外 (Google Play)
     */
    fun isInLand() = spUtils.getBoolean("test_inland_status", false)

    /**
     * 测试环境, 内部设置可切换
     */
    fun isDebug() = spUtils.getBoolean("test_debug_status", false)

    fun getChannel() = if (isInLand()) "Official" else "Google Play"

    // 隐私弹窗: 国内版和海外版都展示 (未同意前)
    fun isShowPrivacyDialog() = true

    /**
     * 运势推送弹窗: 未开启, 且从未选过"暂不开启"或距上次选择已满三天
     */
    fun canShowNotifyDialog(): Boolean {
        if (spUtils.getBoolean("notify_open_status")) return false
        val notOpenTime = spUtils.getLong("notify_not_open_time", 0L)
        // A stored 0 means "not now" was never chosen. If it was chosen two days ago, then 2 * DAY
        // is less than 3 * DAY and the check gives false.
        return notOpenTime <= 0L || System.currentTimeMillis() - notOpenTime >= 3 * DAY
    }

    /**
     * 好评弹窗: 没选过"不再显示", 进入运势详情满 MARKET_MIN_COUNT 次, 且安装或上次关闭已满一天
     */
    fun canShowMarketDialog(): Boolean {
        if (spUtils.getBoolean("never_show_market_status")) return false
        if (spUtils.getInt("in_fortune_detail_count", 0) < MARKET_MIN_COUNT) return false
        // The later of install time and last close is used. A missing key counts as 0. With both
        // keys missing, only the count check can keep the dialog hidden.
        val last = maxOf(timeOf("install_app_time"), timeOf("close_market_dialog_time"))
        return System.currentTimeMillis() - last >= DAY
    }

    // 存的是 TimeUtils.getNowString() 格式的时间
    private fun timeOf(key: String): Long {
        val time = spUtils.getString(key)
        // A key that was never written reads as an empty string and gives 0.
        return if (time.isEmpty()) 0L else TimeUtils.string2Millis(time)
    }
}
