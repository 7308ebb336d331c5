/*
 * Declares a version check that sends an integer code as a query parameter, and a streaming GET
 * that fetches an APK from a path given on each call.
 */
package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface UpgradeHttp {

    /**
     * 检测是否需要更新
     * @param code
     * @return
     */
    @POST("client/upgrade/version")
    Call<JSONObject> version(@Query("code") int code);

    @Streaming
    @GET
    Call<ResponseBody> downloadApk(@Url String path);
}
