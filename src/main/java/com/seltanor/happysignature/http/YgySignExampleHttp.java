/*
 * Declares two POST calls under client/ygysignexample: a full list with no parameters, and a list
 * filtered by a type id sent as query id.
 */
package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface YgySignExampleHttp {
    /**
     * 查询该用户所有的样例列表
     * @return
     */
    @POST("client/ygysignexample/list")
    Call<JSONObject> list();

    /**
     * 查询该用户所有的页面类型下的样例列表
     * @return
     */
    @POST("client/ygysignexample/typelist")
    Call<JSONObject> listByType(@Query("id") long typeId);
}
