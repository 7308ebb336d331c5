package com.seltanor.happysignature.http.interceptor;

import com.seltanor.happysignature.utils.AESUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * description : 响应解密处理
 */
public class ResponseDecryptInterceptor implements Interceptor {

    private static final String AES_KEY = "YOUR_AES_KEY";

    /**
     * Successful responses to non-GET/DELETE requests on a "client" path carry the encrypted
     * envelope; their body is replaced by the decrypted JSON. All others pass unchanged.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!request.url().encodedPath().contains("client")) {
            return response;
        }
        String method = request.method().toLowerCase();
        if (method.equals("get") || method.equals("delete")) {
            return response;
        }
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            return response;
        }
        MediaType mediaType = body.contentType();
        String text = body.string();
        if (text.isEmpty()) {
            // The body has been read, so it is put back unchanged.
            return response.newBuilder().body(ResponseBody.create(mediaType, text)).build();
        }
        String json;
        try {
            json = AESUtil.aesDecrypt(text.trim(), AES_KEY);
        } catch (RuntimeException e) {
            throw new IOException("response decrypt failed", e);
        }
        return response.newBuilder()
                .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .build();
    }
}
