/*
 * Serves as the base for the app's activities. onCreate injects xUtils views, registers the
 * instance in the static map keyed by class, creates a permission helper and tints the status bar.
 * Subclasses get navigation helpers, toasts, one progress dialog kept in a field, and storage
 * permission requests that end in permissionSuccess or permissionFail. They also get keyboard and
 * window helpers and a payment status poll that notifies EventUtil listeners. exit() finishes
 * every activity registered in the map. onDestroy removes an entry only while it still points at
 * the instance being destroyed.
 */
package com.seltanor.happysignature.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.bean.OrdersVo;
import com.seltanor.happysignature.enums.OrdersType;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.OrdersHttp;
import com.seltanor.happysignature.myview.AlertDialog;
import com.seltanor.happysignature.myview.MyProgressDialog;
import com.seltanor.happysignature.utils.DeviceUtil;
import com.seltanor.happysignature.utils.DialogUtil;
import com.seltanor.happysignature.utils.ErrorUtil;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.FileUtils;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.MyStringUtil;
import com.seltanor.happysignature.utils.PermissionUtil;
import com.seltanor.happysignature.utils.SpUtil;
import com.seltanor.happysignature.utils.StatusBarUtil;
import com.seltanor.happysignature.utils.VersionUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {

    protected final static int PAGE_SIZE = 20;

    protected static boolean IS_RUN = false;
    /**
     * Keyed by concrete class, so a newer instance of the same class replaces the older one. An
     * activity leaves it when destroyed. exit() finishes only the activities held here.
     */
    public static Map<Class<?>, Activity> map = new HashMap<Class<?>, Activity>();
	/**
	 * Set to this in onCreate. toast, error, copy, showDialogs(int) and queryOrderStatus all act
	 * through it.
	 */
	protected Activity currActivity;
    private PermissionUtil permissionUtil;
    /**
     * The one progress dialog per activity: createDialog and showDialogs overwrite it, and
     * closeDialog dismisses whatever is stored here.
     */
    public MyProgressDialog dialog;
    public static final int EMOJI_MESSAGE = 1;
    public static final int EMOJI_VIEW = 2;
    /**
     * Counts payment query retries. It is only incremented and never reset in this class, so the
     * retry limit applies across all queries made by one activity instance.
     */
    public int count = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils injection runs before the activity is registered, so subclasses calling
        // super.onCreate first can use their injected views right after it returns.
        x.view().inject(this);
        BaseActivity.map.put(getClass(), this);
        currActivity = this;
        permissionUtil = new PermissionUtil(this);
        StatusBarUtil.setStatusBarColor(currActivity, R.color.status_bg_color);
    }

    public static void exit() {
        if (map != null) {
            // finish() only schedules destruction, so no onDestroy runs during this loop and the
            // map is not changed while it is iterated. Clearing afterwards means the later
            // onDestroy calls find nothing left to remove.
            Iterator<Map.Entry<Class<?>, Activity>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<Class<?>, Activity> entry = iterator.next();
                Activity activity = entry.getValue();
                activity.finish();
            }
            map.clear();
        }
    }

    /**
     * 判断服务是否在运行
     * @param serviceClassName 服务的类路径名
     */
    public static boolean isServiceWorked(Context context, String serviceClassName) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to Integer.MAX_VALUE entries, meaning all services reported, and matches the
        // full class name exactly. It returns false when none match, including on an empty list.
        // Since Android 8.0 this list holds only the caller's own services.
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                    .equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check matters when a newer instance of the same class has replaced this one
        // in the map. Without it, destroying the older instance would drop the newer one's entry,
        // and exit() would miss it.
        if (BaseActivity.map.get(getClass()) == this) {
            BaseActivity.map.remove(getClass());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void forward(Class<?> cls) {
        Intent theIntent = new Intent(this, cls);
        startActivity(theIntent);
    }

    protected void forwardForResult(Class<?> cls, int requestCode) {
        Intent theIntent = new Intent(this, cls);
        startActivityForResult(theIntent, requestCode);
    }

    protected void forwardForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent theIntent = new Intent(this, cls).putExtras(bundle);
        startActivityForResult(theIntent, requestCode);
    }

    protected void forward(Class<?> cls, Bundle bundle) {
        Intent theIntent = new Intent();
        theIntent.putExtras(bundle);
        theIntent.setClass(this, cls);
        startActivity(theIntent);
    }

    /**
     * Unlike forward(cls, bundle), this nests the whole bundle as one extra under key rather than
     * merging its entries. The receiver therefore reads it back with getBundleExtra(key).
     */
    protected void forward(Class<?> cls, String key, Bundle bundle) {
        Intent theIntent = new Intent();
        theIntent.putExtra(key, bundle);
        theIntent.setClass(this, cls);
        startActivity(theIntent);
    }

    /**
     * Starts the target first and then finishes this activity, so this screen does not stay on the
     * back stack.
     */
    protected void forwardFinish(Class<?> cls) {
        Intent theIntent = new Intent(this, cls);
        startActivity(theIntent);
        finish();
    }

    protected void forwardFinish(Class<?> cls, Bundle bundle) {
        Intent theIntent = new Intent();
        theIntent.putExtras(bundle);
        theIntent.setClass(this, cls);
        startActivity(theIntent);
        finish();
    }

    /**
     * Sets the result before finishing so the caller's onActivityResult receives resultCode and
     * data.
     */
    protected void result(Intent data, int resultCode) {
        setResult(resultCode, data);
        finish();
    }

    public void error(Throwable ex) {
        ErrorUtil.error(currActivity, ex);
    }

    public void toast(String text) {
        AlertDialog.toast(currActivity, text);
    }

    public void toast(int resid) {
        AlertDialog.toast(currActivity, resid);
    }

    public void createDialog(String message) {
        // Builds a dialog without showing it and replaces the field without dismissing any dialog
        // already there.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setMessage(message);
    }

    /**
     * Each call closes the dialog in the field, then builds a new one in its place. The dialog is
     * shown only when its context unwraps to an activity that is not finishing, because showing a
     * window on a finishing activity fails.
     */
    public void showDialogs(String message) {
        closeDialog();
        dialog = MyProgressDialog.createDialog(this);
        dialog.setMessage(message);
        // scanForActivity returns null when the context chain holds no activity, and instanceof is
        // false for null. Together these skip show() in that case instead of dereferencing null.
        if(scanForActivity(dialog.getContext())instanceof Activity && !scanForActivity(dialog.getContext()).isFinishing()) {
            dialog.show();
        }
    }

    public void showDialogs(int resid){
        showDialogs(MyStringUtil.getValueById(currActivity,resid));
    }

    public void createDialog() {
        dialog = MyProgressDialog.createDialog(this);
    }

    public void closeDialog() {
        // Does nothing when no dialog was ever created or the stored one is hidden. The reference
        // is kept, so a later showDialogs closes it again harmlessly.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * hideStatusBar:(隐藏状态栏). <br/>
     *
     */
    protected void hideStatusBar() {
        // Does nothing below KitKat. From Lollipop on, the bar is made transparent and layout
        // flags let content draw beneath it. On KitKat itself, the translucent-status flag is used
        // instead.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            return;
        } else {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //布局延伸到状态栏下方
                int visibility = window.getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.getDecorView().setSystemUiVisibility(visibility);
                window.setStatusBarColor(Color.TRANSPARENT);
            }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * fullWindow:(全屏).
     */
    protected void fullWindow(){
        // requestWindowFeature must run before any content view is set, or Android throws. Calls
        // therefore have to come before the layout is applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void permission(String errorMsg) {
        // Requests both storage permissions with request code 1. success and other both create the
        // app directories through FileUtils.initDirs and then report WRITE_EXTERNAL_STORAGE to
        // permissionSuccess. fail shows the settings dialog.
        permissionUtil.requestPermission(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 1, new PermissionUtil.ResultEvent() {
            @Override
            public void success(int code) {
                FileUtils.initDirs(currActivity);
                permissionSuccess(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            @Override
            public void fail(int code) {
                permissionFail();
            }

            @Override
            public void other() {
                FileUtils.initDirs(currActivity);
                permissionSuccess(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }, errorMsg);
    }

    /**
     * Empty by default; subclasses override it to continue once a permission request succeeds.
     */
    protected void permissionSuccess(String permission) {

    }

    public void permission(String[] permissions, String errorMsg) {
        // success forwards only when the code equals 1, the request code passed here. permissions
        // must not be empty, because permissions[0] is the one reported.
        permissionUtil.requestPermission(permissions, 1, new PermissionUtil.ResultEvent() {
            @Override
            public void success(int code) {
                if (1 == code) {
                    permissionSuccess(permissions[0]);
                }
            }

            @Override
            public void fail(int code) {
                permissionFail();
            }

            @Override
            public void other() {
                permissionSuccess(permissions[0]);
            }
        }, errorMsg);
    }

    public void permission(String[] permissions, int errorMsgId) {
        permissionUtil.requestPermission(permissions, 1, new PermissionUtil.ResultEvent() {
            @Override
            public void success(int code) {
                if (1 == code) {
                    permissionSuccess(permissions[0]);
                }
            }

            @Override
            public void fail(int code) {
                permissionFail();
            }

            @Override
            public void other() {
                permissionSuccess(permissions[0]);
            }
        }, errorMsgId);
    }

    protected void permissionFail() {
        // On confirm, Lollipop and later open this app's detail settings through a "package:" URI.
        // Older versions fall back to the general application settings list by replacing the
        // action.
        DialogUtil.show(this, R.string.permission_error_alert, R.string.success, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到应用详情设置页
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
                }
                startActivity(intent);
            }
        }, R.string.cancel);
    }

    protected void storagePermissionFail() {
        // Re-requests storage access only on Android 9 (P) or lower and only when permissionUtil
        // reports either permission missing. The request uses the storage-specific error message.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && permissionUtil.lacksPermission(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        })) {
            permission(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, R.string.permission_store_error_alert);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result is handed to permissionUtil, which delivers it to the
        // ResultEvent registered by the permission() methods above.
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Walks the getBaseContext chain of ContextWrapper layers until it reaches an Activity. For
     * example, a theme wrapper around this activity resolves to the activity. The result is null
     * if the chain ends without one.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity)context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)context).getBaseContext());
        return null;
    }

    /**
     * hideKeyboard:(隐藏键盘). <br/>
     */
    protected void hideKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard hides no matter which view holds
        // focus.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                0);
    }

    /**
     * showKeyboard:(显示键盘). <br/>
     * 	-v 需要获取焦点的输入框
     */
    protected void showKeyboard(View v){
        // Focus is requested first because showSoftInput acts on the view that currently has
        // focus.
        v.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(v, 0);
    }

    protected String getDeviceInfo() {
        // Gathers build, IP and app version fields into a map and returns it as a JSON string. The
        // keys are sent exactly as written, including "fubgerprint".
        Map<String, String> map = new HashMap<>();
        map.put("deviceSerial", Build.SERIAL);
        map.put("fubgerprint", Build.FINGERPRINT);
        map.put("deviceIP", DeviceUtil.getIPAddress(this));
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("deviceBoard", Build.BOARD);
        map.put("deviceName", Build.DEVICE);
        map.put("version", VersionUtil.getVersionName(this));
        return JSONObject.toJSONString(map);
    }

    public void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) currActivity.getSystemService(CLIPBOARD_SERVICE);
        // The clip label is null, and the copied text replaces the current primary clip.
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
        toast(R.string.alert_copy_success);
    }

    //订单结果查询
    public void queryOrderStatus() {
        Map<String, Object> map = new HashMap<>();
        map.put("code", SpUtil.getInstance(this).read("key_orders_code"));
        map.put("userId", LoginUtil.getCidForString(this));
        HttpUtil.submit(this, HttpUtil.get(OrdersHttp.class).getPayState(map), new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                closeDialog();
                if (result.success) {
                    // result.data is parsed as an OrdersVo. The pay screen close event fires
                    // first, then a type-specific event for sign or sign-design orders, then the
                    // general payResultEvent. Each listener is skipped when null.
                    OrdersVo obj = JSON.parseObject(result.data).toJavaObject(OrdersVo.class);
                    if (EventUtil.getInstance().closePayActivityEvent != null) {
                        EventUtil.getInstance().closePayActivityEvent.result(true);
                    }
                    if (OrdersType.ORDERS_TYPE_SIGN.code.equals(obj.getType())) {
                        if (EventUtil.getInstance().signPayResultEvent != null) {
                            EventUtil.getInstance().signPayResultEvent.result(true, obj);
                        }
                    }
                    if (OrdersType.ORDERS_TYPE_SIGN_DESIGN.code.equals(obj.getType())) {
                        if (EventUtil.getInstance().signDesignPayResultEvent != null) {
                            EventUtil.getInstance().signDesignPayResultEvent.result(true, obj);
                        }
                    }
                    if (EventUtil.getInstance().payResultEvent != null) {
                        EventUtil.getInstance().payResultEvent.result(true, obj);
                    }
                    currActivity.finish();
                } else {
                    if (count < 5) {
                        //未支付成功时每秒重新查询，最多重试5次
                        count++;
                        // The retry waits one second on a new thread, then calls queryOrderStatus
                        // again from that thread. Each retry makes a fresh request rather than
                        // reusing the previous one.
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    queryOrderStatus();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        closeDialog();
                        if (EventUtil.getInstance().payResultEvent != null) {
                            EventUtil.getInstance().payResultEvent.result(false, null);
                        }
                        // On final failure, the server's data text is shown as the toast message.
                        toast(result.data);
                        currActivity.finish();
                    }
                }
            }

            @Override
            public void error(Throwable ex) {
                // A network error skips the retries: it closes the dialog, tells the user to check
                // the order in their order list, and finishes the activity.
                closeDialog();
                toast("订单结果查询失败，请到我的订单中查看支付情况！");
                currActivity.finish();
            }
        });
    }

}
