/*
 * Builds one Retrofit Api lazily on first use, on an OkHttp client that runs RequestInterceptor
 * first and serverInterceptor after it. It also wraps the order and payment-notify calls with
 * their form maps. The base host, test or production, comes from Config.isDebug() when Rest is
 * first loaded. When the "palm.server" system property holds a valid URL, requests to any listed
 * host go to that server instead, keeping their path and query.
 */
package com.solnevik.palm.net

import com.solnevik.palm.Config
import com.solnevik.palm.beans.resp.BaseBean
import com.solnevik.palm.beans.resp.UnifyOrderBean
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Rest {

    private const val HOST = "https://api.example/"
    private const val TEST_HOST = "https://test-api.example/"
    private const val PAY_HOST = "https://pay.example/"

    /**
     * 本机后端: System property "palm.server" (如 "http://127.0.0.1:8080/").
     * 设置后, 下面这些主机的请求都改发到它 (路径和参数不变).
     */
    const val SERVER = "palm.server"

    // 测试/正式环境由内部设置切换, 重启后生效
    val baseUrl = if (Config.isDebug()) TEST_HOST else HOST

    // 统一下单
    val unifyOrderUrl = "${PAY_HOST}api/Pay/UnifyOrder"

    private const val GOOGLE_PAY_NOTIFY = "${PAY_HOST}api/GooglePlay/SubscriptionCommonNotify"
    private const val PAYPAL_NOTIFY = "${PAY_HOST}api/Paypal/CommonNotify"

    /**
     * Only host names are kept, so a request to a listed host is redirected whatever its scheme or
     * port.
     */
    private val hosts = listOf(
        HOST, TEST_HOST, PAY_HOST,
        "http://203.0.113.10:5009/", "https://scan.example/", "https://photo.example/"
    ).map { it.toHttpUrl().host }

    private val serverInterceptor = Interceptor { chain ->
        val request = chain.request()
        // The property is read on every request, so setting or clearing it takes effect without
        // rebuilding the client. A value that does not parse as an HTTP URL leaves requests
        // unchanged.
        val server = System.getProperty(SERVER)?.toHttpUrlOrNull()
        if (server == null || request.url.host !in hosts) return@Interceptor chain.proceed(request)
        // Only scheme, host and port are taken from the server URL; any path on it is ignored.
        val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        chain.proceed(request.newBuilder().url(url).build())
    }

    val api: Api by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor())
            // 放最后: 公共参数按原主机判断
            .addInterceptor(serverInterceptor)
            .build()
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }

    suspend fun unifyCreateOrder(goodsId: String, orderId: String, extraData: String, payType: String): BaseBean<UnifyOrderBean> =
        api.unifyCreateOrder(map = mapOf(
            "goods_id" to goodsId, "order_id" to orderId, "extra_data" to extraData, "type" to payType
        ))

    /**
     * An absent extraData is sent as an empty string, here and in the PayPal notify.
     */
    suspend fun notifyGooglePayService(unifyOrderId: String, goodsId: String, purchaseToken: String, extraData: String?): BaseBean<Unit> =
        api.notifyPayServices(GOOGLE_PAY_NOTIFY, mapOf(
            "order_id" to unifyOrderId, "goods_id" to goodsId, "purchase_token" to purchaseToken, "extra_data" to (extraData ?: "")
        ))

    suspend fun notifyPayPalService(orderId: String, goodsId: String, extraData: String?): BaseBean<Unit> =
        api.notifyPayServices(PAYPAL_NOTIFY, mapOf(
            "order_id" to orderId, "goods_id" to goodsId, "extra_data" to (extraData ?: "")
        ))
}
