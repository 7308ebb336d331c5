/*
 * Encrypts the bodies of outgoing OkHttp write requests before they are sent. A request is changed
 * only if its encoded path contains "client", its method is neither GET nor DELETE, and it has a
 * non-multipart body. Every other request passes through unchanged. For a matching request, the
 * whole body is read into memory as UTF-8 and AES-encrypted with AES_KEY. A "sign" header is added
 * that holds the AES-encrypted JSON of the current time in milliseconds and a random NanoId.
 */
package com.seltanor.happysignature.http.interceptor;

import com.alibaba.fastjson.JSON;
import com.aventrix.jnanoid.jnanoid.NanoIdUtils;
import com.seltanor.happysignature.utils.AESUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * description : 请求加密处理
 */
public class RequestEncryptInterceptor implements Interceptor {

    private static final String AES_KEY = "YOUR_AES_KEY";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //URL path
        String urlPath = request.url().encodedPath();
        // This is a substring test, so "/api/client/order" and "/clientele" both match.
        if (!urlPath.contains("client")) {
            return chain.proceed(request);
        }
        //请求方式
        String method = request.method().toLowerCase();
        //只有非 get 和 delete 请求才做处理
        if (method.equals("get") || method.equals("delete")) {
            return chain.proceed(request);
        }
        //获取请求体
        RequestBody oldRequestBody = request.body();
        if (oldRequestBody == null) {
            return chain.proceed(request);
        }
        MediaType mediaType = oldRequestBody.contentType();
        //如果是上传文件则直接返回
        if (mediaType != null && mediaType.type().toLowerCase().equals("multipart")) {
            return chain.proceed(request);
        }

        //获取请求体内容
        Buffer sourceBuffer = new Buffer();
        // The body is copied into an okio Buffer so it can be read as one string.
        oldRequestBody.writeTo(sourceBuffer);
        String requestBodyStr = sourceBuffer.readUtf8();
        sourceBuffer.close();
        //加密
        String encryptBodyStr = AESUtil.aesEncrypt(requestBodyStr, AES_KEY);
        //防重放
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("timestamp", System.currentTimeMillis()); //时间戳
        signMap.put("nonce", NanoIdUtils.randomNanoId()); //唯一标识
        String signJson = JSON.toJSONString(signMap);//map 转 json 字符串
        String signStr = AESUtil.aesEncrypt(signJson, AES_KEY);//加密
        //构建新的请求体和 sign header
        RequestBody newRequestBody = RequestBody.create(mediaType, encryptBodyStr);
        // The original method name is kept and only the body is swapped. addHeader appends, so a
        // "sign" header that is already present stays alongside the new one.
        request = request.newBuilder()
                .method(request.method(), newRequestBody)
                .addHeader("sign", signStr)
                .build();
        return chain.proceed(request);
    }
}
