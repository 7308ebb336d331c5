/*
 * Declares one POST that fetches a YgySignType entry by id, sent as query parameter id.
 */
package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface YgySignTypeHttp {

    /**
     * 通过 id 获取签名分类
     * @param id
     * @return
     */
    @POST("client/ygysigntype/id")
    Call<JSONObject> getById(@Query("id") long id);
}
