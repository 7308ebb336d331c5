/*
 * Declares one POST to client/pay/hwpay/success that sends a JSON body map and returns the server
 * reply as JSONObject.
 */
package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PayHttp {
    /**
     * 华为服务器支付成功通知
     * @param param
     * @return
     */
    @POST("client/pay/hwpay/success")
    Call<JSONObject> hwpaySuccess(@Body Map<String, Object> param);
}
