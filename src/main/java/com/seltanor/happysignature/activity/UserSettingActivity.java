/*
 * Lets the logged-in user change their avatar and nickname. initView fills the avatar and nickname
 * from the consumer stored by LoginUtil. Tapping the avatar area opens PermissionDialogFragment,
 * whose camera or photo choice requests permissions. permissionSuccess then opens PictureSelector
 * with a 1:1 UCrop step, and onActivityResult uploads the cropped file. The nickname button posts
 * the trimmed-checked text with the user id. Both flows write the changed field back into the
 * stored consumer, but only after the server reports success, so later screens reading LoginUtil
 * see the new values.
 */
package com.seltanor.happysignature.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.ConsumerVo;
import com.seltanor.happysignature.fragment.PermissionDialogFragment;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.plugin.GlideEngine;
import com.seltanor.happysignature.utils.ImageShowUtil;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.StringUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人信息设置
 *
 */
@ContentView( R.layout.activity_usersetting )
public class UserSettingActivity extends BaseActivity{

    @ViewInject(R.id.usersetting_headicon)
    private ImageView headicon ;

    @ViewInject(R.id.consumer_nickname)
    private EditText nickname ;

    @ViewInject(R.id.usersetting_submit)
    private Button usersetting_submit ;

    private Uri photoURI ;
    private String iconPath ;
    private final int REQUEST_BGIMAGE = 101;
    private ConsumerVo consumer ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    public void init(){

    }

    public void initView(){
        // Each field is applied only when non-empty, so a missing icon or nickname leaves the
        // layout's default image or empty text in place.
        if(StringUtils.isNotEmpty(LoginUtil.getLoginConsumer(this).getIcon())){
            ImageShowUtil.show(this,headicon,LoginUtil.getLoginConsumer(this).getIcon());
        }
        if(StringUtils.isNotEmpty(LoginUtil.getLoginConsumer(this).getNickname())){
            nickname.setText(LoginUtil.getLoginConsumer(this).getNickname());
        }
    }

