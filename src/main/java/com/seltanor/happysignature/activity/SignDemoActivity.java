/*
 * Lets the user type a name and downloads a font file generated for it from the server, then shows
 * the name in that font. The user can save a screenshot of that preview as a JPEG. Tapping play
 * asks for storage permission through BaseActivity, and permissionSuccess then starts createSign.
 * The downloaded body is written to a temporary .ttf on a worker thread and the file is handed to
 * handler. Handler applies the typeface on the main thread, deletes the file and sets isCreate,
 * which save checks before writing anything.
 */
package com.seltanor.happysignature.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aventrix.jnanoid.jnanoid.NanoIdUtils;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.SignExampleVo;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.SignExampleHttp;
import com.seltanor.happysignature.utils.DialogUtil;
import com.seltanor.happysignature.utils.FileUtils;
import com.seltanor.happysignature.utils.ImageUtil;
import com.seltanor.happysignature.utils.MyStringUtil;

import java.io.File;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_sign_demo)
public class SignDemoActivity extends BaseActivity {

	@ViewInject(R.id.sign_demo_name)
	private EditText sign_demo_name;
	@ViewInject(R.id.sign_demo_view)
	private TextView sign_demo_view;
	@ViewInject(R.id.sign_pay_save)
	private Button sign_pay_save;
	@ViewInject(R.id.signexample_pay_submit)
	private Button submit;

	/**
	 * Set only once a downloaded font has been applied to the preview. Until then, save only shows
	 * a message.
	 */
	private boolean isCreate;
	private SignExampleVo signExample;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {

	}


	public void initData(){

	}

	@Event(value=R.id.signdemo_pay_play)
	private void play(View view){
		// Sign creation itself runs only in permissionSuccess, after the permission is granted.
		permission("生成签名需要获取存储空间的访问权限，现在就授权吗？");
	}

	@Override
	protected void permissionSuccess(String permission) {
		createSign();
	}

	private void createSign(){
		if(StringUtils.isEmpty(sign_demo_name.getText())){
			toast("您还没有输入姓名");
			return;
		}
		showDialogs(R.string.create_sign_msg);
		// A random NanoId file name gives each download its own temporary file under the temp
		// folder of the system path.
		StringBuilder path = new StringBuilder().append(FileUtils.getSystemPath())
				.append("temp").append(File.separator)
				.append(NanoIdUtils.randomNanoId()).append(".ttf");
		Call<ResponseBody> call = HttpUtil.getServerDownloadCall(SignExampleHttp.class).getDemo(sign_demo_name.getText().toString());
		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// The dialog closes as soon as the response arrives, before the file is written,
				// so the preview updates a little later.
				closeDialog();
				if(response.isSuccessful()){
					try {
						// The body stream is written on a new thread, and the resulting File is
						// passed through handler so the view changes happen on the main thread.
						new Thread() {
							@Override
							public void run() {
								File file = FileUtils.writeToSDFile(path.toString(), response.body().byteStream());
								Message msg = handler.obtainMessage();
								msg.obj = file;
								handler.sendMessage(msg);
							}
						}.start();
					}catch (Exception e){

					}
				}else{
					toast(R.string.create_sign_error);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				closeDialog();
				toast(R.string.create_sign_error);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The file may be null or absent if the write failed; the preview is then left
			// unchanged.
			File file = (File) msg.obj;
			if (file!=null && file.exists()) {
				sign_demo_view.setText(sign_demo_name.getText().toString());
				try {
					Typeface mFace = Typeface.createFromFile(file);
					sign_demo_view.setTypeface(mFace);
					// The Typeface is already built from the file, so the temporary copy can be
					// deleted.
					file.delete();
					isCreate = true;
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	};

	@Event(value=R.id.sign_pay_save)
	private void save(View view){
		if(!isCreate){
			toast(R.string.signdemo_save_empty);
			return;
		}
		// The file name comes from the preview text. For example, "Ann" becomes Ann.jpg in a
		// pictures subfolder named after the app.
		StringBuilder path = new StringBuilder().append(FileUtils.SDPATH).append(Constants.PICTURES)
				.append(File.separator).append(MyStringUtil.getValueById(this, R.string.app_name))
				.append(File.separator).append(sign_demo_view.getText())
				.append(".jpg");
		// Captures the preview view itself, so the saved image shows the name in the downloaded
		// font.
		FileUtils.saveBitmap(ImageUtil.takeScreenShot(sign_demo_view), path.toString());
		DialogUtil.show(this, R.string.signdemo_save_alert, R.string.success, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Event(value=R.id.back)
	private void close(View view){
		finish();
	}
}
