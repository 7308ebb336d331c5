/*
 * Declares one POST to client/signworks/list that takes a JSON body map and returns the reply as
 * JSONObject.
 */
package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SignWorksHttp {

    /**
     * 查询该用户所有的验签列表
     * @param param
     * @return
     */
    @POST("client/signworks/list")
    Call<JSONObject> list(@Body Map<String, Object> param);

}
