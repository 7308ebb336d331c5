/*
 * Declares one streaming GET download whose absolute or relative path is supplied on each call.
 */
package com.seltanor.happysignature.http;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadHttp {
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String path);
}
