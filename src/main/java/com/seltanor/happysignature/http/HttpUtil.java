/*
 * Builds Retrofit service proxies for the http interfaces and runs their calls. The static
 * initializer builds one shared Retrofit once, and get uses it; getDownloadCall and
 * getServerDownloadCall build a fresh instance on every call with fewer interceptors. A request
 * body map starts from createParams. submit enqueues a Call and runs its callbacks on the main
 * thread. It turns the JSON body into a Result through getResult and stops sign and system error
 * codes with a toast before they reach the caller.
 */
package com.seltanor.happysignature.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aventrix.jnanoid.jnanoid.NanoIdUtils;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.interceptor.RequestEncryptInterceptor;
import com.seltanor.happysignature.http.interceptor.ResponseDecryptInterceptor;
import com.seltanor.happysignature.myview.AlertDialog;
import com.seltanor.happysignature.utils.GZIPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class HttpUtil {

    /** Callbacks run on the main thread, as Retrofit does on a device. */
    private static final Executor MAIN_THREAD = new Handler(Looper.getMainLooper())::post;

    public static Retrofit retrofit;

    static {
        //增加请求和相应拦截器
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // OkHttp runs application interceptors in the order added, so RequestEncryptInterceptor
        // sees the outgoing request first and ResponseDecryptInterceptor sees the incoming
        // response first.
        okHttpBuilder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new RequestEncryptInterceptor())
                .addInterceptor(new ResponseDecryptInterceptor());
        // FastJsonConverterFactory serializes the @Body maps and parses each reply into the
        // JSONObject the interfaces return.
        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(okHttpBuilder.build())
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
    }

    public static <T> T get(Class<T> clazz) {
        // Creates a new proxy on each call; every proxy from here shares the static retrofit and
        // its client.
        return retrofit.create(clazz);
    }

    public static <T> T getDownloadCall(Class<T> clazz) {
        // With no converter factory and a default client (no interceptors, no 60-second timeouts),
        // only raw return types such as ResponseBody work, which fits the @Streaming @Url download
        // methods.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(new OkHttpClient.Builder().build())
                .callbackExecutor(MAIN_THREAD)
                .build();
        return retrofit.create(clazz);
    }

    public static <T> T getServerDownloadCall(Class<T> clazz) {
        //增加请求拦截器
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Only the request interceptor is added, so response bytes reach the caller as the server
        // sent them, unlike on the shared client.
        okHttpBuilder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new RequestEncryptInterceptor());
        Retrofit serverRetrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(okHttpBuilder.build())
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        return serverRetrofit.create(clazz);
    }

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any non-null active network counts as connected; a null context returns false.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens a reply into Result: code is copied, success is true only for code "0", and data
     * becomes a string. Example: {"code":"0","data":[]} gives success true and data ""; a null
     * body gives success false with code and data null.
     */
    public static Result getResult(JSONObject data) {
        Result result = new Result();
        if (data != null) {
            result.code = data.getString("code");
            if (ResponseState.RESULT_SUCCESS.code.equals(data.getString("code"))) {
                result.success = true;
            } else {
                result.success = false;
            }
            // Arrays and objects are reserialized to JSON text; data of any other type, such as a
            // boolean or a long, leaves result.data null.
            if (data.get("data") instanceof JSONArray) {
                if (data.getJSONArray("data").size() > 0) {
                    result.data = data.getString("data");
                }else {
                    result.data = "";
                }
            } else if (data.get("data") instanceof JSONObject) {
                JSONObject obj = data.getJSONObject("data");
                if (obj != null) {
                    result.data = obj.toJSONString();
                }else {
                    result.data = "";
                }
            } else if (data.get("data") instanceof String || data.get("data") instanceof Integer) {
                // With type "sign" the value goes through GZIPUtil.unCompress and every "[]" is
                // removed; an IOException is only printed, which leaves data null.
                if (data.containsKey("type") && "sign".equals(data.getString("type"))) {
                    try {
                        result.data = GZIPUtil.unCompress(data.getString("data")).replace("[]", "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    // An empty string leaves data null rather than "".
                    if (!StringUtils.isEmpty(data.getString("data"))) {
                        result.data = data.getString("data");
                    }
                }
            }
        }else {
            result.success = false;
        }
        return result;
    }

    /**
     * Each call returns a new mutable map with the current time in milliseconds and a fresh random
     * NanoId; callers add their own fields afterwards.
     */
    public static Map<String, Object> createParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", System.currentTimeMillis());
        params.put("nonce", NanoIdUtils.randomNanoId());
        return params;
    }

    public static void submit(Activity activity, Call<JSONObject> call, HttpCallBack callback) {
        // Runs asynchronously; both callbacks run on the main thread through MAIN_THREAD, so the
        // toasts and the callback can touch views.
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // For non-2xx replies Retrofit gives a null body, so result.code is null and the
                // reply reaches callback.success with success false.
                Result result = getResult(response.body());
                // Codes "-2" and "500" only show a toast; the callback is not invoked for them, so
                // a caller waiting on it gets neither success nor error.
                if (ResponseState.RESULT_SIGN_FAIL.code.equals(result.code)) {
                    AlertDialog.toast(activity, R.string.alert_internet_sign_error);
                } else if (ResponseState.RESULT_SYSTEM_ERROR.code.equals(result.code)) {
                    AlertDialog.toast(activity, R.string.alert_internet_system_error);
                } else {
                    if (callback != null) {
                        callback.success(result);
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Network errors, timeouts and conversion failures arrive here; with a null
                // callback they are dropped.
                if (callback != null) {
                    callback.error(t);
                }
            }
        });
    }

    /**
     * success receives every decoded reply except the two toast codes, whatever result.success
     * holds.
     */
    public interface HttpCallBack {
        void success(Result result);
        void error(Throwable t);
    }

    /**
     * data holds JSON text or a plain string, or null when the reply carried none.
     */
    public static class Result {
        public boolean success;
        public String data;
        public String code;

        @Override
        public String toString() {
            return "success:" + success + ",data:" + data + ",code:" + code;
        }
    }

}