    @Event(R.id.usersetting_headicon_layout)
    private void selectPhoto(View view){
        PermissionDialogFragment dialog = new PermissionDialogFragment();
        Bundle bundle = new Bundle();
        // The title goes to the dialog through its arguments bundle under the "title" key.
        bundle.putString("title","更换头像");
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "mydialog");
        dialog.setPermissionListener(new PermissionDialogFragment.PermissionListener() {
            @Override
            public void cameraClick() {
                // The rationale text is the same title prefix joined to the camera alert string
                // resource.
                permission(new String[]{Manifest.permission.CAMERA},"更换头像"+ StringUtils.getValueById(currActivity,R.string.permission_camera_alert));
                dialog.dismiss();
            }

            @Override
            public void photoClick() {
                // Both storage permissions are requested, but permissionSuccess opens the gallery
                // only when it receives the WRITE_EXTERNAL_STORAGE name.
                permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},"更换头像"+StringUtils.getValueById(currActivity,R.string.permission_photo_alert));
                dialog.dismiss();
            }
        });
    }

    /**
     * Dispatches on the granted permission's name. Any name other than CAMERA or
     * WRITE_EXTERNAL_STORAGE does nothing. Both branches report back to onActivityResult under
     * request code CHOOSE_REQUEST.
     */
    @Override
    protected void permissionSuccess(String permissionName) {
        if (Manifest.permission.CAMERA.equals(permissionName)) {
            // The camera path ends in forResultActivity and the gallery path in forResult, but
            // both use CHOOSE_REQUEST so one branch of onActivityResult handles either.
            PictureSelector.create(this)
                    .openCamera(SelectMimeType.ofImage())
                    .setCropEngine(new CropFileEngine() {
                        @Override
                        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                            // UCrop takes the selector's source and destination URIs, so the
                            // cropped output lands where PictureSelector expects it and is later
                            // read back as the cut path.
                            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                            uCrop.setImageEngine(new UCropImageEngine() {
                                @Override
                                public void loadImage(Context context, String url, ImageView imageView) {
                                    Glide.with(context).load(url).into(imageView);
                                }

                                @Override
                                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {

                                }
                            });
                            UCrop.Options options = new UCrop.Options();
                            // A 1:1 ratio forces a square avatar crop.
                            options.withAspectRatio(1, 1);
                            uCrop.withOptions(options);
                            // Starting through the selector's fragment with its requestCode lets
                            // the selector receive the crop result instead of this activity.
                            uCrop.start(fragment.getActivity(), fragment, requestCode);
                        }
                    })
                    .forResultActivity(PictureConfig.CHOOSE_REQUEST);
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionName)) {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setMaxSelectNum(1)
                    .isDisplayCamera(false)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setCropEngine(new CropFileEngine() {
                        @Override
                        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                            uCrop.setImageEngine(new UCropImageEngine() {
                                @Override
                                public void loadImage(Context context, String url, ImageView imageView) {
                                    Glide.with(context).load(url).into(imageView);
                                }

                                @Override
                                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {

                                }
                            });
                            UCrop.Options options = new UCrop.Options();
                            options.withAspectRatio(1, 1);
                            uCrop.withOptions(options);
                            uCrop.start(fragment.getActivity(), fragment, requestCode);
                        }
                    })
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CHOOSE_REQUEST comes from either the camera or the gallery branch above. An empty
        // or missing selection, as on cancel, is reported as a storage failure and returns without
        // calling super.
        if (requestCode == PictureConfig.CHOOSE_REQUEST){
            List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
            if(result!=null&&!result.isEmpty()){
                // getCutPath is the cropped file; both branches install a crop engine, so the path
                // points at the cropped square image.
                uploadIcon(result.get(0).getCutPath());
            }else {
                storagePermissionFail();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void uploadIcon(String filePath){
        File file = new File(filePath) ;
        // The whole file is sent as the multipart part named "icon", under the file's own name,
        // together with the user id from LoginUtil.
        RequestBody requestImgFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part files = MultipartBody.Part.createFormData("icon", file.getName(), requestImgFile);
        Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).uploadIcon(files,LoginUtil.getCidForLong(this));
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> r) {
                HttpUtil.Result result = HttpUtil.getResult(r.body());
                if(result.success){
                    // The stored consumer is re-read here instead of using the unused field, then
                    // its icon is set to the URL returned in result.data and saved. Saving it
                    // means a reopened screen shows the new icon.
                    ConsumerVo consumer = LoginUtil.getLoginConsumer(currActivity) ;
                    consumer.setIcon(result.data);
                    LoginUtil.updateLoginInfo(currActivity,consumer);
                    // The header view is refreshed from the server's URL rather than the local
                    // crop file.
                    ImageShowUtil.show(currActivity,headicon,result.data);
                    toast(R.string.headicon_reset_success) ;
                } else {
                    // A non-success result and a network failure give the same error toast.
                    toast(R.string.headicon_reset_error) ;
                }
            }
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                toast(R.string.headicon_reset_error) ;
            }
        });
    }

    @Event(R.id.usersetting_submit)
    private void update(View view){
        // Only this check trims. A blank or all-space nickname stops here, but the text sent and
        // stored below keeps any surrounding spaces.
        if(StringUtils.isEmpty(nickname.getText().toString().trim())){
            toast(R.string.usercenter_nickname_empty);
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("id",LoginUtil.getCidForLong(this));
        map.put("nickname",nickname.getText().toString());
        HttpUtil.submit(this, HttpUtil.get(ConsumerHttp.class).update(map), new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    toast(R.string.update_success);
                   // The stored nickname is read from the field when the response arrives, and it
                   // is changed only on success, so a failed update leaves the local copy
                   // untouched.
                   ConsumerVo consumer = LoginUtil.getLoginConsumer(currActivity) ;
                   consumer.setNickname(nickname.getText().toString());
                   LoginUtil.updateLoginInfo(currActivity,consumer);
                }else{
                    toast(R.string.update_error);
                }
            }

            @Override
            public void error(Throwable e) {
                toast(R.string.update_error);
            }
        });
    }

    @Event(R.id.back)
    private void back(View view){
        finish();
    }
}
