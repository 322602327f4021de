/*
 * Tests RequestInterceptor by running requests through an OkHttpClient whose last interceptor
 * records the rewritten request and answers with an empty 200 itself, so nothing reaches the
 * network. They check which requests gain the parameters in common plus the timestamp T. They also
 * check that a JSON body is left unchanged and that a failing call is not repeated.
 */
package com.solnevik.palm.net

import com.solnevik.palm.App
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterceptorTest {

    /** Sends [request] through RequestInterceptor and returns what would go on the wire. */
    private fun send(request: Request): Request {
        // The recorder sees the request only after RequestInterceptor has rewritten it.
        var seen: Request? = null
        OkHttpClient.Builder().addInterceptor(RequestInterceptor()).addInterceptor(Interceptor {
            seen = it.request()
            Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("".toResponseBody()).build()
        }).build().newCall(request).execute()
        return seen!!
    }

    /**
     * The expected parameters; Did and Oudid both carry App.deviceId.
     */
    private val common get() = mapOf("Did" to App.deviceId, "Oudid" to App.deviceId, "Cid" to "Example_Android", "Av" to "2.0.1",
        "Cc" to "CN", "Lang" to "cn", "Chn" to "Google Play", "IsNewVersion" to "true")

    private fun query(r: Request) = r.url.queryParameterNames.associateWith { r.url.queryParameter(it) }

    @Test
    fun commonParamsGoOnApiGetsAndJsonPostsOnly() {
        val get = send(Request.Builder().url("${Rest.baseUrl}Main/GetAstroTb?AstroId=leo").build())
        assertEquals("leo", get.url.queryParameter("AstroId"))
        assertEquals(common, query(get).filterKeys { it in common })
        // T must be a plain decimal integer, so parsing it and printing it back gives the same
        // string.
        assertEquals(get.url.queryParameter("T"), get.url.queryParameter("T")!!.toLong().toString())

        val json = send(Request.Builder().url("${Rest.baseUrl}Main/CreateOrUpdateUser").post("{\"Name\":\"Mia\"}".toRequestBody()).build())
        assertEquals(common, query(json).filterKeys { it in common })
        assertEquals("{\"Name\":\"Mia\"}", Buffer().also { json.body!!.writeTo(it) }.readUtf8())

        // Form posts and the post to unifyOrderUrl get no query parameters at all.
        val form = send(Request.Builder().url("${Rest.baseUrl}Main/PutFile").post(FormBody.Builder().add("a", "1").build()).build())
        assertEquals(0, form.url.querySize)

        val pay = send(Request.Builder().url(Rest.unifyOrderUrl).post("{}".toRequestBody()).build())
        assertEquals(0, pay.url.querySize)
    }

    /** T is the time of each request; a call that fails on the way is not sent again. */
    @Test
    fun timeOfEachRequestAndFailedCallSentOnce() {
        // params is touched first and the test then waits over a second, so a T fixed at that
        // moment would now be behind the clock.
        RequestInterceptor.params
        Thread.sleep(1100)
        val now = System.currentTimeMillis() / 1000
        // T is in seconds and must be at least now, which only holds if it is computed for each
        // request.
        assertTrue(send(Request.Builder().url("${Rest.baseUrl}Main/GetUser").build()).url.queryParameter("T")!!.toLong() >= now)

        var calls = 0
        val client = OkHttpClient.Builder().addInterceptor(RequestInterceptor()).addInterceptor(Interceptor { calls++; throw IOException("down") }).build()
        assertThrows(IOException::class.java) {
            client.newCall(Request.Builder().url("${Rest.baseUrl}Main/CreateOrUpdateUser").post("{}".toRequestBody()).build()).execute()
        }
        // The IOException passes up after a single proceed; no second attempt reaches the next
        // interceptor.
        assertEquals(1, calls)
    }
}
