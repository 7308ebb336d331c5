/*
 * Drives a password reset for a phone number: the server is first asked whether the number exists,
 * then SMSSDK sends a code, then SMSSDK verifies the entered code, and only after that are the
 * phone, new password and code posted to the server. While a code is pending, a background thread
 * counts down from 60 and posts each remaining value to handler, which relabels the code button on
 * the main thread. The time and isRun fields are shared between that thread, the main thread and
 * the SMS callback, so both are volatile. SMSSDK results arrive in smsHandler, which moves them
 * onto the main looper before touching views. smsHandler is registered in init and unregistered in
 * onDestroy, which also stops the countdown.
 */
package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.utils.ErrorUtil;
import com.seltanor.happysignature.utils.MyStringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity {
	
	@ViewInject(R.id.reset_password_input_layout)
	private LinearLayout reset_password_input_layout;
	@ViewInject(R.id.reset_password_phone)
	private EditText reset_password_phone;
	@ViewInject(R.id.reset_password_checkcode)
	private EditText reset_password_checkcode;
	@ViewInject(R.id.reset_password_checkcode_btn)
	private Button reset_password_checkcode_btn;
	@ViewInject(R.id.reset_password_password)
	private EditText reset_password_password;
	@ViewInject(R.id.reset_password_re_password)
	private EditText reset_password_re_password;
	@ViewInject(R.id.reset_password_button)
	private Button reset_password_button;
	
	/**
	 * Seconds left in the countdown. The countdown thread decrements it, and handler sets it back
	 * to 60 when a 0 arrives.
	 */
	private volatile int time = 60;
	
	/**
	 * Keeps the countdown loop running. It is cleared when the SMS request fails or the activity
	 * is destroyed, so the thread exits early and posts a final 0.
	 */
	private volatile boolean isRun = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	public void init(){
		// The TextWatcher is attached only after this setText, so a phone passed in through the
		// Intent enables the code button here by hand.
		if(getIntent().hasExtra("phone")){
			reset_password_phone.setText(MyStringUtil.getValue(getIntent().getStringExtra("phone")));
			reset_password_checkcode_btn.setBackgroundResource(R.drawable.view_button_common_bg);
			reset_password_checkcode_btn.setTextColor(getResources().getColor(R.color.white));
			reset_password_checkcode_btn.setEnabled(true);
		}
		
		reset_password_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is usable only at exactly 11 characters. For example, 10 or 12
				// characters leave it gray and disabled.
				if(s.length()==11){
					reset_password_checkcode_btn.setBackgroundResource(R.drawable.view_button_common_bg);
					reset_password_checkcode_btn.setTextColor(getResources().getColor(R.color.white));
					reset_password_checkcode_btn.setEnabled(true);
				}else{
					reset_password_checkcode_btn.setBackgroundResource(R.drawable.view_button_gray_bg);
					reset_password_checkcode_btn.setTextColor(getResources().getColor(R.color.text_color_3));
					reset_password_checkcode_btn.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Must be registered before any SMSSDK call, or the send and verify results never reach
		// smsHandler.
		SMSSDK.registerEventHandler(smsHandler);
	}
	
	@Event(value=R.id.reset_password_checkcode_btn)
	private void checkPhone(View view){
		// Repeats the 11-character rule because the button can also be enabled from the Intent
		// extra without passing the watcher.
		if(!StringUtils.isEmpty(reset_password_phone.getText().toString()) && reset_password_phone.getText().toString().length()==11){
			Map<String, Object> params = new HashMap<>();
			params.put("phone", reset_password_phone.getText().toString());
			HttpUtil.submit(this, HttpUtil.get(ConsumerHttp.class).phoneexist(params), new HttpUtil.HttpCallBack() {
				
				@Override
				public void success(HttpUtil.Result result) {
					// Here success means the server knows the phone. Only then is an SMS code
					// requested and the countdown started.
					if(result.success){
						SMSSDK.getVerificationCode("5620717", "86", reset_password_phone.getText().toString());
						// Resets the flag because an earlier failed request or destroy may have
						// cleared it.
						isRun = true;
						reset_password_checkcode_btn.setText(time+"秒");
						new Thread(startTimeThread).start();
						// Stays disabled until handler receives 0, either when the count runs out
						// or when the thread is stopped.
						reset_password_checkcode_btn.setEnabled(false);
					}else{
						toast(R.string.resetpassword_title_phone_none);
					}
				}
				
				@Override
				public void error(Throwable t) {
					ErrorUtil.error(currActivity, t);
				}
			});
			
		}else{
			toast(R.string.consumer_phone_error);
			reset_password_phone.requestFocus();
		}
	}
	
	@Event(value=R.id.reset_password_button)
	private void resetPassword(View view){
		if(!StringUtils.isEmpty(reset_password_phone.getText().toString()) && reset_password_phone.getText().toString().length()==11){
			// Fields are checked in order; the first that fails shows its message and takes focus,
			// and later checks are skipped.
			if(StringUtils.isEmpty(reset_password_checkcode.getText().toString())){
				toast(R.string.consumer_checkcode_empty);
				reset_password_checkcode.requestFocus();
			}else if(StringUtils.isEmpty(reset_password_password.getText().toString())){
				toast(R.string.consumer_password_empty);
				reset_password_password.requestFocus();
			}else if(!reset_password_password.getText().toString().equals(reset_password_re_password.getText().toString())){
				toast(R.string.resetpassword_password_error_alert);
				reset_password_password.requestFocus();
			}else{
				// Only checks the code with SMSSDK. The server reset runs later from smsHandler,
				// once EVENT_SUBMIT_VERIFICATION_CODE completes.
				SMSSDK.submitVerificationCode("86", reset_password_phone.getText().toString(), reset_password_checkcode.getText().toString());
			}
		}else{
			toast(R.string.consumer_phone_error);
			reset_password_phone.requestFocus();
		}
	}
	
	/**
	 * Reached only from smsHandler after the SMS code is verified. The wait dialog is closed in
	 * both the success and the error callbacks.
	 */
	private void resetPasswordSubmit(){
		createDialog("请稍候！");
		Map<String, Object> params = new HashMap<>();
		params.put("phone", reset_password_phone.getText().toString());
		params.put("password", reset_password_password.getText().toString());
		params.put("checkcode", reset_password_checkcode.getText().toString());
		HttpUtil.submit(this, HttpUtil.get(ConsumerHttp.class).reset(params), new HttpUtil.HttpCallBack() {
			
			@Override
			public void success(HttpUtil.Result result) {
				closeDialog();
				if(result.success){
					toast(R.string.resetpassword_reset_success_alert);
					finish();
				}else{
					toast(R.string.resetpassword_reset_error_alert);
				}
			}
			
			@Override
			public void error(Throwable t) {
				closeDialog();
			}
		});
	}
	
	@Event(value=R.id.reset_password_close_btn)
	private void close(View view){
		finish();
	}
	
	Runnable startTimeThread = new Runnable() {
		
		@Override
		public void run() {
			// Each pass sleeps a second, then posts the decremented value. Starting at 60 this
			// posts 59 down to 0, and the final 0 re-enables the button. If isRun is cleared, the
			// loop ends and one extra 0 is posted.
			while(time>0 && isRun){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.arg1 = --time;
				handler.sendMessage(msg);
			}
			if(!isRun){
				Message msg = handler.obtainMessage();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Built during activity construction with no looper argument, so it is bound to the main
	 * looper and may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A 0 means the countdown ended or was stopped. The button is restored and time goes
			// back to 60 for the next request.
			if(msg.arg1==0){
				reset_password_checkcode_btn.setText(R.string.consumer_regetcheckcode_title);
				reset_password_checkcode_btn.setEnabled(true);
				time = 60;
			}else{
				reset_password_checkcode_btn.setText(msg.arg1+"秒");
			}
		}
	};
	
	EventHandler smsHandler = new EventHandler(){
		
		@Override
		public void afterEvent(final int event, final int result, final Object data) {
			// The event, result and data are packed into a Message and posted to a new main-looper
			// Handler, so toasts, views and resetPasswordSubmit run on the main thread.
			Message msg = new Message();
	        msg.arg1 = event;
	        msg.arg2 = result;
	        msg.obj = data;
	        new Handler(Looper.getMainLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					int event = msg.arg1;
			        int result = msg.arg2;
			        Object data = msg.obj;
			        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
			        	if (result == SMSSDK.RESULT_COMPLETE) {
			        		toast(R.string.consumer_getcheckcode_success);
			        	}else{
			        		((Throwable) data).printStackTrace();
			        		toast(R.string.consumer_getcheckcode_error);
			        		// Ends the countdown loop, whose final 0 message re-enables the code
			        		// button.
			        		isRun = false;
			        	}
			        }else if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
			        	if (result == SMSSDK.RESULT_COMPLETE) {
			        		resetPasswordSubmit();
			        	}else{
			        		((Throwable) data).printStackTrace();
			        		toast(R.string.consumer_checkcode_error);
			        	}
			        }
					return false;
				}
			}).sendMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown thread sees this on its next loop check and stops.
		isRun = false;
		SMSSDK.unregisterEventHandler(smsHandler);
	}
}
