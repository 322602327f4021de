/*
 * Appends the common parameters as URL query arguments to GET requests and to POST requests whose
 * body is neither a form nor a multipart upload, leaving that body as it is. Requests to hosts
 * that appear in excludeUrls skip the interceptor entirely, and other methods pass through
 * unchanged. An IOException from the chain is rethrown, while any other exception is printed and
 * the original request is sent instead.
 */
package com.solnevik.palm.net

import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.utils.log_d

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response

/**
 * description: 公共参数拦截器
 */
class RequestInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val request = chain.request()
            val host = request.url.host
            excludeUrls.forEach {
                // The check is whether the listed text contains the request's host, so one entry
                // excludes its whole host. For example, a request to pay.example with any path
                // matches the PayPal notify entry.
                if (it.contains(host)) {
                    log_d("exclude address ---> $it")
                    return chain.proceed(request)
                }
            }
            var newRequest: Request? = null
            val method = request.method
            val body = request.body
            if (method.toLowerCase() == "post") {

                // 表单和文件上传不追加公共参数
                if (body !is FormBody && body !is MultipartBody) {
                    val url = request.url
                    val builder = url.newBuilder()
                    for ((key, value) in params) {
                        builder.addQueryParameter(key, value)
                    }
                    newRequest = request
                        .newBuilder()
                        .post(body!!)
                        .url(builder.build())
                        .build()
                }
            } else if (method.toLowerCase() == "get") {

                val url = request.url
                val builder = url.newBuilder()
                for ((key, value) in params) {
                    builder.addQueryParameter(key, value)
                }


                newRequest = request.newBuilder()
                    .url(builder.build())
                    .build()
            }

            return chain.proceed(newRequest ?: request)
        } catch (e: IOException) {
            // a call that failed on the way is not sent a second time
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This line is reached only after a non-IO exception, and it sends the unmodified request
        // from the chain.
        return chain.proceed(chain.request())
    }


    companion object {

        //公共参数
        val params = hashMapOf(
            "Lang" to "zh",
            "Cid" to "Example_Android",
            "Av" to "2.0.1",
            "Oudid" to App.deviceId,
            "Mac" to App.deviceId,
            "Did" to App.deviceId,
            "Cc" to "CN",
            "Lang" to "cn",
            "Chn" to Config.getChannel(),
            "T" to (System.currentTimeMillis() / 1000).toString(),
            "IsNewVersion" to (!Config.isInLand()).toString()
        )
            // T is the time of the request that reads the parameters
            get() = field.apply { put("T", (System.currentTimeMillis() / 1000).toString()) }

        val excludeUrls = arrayListOf(
            "https://photo.example/photo",
            Rest.unifyOrderUrl,
            "https://pay.example/api/GooglePlay/SubscriptionCommonNotify",
            "https://pay.example/api/Paypal/CommonNotify"
        )
    }

}
