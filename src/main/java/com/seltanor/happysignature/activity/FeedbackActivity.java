/*
 * Shows a feedback conversation kept in a local FeedbackDAO store and lets the user send new
 * messages. onCreate runs init, which creates the DAO and enables the submit button only while the
 * input has text. initData then fetches records from the server when a network is available, saves
 * them locally and calls initView. initView rebuilds the list from the DAO, placing a fixed
 * welcome entry first, and binds the adapter. submitClick posts the typed content, stores the
 * returned record and appends it to the same list and adapter that initView created.
 */
package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.adapter.FeedbackAdapter;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.FeedbackVo;
import com.seltanor.happysignature.dao.FeedbackDAO;
import com.seltanor.happysignature.http.FeedbackHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.utils.LogUtil;
import com.seltanor.happysignature.utils.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.feedback_listView)
    private ListView listView;
    /**
     * Created in initView and shared with submitClick, which notifies it after appending a record.
     */
    private FeedbackAdapter adapter;

    @ViewInject(R.id.feedback_input_message)
    private EditText inputMessage;


    @ViewInject(R.id.feedback_input_submit)
    private Button submit;

    /**
     * Backing list for the adapter; index 0 holds the welcome entry.
     */
    private List<FeedbackVo> list;

    private FeedbackDAO fbDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initData();
    }


    public void init(){
        fbDAO = new FeedbackDAO();
        inputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables submit and a length of zero disables it, so the
                // button state always follows the input.
                if (s.length() > 0) {
                    submit.setBackgroundResource(R.drawable.view_button_common_bg);
                    submit.setEnabled(true);
                } else {
                    submit.setBackgroundResource(R.drawable.view_button_gray_bg);
                    submit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void initView(){
        LogUtil.w("initView");
        // Every call reloads the whole list from the DAO, so records saved in initData are
        // included.
        list = fbDAO.getList(FeedbackVo.class);
        // The welcome entry is added only to the in-memory list and is never passed to the DAO.
        FeedbackVo fb = new FeedbackVo();
        fb.setContent("您好，欢迎将意见和建议告诉我们！我们将尽快给您回复哟~~");
        // The DAO can return null, so an empty list is created for the welcome entry.
        if (list == null)
            list = new ArrayList<FeedbackVo>();
        list.add(0,fb);
        adapter = new FeedbackAdapter(list,this);
        listView.setAdapter(adapter);
        // Scrolls to the newest item; with only the welcome entry the count is 1 and the position
        // is 0.
        listView.setSelection(adapter.getCount() - 1);
    }

    public void initData(){
        if (HttpUtil.isNetworkConnected(this)) {
            // The highest stored id is sent together with the client id, and every record in the
            // response is saved below.
            long maxId = fbDAO.getMaxId();
            final Map<String,Object> param = new HashMap<String,Object>();
            param.put("cid", LoginUtil.getCidForLong(this));
            param.put("id",maxId);
            HttpUtil.submit(this, HttpUtil.get(FeedbackHttp.class).list(param),new HttpUtil.HttpCallBack(){

                @Override
                public void success(HttpUtil.Result result) {
                    // initView() runs whatever the answer, so the stored records show and a new
                    // message has a list to join.
                    if (result.success) {
                        LogUtil.w(result);
                        if (StringUtils.isNotEmpty(result.data)) {
                            // result.data holds a JSON array, parsed into one FeedbackVo per
                            // element.
                            List<FeedbackVo> list = JSONArray.parseArray(result.data, FeedbackVo.class);
                            for (FeedbackVo feedbackVo : list) {
                                fbDAO.save(feedbackVo);
                            }
                        }
                    }
                    initView();
                }

                @Override
                public void error(Throwable e) {
                    initView();
                }
            });
        }else {
            initView();
        }
    }

    @Event(R.id.feedback_input_submit)
    private void submitClick(View v) {
        // The watcher already keeps submit disabled for empty input, so this branch is a backstop
        // that shows a toast.
        if (StringUtils.isEmpty(inputMessage.getText())) {
            toast(R.string.feedback_input_empty);
        }else {
            // Each response path below closes this dialog, on success, on a failed result and on a
            // network failure.
            showDialogs("正在提交");
            FeedbackHttp http = HttpUtil.get(FeedbackHttp.class);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("cid",LoginUtil.getCidForLong(this));
            param.put("content",inputMessage.getText().toString());
            http.save(param).enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    HttpUtil.Result r = HttpUtil.getResult(response.body());
                    if (r.success){
                        // r.data is a single JSON object describing the saved message.
                        FeedbackVo feedbackVo = JSON.parseObject(r.data).toJavaObject(FeedbackVo.class);
                        fbDAO.save(feedbackVo);
                        // The record is appended to the adapter's own list, so
                        // notifyDataSetChanged shows it without reloading from the DAO.
                        list.add(feedbackVo);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(adapter.getCount() - 1);
                        // Clearing the text also fires the watcher, which disables the button; the
                        // next two lines set the same state directly.
                        inputMessage.setText("");
                        submit.setBackgroundResource(R.drawable.view_button_gray_bg);
                        submit.setEnabled(false);
                    }
                    // When the result is not successful, nothing is added and the typed text stays
                    // in the input.
                    closeDialog();
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    closeDialog();
                    error(t);
                }
            });
        }
    }


    @Event(R.id.back)
    private void back(View view) {
        finish();
    }
}
