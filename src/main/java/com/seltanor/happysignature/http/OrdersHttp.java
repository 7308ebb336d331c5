package com.seltanor.happysignature.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Order and payment endpoints. Each posts a parameter map and returns the raw JSON envelope. The
 * Alipay and WeChat calls fetch the payment signing info from the server.
 */
public interface OrdersHttp {

    /**
     * 查询该用户所有的验签订单
     * @param param
     * @return
     */
    @POST("client/orders/list")
    Call<JSONObject> list(@Body Map<String, Object> param);

    /**
     * 生成订单
     * @param param
     * @return
     */
    @POST("client/orders/create")
    Call<JSONObject> create(@Body Map<String, Object> param);

    /**
     * 获取支付宝支付信息签名
     * @param param
     * @return
     */
    @POST("client/orders/alipaysigninfo")
    Call<JSONObject> getAlipaySignInfo(@Body Map<String, Object> param);

    /**
     * 获取微信支付信息签名
     * @param param
     * @return
     */
    @POST("client/orders/wxpaysigninfo")
    Call<JSONObject> getWxpaySignInfo(@Body Map<String, Object> param);

    /**
     * 查询支付状态
     * @param param
     * @return
     */
    @POST("client/orders/paystate")
    Call<JSONObject> getPayState(@Body Map<String, Object> param);
}
