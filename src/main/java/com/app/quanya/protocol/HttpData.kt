/*
 * Sends the app's account, login, profile, feedback, version and settings requests and hands each
 * reply to an RxJava Observer supplied by the caller. Most methods fill a request bean and turn it
 * into a one-element JSON array string with getRequestData. They pass that string to the matching
 * MyService call and give the resulting Observable to setSubscribe. setSubscribe runs the work off
 * the main thread, delivers results on the Android main thread, and returns the Subscription so
 * the caller can stop delivery. checkVersion, getTabs, getShortcutDay and get skip the bean and
 * pass fixed strings or their raw arguments.
 */
package com.app.quanya.protocol

import android.util.Log

import com.app.quanya.protocol.bean.Base
import com.app.quanya.protocol.bean.request.BindPhoneRequest
import com.app.quanya.protocol.bean.request.GetCodeRequest
import com.app.quanya.protocol.bean.request.LoginByPlatformRequest
import com.app.quanya.protocol.bean.request.LoginRequest
import com.app.quanya.protocol.bean.request.ResetPwdRequest
import com.app.quanya.protocol.bean.request.SetPasswordRequest
import com.app.quanya.protocol.bean.request.SubmitFeedbackRequest
import com.app.quanya.protocol.bean.request.UpdatePwdRequest
import com.app.quanya.protocol.bean.request.UpdateUserRequest
import com.app.quanya.protocol.bean.response.AccountInfoResponse
import com.app.quanya.protocol.bean.response.CheckVersionResponse
import com.app.quanya.protocol.bean.response.GetCodeResponse
import com.app.quanya.protocol.bean.response.GetUserInfoResponse
import com.app.quanya.protocol.bean.response.IntervalWrapper
import com.app.quanya.protocol.bean.response.LoginResponse
import com.app.quanya.protocol.bean.response.TabWrapper
import com.app.quanya.protocol.service.MyService
import com.google.gson.Gson

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.Observer
import rx.schedulers.Schedulers
import rx.Subscription

object HttpData {

     /**
      * Built once from VinoProtocol.retrofit when HttpData is first accessed, and shared by every
      * request method, so all calls use that Retrofit configuration.
      */
     private val  myService:MyService=VinoProtocol.retrofit.create(MyService::class.java)

