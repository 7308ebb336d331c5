/*
 * Verifies a phone number by SMS and then binds it to the logged-in account on the server. Typing
 * exactly 11 characters enables the code button. Pressing it asks SMSSDK for a code and starts a
 * 60-second countdown thread, which posts each tick to a main-thread handler. Submitting only
 * sends the typed code to SMSSDK; bindPhone posts id, phone and code to the server once smsHandler
 * reports the code verified. The countdown state, time and isRun, is shared by the button handler,
 * the thread, the main-thread handler, the SMS callback and onDestroy.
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

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.ConsumerVo;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.ResponseState;
import com.seltanor.happysignature.utils.ErrorUtil;
import com.seltanor.happysignature.utils.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Binds a phone number to the logged-in account after SMS verification. The cached login
 * consumer gets the new number, and UserAccountActivity reloads the account in onRestart.
 */
@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {

	@ViewInject(R.id.bindphone_phone)
	private EditText bindphone_phone;
	@ViewInject(R.id.bindphone_checkcode)
	private EditText bindphone_checkcode;
	@ViewInject(R.id.bindphone_checkcode_btn)
	private Button bindphone_checkcode_btn;

	/**
	 * Seconds left on the countdown. It is volatile because the countdown thread decrements it
	 * while the main-thread handler resets it to 60.
	 */
	private volatile int time = 60;

	/**
	 * Cleared to end the countdown early, either when the code request fails or in onDestroy.
	 */
	private volatile boolean isRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init(){
		bindphone_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length is checked: 11 enables the button, while 10 or 12 leaves it gray
				// and disabled.
				if(s.length()==11){
					bindphone_checkcode_btn.setBackgroundResource(R.drawable.view_button_common_bg);
					bindphone_checkcode_btn.setTextColor(getResources().getColor(R.color.white));
					bindphone_checkcode_btn.setEnabled(true);
				}else{
					bindphone_checkcode_btn.setBackgroundResource(R.drawable.view_button_gray_bg);
					bindphone_checkcode_btn.setTextColor(getResources().getColor(R.color.text_color_3));
					bindphone_checkcode_btn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Paired with the unregister in onDestroy.
		SMSSDK.registerEventHandler(smsHandler);
	}

	/**
	 * Uses the same 11-character rule as the button; on failure it toasts and puts focus back on
	 * the phone field.
	 */
	private boolean checkPhone(){
		if(bindphone_phone.getText().toString().length()==11){
			return true;
		}
		toast(R.string.consumer_phone_error);
		bindphone_phone.requestFocus();
		return false;
	}

	@Event(R.id.bindphone_checkcode_btn)
	private void getCheckcode(View view){
		if(checkPhone()){
			SMSSDK.getVerificationCode("908353", "86", bindphone_phone.getText().toString());
			// isRun is set to true again because an earlier failed request or stop may have
			// cleared it, and the thread's loop runs only while it is true.
			isRun = true;
			bindphone_checkcode_btn.setText(getString(R.string.bindphone_countdown, time));
			new Thread(startTimeThread).start();
			// The button stays disabled until the handler receives arg1 0, which enables it again.
			bindphone_checkcode_btn.setEnabled(false);
		}
	}

	@Event(R.id.bindphone_submit)
	private void submit(View view){
		if(checkPhone()){
			if(StringUtils.isEmpty(bindphone_checkcode.getText().toString())){
				toast(R.string.consumer_checkcode_empty);
				bindphone_checkcode.requestFocus();
			}else{
				// This only checks the code with SMSSDK; the server call comes later, from
				// smsHandler, when the result is RESULT_COMPLETE.
				SMSSDK.submitVerificationCode("86", bindphone_phone.getText().toString(), bindphone_checkcode.getText().toString());
			}
		}
	}

	private void bindPhone(){
		String phone = bindphone_phone.getText().toString();
		Map<String, Object> params = new HashMap<>();
		// The account id is sent as the cached login id in string form.
		params.put("id", LoginUtil.getCidForString(this));
		params.put("phone", phone);
		params.put("checkcode", bindphone_checkcode.getText().toString());
		showDialogs(R.string.bindphone_wait);
		HttpUtil.submit(this, HttpUtil.get(ConsumerHttp.class).bindPhone(params), new HttpUtil.HttpCallBack() {

			@Override
			public void success(HttpUtil.Result result) {
				closeDialog();
				// On success the cached login consumer is given the new phone, so screens that
				// read LoginUtil see the number.
				if(result.success){
					ConsumerVo consumer = LoginUtil.getLoginConsumer(currActivity);
					consumer.setPhone(phone);
					LoginUtil.updateLoginInfo(currActivity, consumer);
					toast(R.string.bindphone_success);
					finish();
				}else if(ResponseState.RESULT_ENOUGH_ERROR.code.equals(result.code)){
					toast(R.string.bindphone_error_bound);
				}else{
					toast(R.string.bindphone_error);
				}
			}

			@Override
			public void error(Throwable t) {
				closeDialog();
				ErrorUtil.error(currActivity, t);
			}
		});
	}

	@Event(R.id.bindphone_back)
	private void back(View view){
		finish();
	}

	/**
	 * Each pass sleeps one second, decrements time and posts the new value, so starting from 60
	 * the handler receives 59 down to 0, and the 0 restores the button. If isRun is cleared, the
	 * loop ends early and one final 0 is posted so the button is restored.
	 */
	Runnable startTimeThread = new Runnable() {

		@Override
		public void run() {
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
	 * Bound to the main looper because it changes the button in response to the thread's messages.
	 * arg1 0 means the countdown is over: the text resets, the button is enabled and time goes
	 * back to 60 for the next request.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if(msg.arg1==0){
				bindphone_checkcode_btn.setText(R.string.consumer_regetcheckcode_title);
				bindphone_checkcode_btn.setEnabled(true);
				time = 60;
			}else{
				bindphone_checkcode_btn.setText(getString(R.string.bindphone_countdown, msg.arg1));
			}
		}
	};

	EventHandler smsHandler = new EventHandler(){

		@Override
		public void afterEvent(final int event, final int result, final Object data) {
			// SMSSDK may call back on its own thread; the result is handled on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						if (result == SMSSDK.RESULT_COMPLETE) {
							toast(R.string.consumer_getcheckcode_success);
						}else{
							((Throwable) data).printStackTrace();
							toast(R.string.consumer_getcheckcode_error);
							// Stops the countdown; after its current sleep the thread posts 0,
							// which enables the button again.
							isRun = false;
						}
					}else if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
						if (result == SMSSDK.RESULT_COMPLETE) {
							bindPhone();
						}else{
							((Throwable) data).printStackTrace();
							toast(R.string.consumer_checkcode_error);
						}
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The thread sees this at its next check and stops posting ticks.
		isRun = false;
		SMSSDK.unregisterEventHandler(smsHandler);
	}
}
