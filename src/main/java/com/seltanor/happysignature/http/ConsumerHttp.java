package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Consumer account endpoints. Every call returns the raw response JSON, which callers turn into a
 * Result through HttpUtil.getResult or HttpUtil.submit. Parameter maps are posted as the JSON
 * body. Methods that take only an id send it as a query parameter, even though the request is a
 * POST. uploadIcon is multipart: the file part goes in the body and the id stays in the query
 * string, so both must be supplied.
 */
public interface ConsumerHttp {
    /**
     * 消费者登录
     * @param param
     * @return
     */
    @POST("client/consumer/login")
    Call<JSONObject> login(@Body Map<String, Object> param);

    /**
     * 第三方登录
     * @param param
     * @return
     */
    @POST("client/consumer/thirdlogin")
    Call<JSONObject> thirdLogin(@Body Map<String, Object> param);

    /**
     * 消费者注册
     * @param param
     * @return
     */
    @POST("client/consumer/register")
    Call<JSONObject> register(@Body Map<String, Object> param);

    /**
     * 用户退出登录
     * @param param
     * @return
     */
    @POST("client/consumer/logout")
    Call<JSONObject> logout(@Body Map<String, Object> param);

    /**
     * 修改消费者
     * @param param
     * @return
     */
    @POST("client/consumer/update")
    Call<JSONObject> update(@Body Map<String, Object> param);

    /**
     * 获取消费者详情
     * @param id
     * @return
     */
    @POST("client/consumer/id")
    Call<JSONObject> getById(@Query("id") long id);

    /**
     * 文件上传
     * @return
     */
    @Multipart
    @POST("client/consumer/upload")
    Call<JSONObject> uploadIcon(@Part MultipartBody.Part file, @Query("id") long id);

    /**
     * 重置密码
     * @param param
     * @return
     */
    @POST("client/consumer/reset")
    Call<JSONObject> reset(@Body Map<String, Object> param);

    /**
     * 手机号码是否存在
     * @param param
     * @return
     */
    @POST("client/consumer/phoneexist")
    Call<JSONObject> phoneexist(@Body Map<String, Object> param);

    /**
     * 绑定微信
     * @param param
     * @return
     */
    @POST("client/consumer/bindwx")
    Call<JSONObject> bindWx(@Body Map<String, Object> param);

    /**
     * 绑定华为账号
     * @param param
     * @return
     */
    @POST("client/consumer/bindhw")
    Call<JSONObject> bindHW(@Body Map<String, Object> param);

    /**
     * 绑定qq
     * @param param
     * @return
     */
    @POST("client/consumer/bindqq")
    Call<JSONObject> bindQq(@Body Map<String, Object> param);

    /**
     * 取消绑定微信
     * @param id
     * @return
     */
    @POST("client/consumer/unbindwx")
    Call<JSONObject> unBindWx(@Query("id") long id);

    /**
     * 取消绑定华为账号
     * @param id
     * @return
     */
    @POST("client/consumer/unbindhw")
    Call<JSONObject> unBindHW(@Query("id") long id);

    /**
     * 取消绑定qq
     * @param id
     * @return
     */
    @POST("client/consumer/unbindqq")
    Call<JSONObject> unBindQq(@Query("id") long id);


    /**
     * 绑定手机号
     * @param param
     * @return
     */
    @POST("client/consumer/bindphone")
    Call<JSONObject> bindPhone(@Body Map<String, Object> param);

    /**
     * 二次校验
     * @param param
     * @return
     */
    @POST("client/consumer/secondcheck")
    Call<JSONObject> secondcheck(@Body Map<String, Object> param);

    /**
     * 取消绑定手机号
     * @param id
     * @return
     */
    @POST("client/consumer/unbindphone")
    Call<JSONObject> unBindPhone(@Query("id") long id);
}