     /**
      * Nothing is sent until subscribe is called here, which is why every public method ends with
      * this call. Its observer callbacks arrive on the Android main thread, so observers may touch
      * views. Unsubscribing the returned Subscription stops further callbacks.
      */
     fun <T> setSubscribe(observable: Observable<T>, observer:Observer<T>):Subscription {
         return observable.subscribeOn(Schedulers.io()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
     }

    /**
     * 获取验证码接口
     */
    fun getCode(phone:String,type:Int,channel:String,observer:Observer<GetCodeResponse>):Subscription {
        val request=GetCodeRequest()
        request.phone=phone
        request.type=type
        request.channel=channel
       // The phone, type and channel fields are serialized together into one JSON array string,
       // which becomes the only body argument of getVerificationCode.
       return setSubscribe(myService.getVerificationCode(getRequestData(request)),observer)
    }

    fun checkCode(phone:String,code:String,type: Int,observer:Observer<LoginResponse>):Subscription {
        // Reuses the same bean as getCode but sets code instead of channel, so channel is sent
        // with whatever default the bean gives it.
        val request=GetCodeRequest()
        request.phone=phone
        request.code=code
        request.type=type
        return setSubscribe(myService.checkVerificationCode(getRequestData(request)),observer)
    }

    fun setPassword(userId:String,password:String,observer:Observer<Base>):Subscription {
        val request=SetPasswordRequest()
        request.password=password
        request.userId=userId
        return setSubscribe(myService.setPassword(getRequestData(request)),observer)
    }

    fun login(phone:String,password:String,observer:Observer<LoginResponse>):Subscription {
        val request=LoginRequest()
        request.userPhone=phone
        request.password=password
        return setSubscribe(myService.loginByPwd(getRequestData(request)),observer)
    }

    fun resetPassword(userId:String,password: String,observer:Observer<Base>):Subscription {
        val request=ResetPwdRequest()
        request.password=password
        request.userId=userId
        return setSubscribe(myService.resetPassword(getRequestData(request)),observer)
    }

    fun getUserInfo(userId:String,observer:Observer<GetUserInfoResponse>):Subscription {
        // Borrows ResetPwdRequest only to carry userId, and leaves password unset.
        var request=ResetPwdRequest()
        request.userId=userId
        return setSubscribe(myService.getUserInfo(getRequestData(request)),observer)
    }

    fun updateUser(userId:String,token:String,userName:String?,sex:Int?,photoUrl:String?,observer:Observer<Base>):Subscription {
        var request=UpdateUserRequest()
        request.photoUrl=photoUrl
        request.userId=userId
        request.token=token
        request.sex=sex
        request.userName=userName

        // 有头像地址时走修改头像接口
        var result:Observable<Base>
        // A null or empty photoUrl, for example "", selects updateUser. Any non-empty value
        // selects updateUserPhoto. Both endpoints receive the same serialized request, in which
        // userName and sex may still be null.
        if(photoUrl.isNullOrEmpty()){
            result= myService.updateUser(getRequestData(request))
        } else {
            result = myService.updateUserPhoto(getRequestData(request))
        }
        return setSubscribe(result,observer)
    }

    fun getAccountInfo(userId:String,observer:Observer<AccountInfoResponse>):Subscription {
        // Uses the same userId-only request shape as getUserInfo but calls a different endpoint
        // and expects an AccountInfoResponse.
        val request=ResetPwdRequest()
        request.userId=userId
        return setSubscribe(myService.getAccountInfo(getRequestData(request)),observer)
    }

    fun updatePassword(userId:String,oldPwd:String,newPwd:String,observer:Observer<Base>):Subscription {
        val request=UpdatePwdRequest()
        request.userId=userId
        request.oldPwd=oldPwd
        request.newPwd=newPwd
        return setSubscribe(myService.updatePassword(getRequestData(request)),observer)
    }

    fun bindPhone(userId:String, userPhone:String, observer: Observer<Base>):Subscription {
        val request= BindPhoneRequest()
        request.userId=userId
        request.userPhone=userPhone
        return setSubscribe(myService.bindPhone(getRequestData(request)),observer)
    }

    fun submitFeedback(userId:String,data:String,contact:String,observer:Observer<Base>):Subscription {
        val request=SubmitFeedbackRequest()
        request.userId=userId
        request.data=data
        request.contact=contact
        return setSubscribe(myService.submitFeedback(getRequestData(request)),observer)
    }

    fun checkVersion(observer: Observer<CheckVersionResponse>):Subscription {
        // The literal string already has the one-element array shape that getRequestData produces,
        // so no bean or Gson call is needed here.
        return setSubscribe(myService.checkVersion("[{\"style\":\"1\"}]"),observer)
    }

    /**
     * 平台登陆
     */
    fun loginByPlatform(uid: String, name:String, gender: String, iconurl:String, type: String, observer:Observer<LoginResponse>):Subscription {
        var request=LoginByPlatformRequest()
        request.uid=uid
        request.name=name
        request.gender=gender
        request.iconurl=iconurl
        request.type=type
        return setSubscribe(myService.loginByPlatform(getRequestData(request)),observer)
    }

    /**
     *  绑定平台
     */
    fun bindPlatform(userId: String,uid: String,type:String,observer:Observer<Base>):Subscription {
        // Reuses the platform-login bean with only userId, uid and type set, so name, gender and
        // iconurl keep the bean's defaults.
        var request=LoginByPlatformRequest()
        request.userId=userId
        request.uid=uid
        request.type=type
        return setSubscribe(myService.bindPlatform(getRequestData(request)),observer)
    }

    /**
     * 获取tab
     */
    fun getTabs(cid: String,observer:Observer<TabWrapper>):Subscription {
      // The constant "tabs" is sent alongside cid to pick the tab data. getShortcutDay uses the
      // same call shape with "interval" instead.
      return setSubscribe(myService.getTabs(cid,"tabs"),observer)
    }

    /**
     * 获取提醒间隔
     */
    fun getShortcutDay(cid:String,observer:Observer<IntervalWrapper>):Subscription {
        return setSubscribe(myService.getShortcutDay(cid,"interval"),observer)
    }

    /**
     * 按url发起请求
     */
    fun get(url:String,observer:Observer<Base>):Subscription {
       // The url is passed through unchanged, and the reply is read only as a Base, so this method
       // suits endpoints whose body fits that type.
       return setSubscribe(myService.get(url),observer)
    }

    /**
     * For a LoginRequest the log line reads "request:LoginRequest". The returned body is "[" plus
     * the Gson JSON of the bean plus "]", a JSON array holding that one object.
     */
    private fun getRequestData(any: Any):String{
        // 请求体可能含密码，日志只记录请求类型
        Log.e("HttpData","request:"+any.javaClass.simpleName)
        // A new Gson is created on each call, and it serializes whatever fields the given bean
        // holds at that moment.
        return "["+Gson().toJson(any)+"]"
    }
}
