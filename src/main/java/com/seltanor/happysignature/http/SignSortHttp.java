/*
 * Declares four parameterless POST calls. Each fetches one list of sign sorts from its own
 * client/signsort path and returns the reply as a JSONObject.
 */
package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.http.POST;

public interface SignSortHttp {
    /**
     * 获取签名分类
     * @return
     */
    @POST("client/signsort/swlist")
    Call<JSONObject> swList();

    /**
     * 获取签名分类
     * @return
     */
    @POST("client/signsort/cylist")
    Call<JSONObject> cyList();

    /**
     * 获取签名分类
     * @return
     */
    @POST("client/signsort/gxlist")
    Call<JSONObject> gxList();

    /**
     * 获取签名分类
     * @return
     */
    @POST("client/signsort/yslist")
    Call<JSONObject> ysList();

}
