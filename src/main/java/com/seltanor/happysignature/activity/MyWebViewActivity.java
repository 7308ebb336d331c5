package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the page of the "url" extra. It is opened from the privacy screen before the user has
 * agreed, so it uses no SDK.
 */
@ContentView(R.layout.activity_webview)
public class MyWebViewActivity extends BaseActivity {

    @ViewInject(R.id.webview_title)
    private TextView webview_title;
    @ViewInject(R.id.webview)
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Links open inside this WebView; the page title goes to the top bar.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                webview_title.setText(title);
            }
        });
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Event(R.id.webview_back)
    private void back(View view) {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }
}
