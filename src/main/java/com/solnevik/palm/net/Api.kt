/*
 * Retrofit service for the app's backend. Each suspend method maps to one HTTP call and returns
 * the deserialized body. Most paths are relative "Main/..." routes resolved against the Retrofit
 * base URL. notifyPayServices, unifyCreateOrder and postPalmistryPicture instead take a full @Url,
 * which replaces the base. Most responses are wrapped in BaseBean or BaseListBean;
 * postPalmistryPicture returns PalmistryPictureBean unwrapped.
 */
package com.solnevik.palm.net

import com.solnevik.palm.App
import com.solnevik.palm.beans.ConsArticleItemBean
import com.solnevik.palm.beans.FortuneItemBean
import com.solnevik.palm.beans.req.CreateOrderBody
import com.solnevik.palm.beans.req.PalmistryBody
import com.solnevik.palm.beans.req.PictureBody
import com.solnevik.palm.beans.req.SubscriptionOrderBody
import com.solnevik.palm.beans.req.UpdateOrderBody
import com.solnevik.palm.beans.req.UserBody
import com.solnevik.palm.beans.resp.BaseBean
import com.solnevik.palm.beans.resp.BaseListBean
import com.solnevik.palm.beans.resp.CityBean
import com.solnevik.palm.beans.resp.CreateOrderBean
import com.solnevik.palm.beans.resp.OrderListBean
import com.solnevik.palm.beans.resp.PalmistryBean
import com.solnevik.palm.beans.resp.PalmistryPictureBean
import com.solnevik.palm.beans.resp.PayStatusBean
import com.solnevik.palm.beans.resp.ProductBean
import com.solnevik.palm.beans.resp.UnifyOrderBean
import com.solnevik.palm.beans.resp.UploadFileBean
import com.solnevik.palm.beans.resp.UserBean
import com.solnevik.palm.beans.resp.VersionBean

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Url

import com.solnevik.palm.beans.resp.PairResult

interface Api {

    // 创建用户并存储
    @POST("Main/CreateOrUpdateUser")
    suspend fun postUser(@Body body: UserBody): BaseBean<Int>

    // 获取用户信息
    @GET("Main/GetUser")
    suspend fun getUser(): BaseBean<UserBean>

    // 查询是否开放支付
    @GET("Main/AppMain")
    suspend fun getPayStatus(): BaseBean<PayStatusBean>

    // 图片上传接口
    @Multipart
    @POST("Main/PutFile")
    suspend fun uploadFile(@PartMap map: Map<String, RequestBody>): BaseBean<UploadFileBean>

    // 获取商品列表
    @GET("Main/GetProduct")
    suspend fun getProduct(): BaseListBean<ProductBean>

    // 创建订单
    @POST("Main/LuckPalmistryCreateOrder")
    suspend fun createOrder(@Body boyd: CreateOrderBody): BaseBean<CreateOrderBean>

    // 创建订阅订单
    @POST("Main/SubscriptionCreateOrder")
    suspend fun createSubscriptionOrder(@Body boyd: SubscriptionOrderBody): BaseBean<CreateOrderBean>

    // 更新订单
    @POST("Main/LuckPalmistryUpdateOrder")
    suspend fun updateOrder(@Body body: UpdateOrderBody): BaseBean<Unit>

    // 获取订单列表
    @GET("Main/GetOrderList")
    suspend fun getOrderList(@Query("UserID") UserID: String,
                             @Query("PayStatus") PayStatus: Int,
                             @Query("Page") Page: Int = 1,
                             @Query("Rows") Rows: Int = 10
    ): BaseBean<OrderListBean>

    // 订单查询
    @POST("Main/LuckPalmistryGetOrderDetail")
    suspend fun getPalmistryList(@Body body: PalmistryBody): BaseBean<PalmistryBean>

    // 同步支付服务器
    @FormUrlEncoded
    @POST
    suspend fun notifyPayServices(@Url url: String, @FieldMap map: Map<String, String>): BaseBean<Unit>

    // 统一下单
    @FormUrlEncoded
    @POST
    suspend fun unifyCreateOrder(
        @Url url: String = Rest.unifyOrderUrl,
        @FieldMap map: Map<String, String>
    ): BaseBean<UnifyOrderBean>

    // 上传手相图片
    @POST
    suspend fun postPalmistryPicture(
        @Url url: String =
            if (!App.user.isScanType) "https://203.0.113.10:5009/photo"
            else "https://scan.example/photo",
        @Body body:PictureBody
    ): PalmistryPictureBean

    // 获取星座比对信息
    @GET("Main/GetConstellationMatching")
    suspend fun getPairResult(
        @Query("key1") key1: String,
        @Query("key2") key2: String,
        @Query("DeviceID") DeviceID: String
    ): BaseBean<PairResult>

    // 今日星座信息详情
    @GET("Main/GetAstroTb")
    suspend fun getFortunes(@Query("AstroId") AstroId: String = "aries"): BaseBean<FortuneItemBean>

    // 城市列表
    @GET("Main/GetLocation")
    suspend fun getCitys(@Query("Str") Str: String): BaseListBean<CityBean>

    // 星座文章列表
    @GET("Main/GetArticleList")
    suspend fun getArticleList(
        @Query("Page") Page: Int = 0,
        @Query("Rows") Rows: Int = 10
    ): BaseBean<ConsArticleItemBean>

    // 查询最新版本
    @GET("Main/GetVersion")
    suspend fun getVersion(): BaseBean<VersionBean>

}
