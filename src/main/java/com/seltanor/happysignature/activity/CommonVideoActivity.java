/*
 * Plays a video handed over in Intent extras, preferring a copy cached on disk. onCreate reads the
 * extras, then initPath looks in the "temp" folder under the system path for a file named after
 * the last segment of url. If that file exists it is played at once. Otherwise the file is
 * downloaded through Retrofit and written on a worker thread, and playback starts on the UI thread
 * afterwards. initVideo plays the local path when one is set and falls back to the url. The
 * buttons save the video through DownloadUtil, close the screen or share the name and link.
 */
package com.seltanor.happysignature.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseFragmentActivity;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.SignExampleHttp;
import com.seltanor.happysignature.utils.DownloadUtil;
import com.seltanor.happysignature.utils.FileUtils;

import java.io.File;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_video_common)
public class CommonVideoActivity extends BaseFragmentActivity  {

    @ViewInject(R.id.video_show_download)
    private ImageView video_show_download;
    @ViewInject(R.id.video_show_close)
    private ImageView video_show_close;
    @ViewInject(R.id.video_show_share)
    private ImageView video_show_share;

    @ViewInject(R.id.club_video)
    private VideoView club_video;

    private String url;
    private String iconUrl;
    private String name;

    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fullWindow();
        super.onCreate(savedInstanceState);
        // init must run before initPath, because initPath builds the cache file name from url.
        init();
        initPath();
    }

    public void init(){
        // Each extra is copied only when non-empty, so a missing or empty extra leaves its field
        // null.
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("url"))){
            url = getIntent().getStringExtra("url");
        }
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("iconUrl"))){
            iconUrl = getIntent().getStringExtra("iconUrl");
        }
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("name"))){
            name = getIntent().getStringExtra("name");
        }
    }

    public void initPath(){
        final StringBuilder saveFolder = new StringBuilder();
        saveFolder.append(FileUtils.getSystemPath());
        saveFolder.append("temp");
        saveFolder.append(File.separator);
        // The cache name is the text after the last '/', e.g. "a/b/c.mp4" gives "c.mp4"; with no
        // '/' lastIndexOf returns -1 and the whole url becomes the name.
        final String fileName = url.substring(url.lastIndexOf("/")+1);
        // The StringBuilder is converted to a string by concatenation, giving system path + "temp"
        // + separator + file name.
        final File file = new File(saveFolder + fileName);
        if (file.exists()) {
            path = file.getAbsolutePath();
            initVideo();
        }else{
            Call<ResponseBody> call = HttpUtil.getDownloadCall(SignExampleHttp.class).downloadVideo(url);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only a successful response is written to disk, off the main thread; other
                    // responses leave nothing to play.
                    if (response.isSuccessful()) {
                        // The body is a network stream, and Retrofit's Android callbacks run on
                        // the main thread, so reading and writing it happens on a separate thread.
                        new Thread() {
                            @Override
                            public void run() {
                                // path is assigned before initVideo is posted, so the UI-thread
                                // call sees the local file rather than the url.
                                path = FileUtils.writeToSDFile(saveFolder+fileName, response.body().byteStream()).getAbsolutePath();
                                // VideoView may only be touched on the UI thread, hence
                                // runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initVideo();
                                    }
                                });
                            }
                        }.start();
                    }
                }

                // Without the download the video is streamed from url.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    initVideo();
                }
            });
        }

    }



    public void initVideo(){
        MediaController mediaController = new MediaController(this);
        club_video.setMediaController(mediaController);
        club_video.requestFocus();
        // A null or empty path means no local copy exists, so the remote url is streamed instead.
        club_video.setVideoPath(StringUtils.isEmpty(path) ? url : path);
        club_video.start();
        // play muted
        club_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Both the left and the right channel are set to zero.
                mp.setVolume(0f, 0f);
            }
        });
    }

    @Event(R.id.video_show_download)
    private void downloadClick(View view) {
        // This saves the file through DownloadUtil independently of the temp cache used for
        // playback, and reports the outcome with a toast.
        DownloadUtil.download(this, url, false, new DownloadUtil.DownloadEvent() {
            @Override
            public void success(File file) {
                toast(R.string.download_success);
            }

            @Override
            public void error() {
                toast(R.string.download_error);
            }
        });
    }

    @Event(R.id.video_show_close)
    private void closeClick(View view) {
        finish();
    }


    public void shareClick(View view){
        // The shared text is the name, a space, then the url.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, name).putExtra(Intent.EXTRA_TEXT, name + " " + url);
        // A null title gives the system chooser its default heading.
        startActivity(Intent.createChooser(intent, null));
    }
}
