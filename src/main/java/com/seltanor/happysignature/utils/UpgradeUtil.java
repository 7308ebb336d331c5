/*
 * Fetches the update package and hands it to the system installer. download works out the target
 * file from the URL and enqueues a Retrofit download. It then copies the body on a new thread
 * through ProgressInputStream, which reports percentages to the bar. The finished file goes to
 * install on the main thread through the shared main-looper handler. Every failure path, whether
 * HTTP status, network or writing, ends in the same download_error toast.
 */
package com.seltanor.happysignature.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.bean.UpgradeVo;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.UpgradeHttp;
import com.seltanor.happysignature.myview.AlertDialog;
import com.seltanor.happysignature.plugin.CustomProgressBar;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads the new APK named by UpgradeVo.path into the upgrade folder, then opens the system
 * installer and fires installApkEvent.
 */
public class UpgradeUtil {

    private Context context;
    private UpgradeVo upgrade;
    /**
     * Bound to the main looper, so progress, install and toasts posted from the copy thread run
     * where views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpgradeUtil(Context context, UpgradeVo upgrade) {
        this.context = context;
        this.upgrade = upgrade;
    }

    /**
     * The body is written on a worker thread. The bar, the installer and the error toast are
     * handled on the main thread. The file is named after the last segment of the URL.
     */
    public void download(final CustomProgressBar bar) {
        String url = upgrade.getPath();
        // The file name is everything after the last "/", so ".../a/app.apk" gives app.apk; a URL
        // with no "/" is used whole, since lastIndexOf returns -1. The folder is
        // FileUtils.getSystemPath() plus "upgrade".
        final String path = FileUtils.SDPATH + "happysignature" + File.separator + "upgrade"
                + File.separator + url.substring(url.lastIndexOf("/") + 1);
        HttpUtil.getDownloadCall(UpgradeHttp.class).downloadApk(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status toasts and stops before any file is created.
                if (!response.isSuccessful()) {
                    AlertDialog.toast(context, R.string.download_error);
                    return;
                }
                final ResponseBody body = response.body();
                // Reading the body blocks on the network, so it runs on its own thread instead of
                // the callback thread.
                new Thread() {
                    public void run() {
                        try {
                            final File file = FileUtils.writeToSDFile(path,
                                    new ProgressInputStream(body.byteStream(), body.contentLength(), bar));
                            // && binds tighter than ||. writeToSDFile deletes the file on a write
                            // error, so exists() catches that case. With a known length a short
                            // file also fails, e.g. 9000 of 10000 bytes. With length -1 only
                            // existence is checked.
                            if (!file.exists() || body.contentLength() >= 0 && file.length() != body.contentLength()) {
                                throw new IOException("download cut short");
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Set to 100 here because with an unknown length count never
                                    // posts any progress.
                                    bar.setProgress(100);
                                    install(file);
                                }
                            });
                        } catch (Exception e) {
                            // Catches the length check above as well as any runtime failure while
                            // copying. install is not covered, since it runs later in the posted
                            // runnable.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.toast(context, R.string.download_error);
                                }
                            });
                        } finally {
                            body.close();
                        }
                    }
                }.start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AlertDialog.toast(context, R.string.download_error);
            }
        });
    }

    private void install(File file) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", and the file must lie under one of its roots, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Without this grant the installer could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        // The listener is optional and hears only that the installer was started: startActivity
        // returns at once, well before installation ends.
        if (EventUtil.getInstance().installApkEvent != null) {
            EventUtil.getInstance().installApkEvent.install();
        }
    }

    /**
     * Counts the bytes read and posts the percentage to the bar when it changes. With an unknown
     * length (-1) the bar stays where it is until the end.
     */
    private class ProgressInputStream extends FilterInputStream {

        /**
         * Expected byte count from the response; -1 or 0 turns percentage reporting off.
         */
        private long total;
        private long done;
        /**
         * The last percentage posted, so a post happens only when the whole-number percent
         * changes, not on every read.
         */
        private int percent;
        private CustomProgressBar bar;

        ProgressInputStream(InputStream in, long total, CustomProgressBar bar) {
            super(in);
            this.total = total;
            this.bar = bar;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count(1);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // FilterInputStream.read(byte[]) delegates here, so the bulk reads in writeToSDFile
            // are counted. The -1 at end of stream and a 0-byte read add nothing.
            int n = super.read(buffer, offset, length);
            if (n > 0) {
                count(n);
            }
            return n;
        }

        private void count(int n) {
            done += n;
            if (total <= 0) {
                return;
            }
            // Multiplying in long before dividing avoids overflow. For example, 2500 of 10000
            // bytes gives 25, and truncation shows 99.9% as 99.
            final int current = (int) (done * 100 / total);
            if (current != percent) {
                percent = current;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // current is a fresh final copy, so each posted runnable shows the value
                        // from the moment it was posted.
                        bar.setProgress(current);
                    }
                });
            }
        }
    }
}
