/*
 * Downloads a URL into an app-named folder under the shared pictures directory and reports the
 * resulting File or a failure through DownloadEvent. If a file already exists at the computed
 * path, success fires at once without a request. Otherwise the body is fetched asynchronously
 * through HttpUtil's DownloadHttp service and written by FileUtils.writeToSDFile.
 */
package com.seltanor.happysignature.utils;

import android.content.Context;

import com.aventrix.jnanoid.jnanoid.NanoIdUtils;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.DownloadHttp;
import com.seltanor.happysignature.http.HttpUtil;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadUtil {

    public static void download(Context context, String url, boolean isRandom, DownloadEvent downloadEvent) {
        StringBuilder path = new StringBuilder();
        path.append(FileUtils.SDPATH);
        path.append(Constants.PICTURES);
        path.append(File.separator);
        path.append(MyStringUtil.getValueById(context, R.string.app_name));
        path.append(File.separator);
        // With isRandom, a new NanoID plus the URL's extension is used, so ".../img/photo.png"
        // becomes "<id>.png" and the existing-file check practically never matches. Otherwise the
        // last path segment, "photo.png", is used, so a repeat download of the same URL returns
        // the stored file.
        if (isRandom) {
            String uid = NanoIdUtils.randomNanoId();
            path.append(uid);
            path.append(url.substring(url.lastIndexOf(".")));
        } else {
            path.append(url.substring(url.lastIndexOf("/") + 1));
        }

        File file = new File(path.toString());
        if (file.exists()) {
            if (downloadEvent != null) {
                downloadEvent.success(file);
            }
        } else {
            HttpUtil.getDownloadCall(DownloadHttp.class).download(url).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Non-2xx responses, write exceptions and network failures all end in error(),
                    // which carries no detail. downloadEvent may be null on every path.
                    if (response.isSuccessful()) {
                        try {
                            File file = FileUtils.writeToSDFile(path.toString(), response.body().byteStream());
                            if (downloadEvent != null) {
                                downloadEvent.success(file);
                            }
                        } catch (Exception e) {
                            if (downloadEvent != null) {
                                downloadEvent.error();
                            }
                        }
                    } else {
                        if (downloadEvent != null) {
                            downloadEvent.error();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (downloadEvent != null) {
                        downloadEvent.error();
                    }
                }
            });
        }
    }

    public interface DownloadEvent {
        void success(File file);

        void error();
    }
}
