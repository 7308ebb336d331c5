/*
 * Declares Retrofit calls for sign examples. Two list overloads share one path, one with a body
 * and one without; there are also detail, minimum-price and two streaming download calls.
 */
package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface SignExampleHttp {

    /**
     * 查询该用户所有的样例列表
     * @return
     */
    @POST("client/signexample/list")
    Call<JSONObject> list(@Body Map<String, Object> param);


    /**
     * 查询该用户所有的样例列表
     * @return
     */
    @POST("client/signexample/list")
    Call<JSONObject> list();

    /**
     * 查看样例详情
     * @return
     */
    @POST("client/signexample/view")
    Call<JSONObject> getById(@Query("id") long id);

    /**
     * 下载签名样例
     * @param name
     * @return
     */
    @Streaming
    @POST("client/signexample/demo")
    Call<ResponseBody> getDemo(@Query("name") String name);

    /**
     * 获取最低价格示例
     * @return
     */
    @POST("client/signexample/min")
    Call<JSONObject> getMinPrice();

    @Streaming
    @GET
    Call<ResponseBody> downloadVideo(@Url String path);
}
