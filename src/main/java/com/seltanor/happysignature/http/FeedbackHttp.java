/*
 * Declares two POST endpoints under client/feedback: one saves a feedback entry and one lists
 * entries. Each takes a JSON body map and returns the raw JSONObject.
 */
package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedbackHttp {

    /**
     * 反馈建议
     * @param param
     * @return
     */
    @POST("client/feedback/save")
    Call<JSONObject> save(@Body Map<String, Object> param);

    /**
     * 查询该用户的反馈建议列表
     * @param param
     * @return
     */
    @POST("client/feedback/list")
    Call<JSONObject> list(@Body Map<String, Object> param);
}
