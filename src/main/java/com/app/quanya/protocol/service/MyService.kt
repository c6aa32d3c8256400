package com.app.quanya.protocol.service

import com.app.quanya.protocol.bean.Base
import com.app.quanya.protocol.bean.response.AccountInfoResponse
import com.app.quanya.protocol.bean.response.CheckVersionResponse
import com.app.quanya.protocol.bean.response.GetCodeResponse
import com.app.quanya.protocol.bean.response.GetUserInfoResponse
import com.app.quanya.protocol.bean.response.IntervalWrapper
import com.app.quanya.protocol.bean.response.LoginResponse
import com.app.quanya.protocol.bean.response.TabWrapper
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import rx.Observable

/**
 * Each POST sends one form field "data": a JSON array holding one request object.
 */
interface MyService {

    @FormUrlEncoded
    @POST("getVerificationCode")
    fun getVerificationCode(@Field("data") data: String): Observable<GetCodeResponse>

    @FormUrlEncoded
    @POST("checkVerificationCode")
    fun checkVerificationCode(@Field("data") data: String): Observable<LoginResponse>

    @FormUrlEncoded
    @POST("setPassword")
    fun setPassword(@Field("data") data: String): Observable<Base>

    @FormUrlEncoded
    @POST("loginByPwd")
    fun loginByPwd(@Field("data") data: String): Observable<LoginResponse>

    @FormUrlEncoded
    @POST("resetPassword")
    fun resetPassword(@Field("data") data: String): Observable<Base>

    @FormUrlEncoded
    @POST("getUserInfo")
    fun getUserInfo(@Field("data") data: String): Observable<GetUserInfoResponse>

    @FormUrlEncoded
    @POST("updateUser")
    fun updateUser(@Field("data") data: String): Observable<Base>

    @FormUrlEncoded
    @POST("updateUserPhoto")
    fun updateUserPhoto(@Field("data") data: String): Observable<Base>

    @FormUrlEncoded
    @POST("getAccountInfo")
    fun getAccountInfo(@Field("data") data: String): Observable<AccountInfoResponse>

    @FormUrlEncoded
    @POST("updatePassword")
    fun updatePassword(@Field("data") data: String): Observable<Base>

    @FormUrlEncoded
    @POST("bindPhone")
    fun bindPhone(@Field("data") data: String): Observable<Base>

    @FormUrlEncoded
    @POST("submitFeedback")
    fun submitFeedback(@Field("data") data: String): Observable<Base>

    @FormUrlEncoded
    @POST("checkVersion")
    fun checkVersion(@Field("data") data: String): Observable<CheckVersionResponse>

    @FormUrlEncoded
    @POST("loginByPlatform")
    fun loginByPlatform(@Field("data") data: String): Observable<LoginResponse>

    @FormUrlEncoded
    @POST("bindPlatform")
    fun bindPlatform(@Field("data") data: String): Observable<Base>

    @GET("getTabs")
    fun getTabs(@Query("cid") cid: String, @Query("key") key: String): Observable<TabWrapper>

    @GET("getShortcutDay")
    fun getShortcutDay(@Query("cid") cid: String, @Query("key") key: String): Observable<IntervalWrapper>

    @GET
    fun get(@Url url: String): Observable<Base>
}
