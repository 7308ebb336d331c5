/*
 * Declares one POST to client/ygysign/create that sends a JSON body map and returns the reply as
 * JSONObject.
 */
package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface YgySignHttp {

    /**
     * 生成验签
     * @param param
     * @return
     */
    @POST("client/ygysign/create")
    Call<JSONObject> create(@Body Map<String, Object> param);
}
