/*
 * Adds a fixed set of common parameters and a fresh timestamp to each outgoing OkHttp request
 * before it is sent. For POST, form bodies are rebuilt with the parameters added as extra fields,
 * JSON bodies are parsed into a map, merged and serialised again, and multipart uploads pass
 * through as they are. GET requests get the parameters as query arguments, and any other method is
 * sent unchanged. Every request reads the one shared params map in the companion, and its getter
 * refreshes T on each read.
 */
package com.solnevik.palm.net

import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import okio.Buffer

/**
 * description: 公共参数拦截器
 */
class PublicParamsInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var newRequest: Request? = null

        val method = request.method
        val body = request.body
        // OkHttp keeps the method in upper case, so lowering it first makes the match independent
        // of case.
        if (method.toLowerCase() == "post") {

            if (body is FormBody) {
                val formBodyBuilder = FormBody.Builder()
                // The original pairs are copied first so the common parameters follow them. The
                // builder appends rather than replaces, so a name the form already has will appear
                // twice.
                val size = body.size
                for (i in 0 until size) {
                    formBodyBuilder.add(body.name(i), body.value(i))
                }
                for (param in params) {
                    formBodyBuilder.add(param.key, param.value)
                }
                newRequest = request
                        .newBuilder()
                        .post(formBodyBuilder.build())
                        .build()
            } else if(body is MultipartBody){
               //图片文件上传直接返回请求
                newRequest = request
            }
            else {
                // Any other POST body is treated as one JSON object. It is read out as UTF-8 and
                // parsed into a map. The common values then overwrite any keys with the same name,
                // and the map is written back as a JSON body.
                val buffer = Buffer()
                body?.writeTo(buffer)
                val oldJson = buffer.readUtf8()
                val type = object : TypeToken<HashMap<String, Any?>>() {}.type
                val map: HashMap<String, Any> = Gson().fromJson(oldJson, type)
                for (param in params) {
                    map[param.key] = param.value
                }
                val newJson = Gson().toJson(map)
                newRequest = request.newBuilder()
                        .post(
                                newJson.toRequestBody(
                                        "application/json; charset=UTF-8".toMediaType()
                                )
                        ).build()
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

        // PUT, DELETE and other methods leave newRequest null, so the original request goes on.
        return chain.proceed(newRequest ?: request)
    }

    /**
     * Every value but T, including the device lookups, is computed once, when the companion is
     * first accessed; T is the time of the request that reads the parameters.
     */
    companion object {

        //公共参数
        val params = hashMapOf(
                "Lang" to "zh",
                "Cid" to "Example_Android",
                "Av" to "2.0.1",
                "Oudid" to DeviceUtils.getUniqueDeviceId(),
                "Mac" to DeviceUtils.getMacAddress(),
                "Did" to DeviceUtils.getUniqueDeviceId(),
                "Cc" to "CN",
                "Lang" to "cn",
                "Chn" to "渠道号",
                "T" to (System.currentTimeMillis() / 1000).toString()
                )
            get() = field.apply { put("T", (System.currentTimeMillis() / 1000).toString()) }
    }

}
