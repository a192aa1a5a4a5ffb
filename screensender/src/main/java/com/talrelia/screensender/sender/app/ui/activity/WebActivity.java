/*
 * Shows the web page whose address arrives in the url extra, inside a WebView built in code and
 * added to a layout container. The WebView client shows a progress bar while a page loads and puts
 * the page title in the toolbar when it finishes. The chrome client turns JavaScript alert,
 * confirm and prompt into AlertDialogs. The back key walks the WebView history before leaving, and
 * the toolbar home button closes the screen. JavaScript is switched on in onResume and off in
 * onStop, and onDestroy empties, detaches and destroys the WebView.
 */
package com.talrelia.screensender.sender.app.ui.activity;

import castkit.core.impl.ui.view.window.ScreenAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.talrelia.screensender.R;
import com.talrelia.screensender.sender.app.AppBaseActivity;

/**
 * 显示HTML
 **/

public class WebActivity extends AppBaseActivity {

    private static final String TAG = "WebActivity";
    private WebView webView;
    private WebSettings webSettings;
    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout webContainer;

    /**
     * 记录页面传给客户端的值
     */
    @JavascriptInterface
    public void getClient(String uid) {
        Log.i(TAG, "html调用客户端:" + uid);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenAdapter.apply(this);
        setContentView(R.layout.bq_ss_web);

        Toolbar toolbar = findViewById(R.id.tb_scan_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //当前的url
        String url = getIntent().getStringExtra("url");

        Log.d(TAG, "onCreate() url = [" + url + "]");

        titleView = findViewById(R.id.title);
        webContainer = findViewById(R.id.weblayout);
        progressBar = findViewById(R.id.progressbar);

        //创建WebView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The WebView holds the application context rather than the activity. That is why the
        // JavaScript dialogs below are built on WebActivity.this, since a dialog needs an activity
        // window.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(params);
        //将webview加入到容器
        webContainer.addView(webView);
        webView.loadUrl(url);

        //设置自定义的WebChromeClient
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(webViewClient);

        // With MIXED_CONTENT_NEVER_ALLOW a secure page cannot load plain-http resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        configureWebSettings();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //删除历史记录，并销毁资源，并将View从容器中移除
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webContainer.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }


    /**
     * 返回键交互：有上一个页面时返回上一个页面
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        //如果有上一个页面
        Log.i(TAG, "是否有上一个页面:" + webView.canGoBack());
        // Only Back with history is consumed; Back on the first page, or any other key, goes to
        // the default handling.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            //返回上一个页面
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 设置缓存等信息
     */
    private void configureWebSettings() {

        // Kept in a field because onResume and onStop toggle JavaScript on it; onCreate sets it
        // before the first onResume.
        webSettings = webView.getSettings();
        //宽度适应
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //是否可用缩放（如double click）
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件
        webSettings.setBuiltInZoomControls(true);
        //是否显示缩放控件
        webSettings.setDisplayZoomControls(false);
        //禁止访问文件数据
        webSettings.setAllowFileAccess(false);
        //允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        // 设置编码utf-8
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onStop, this leaves JavaScript enabled only between onResume and onStop.
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public void onStop() {
        webSettings.setJavaScriptEnabled(false);
        super.onStop();
    }

    /**
     * 加载网络链接
     */
    public static void launch(Context mContext, String url) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        // NEW_TASK lets callers start this screen from a non-activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // The toolbar title comes from the finished page; onReceivedTitle below only logs the
            // title.
            titleView.setText(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading:" + url);
            // Exact string match, trailing slash included: that URL is swallowed and nothing
            // loads, while every other URL gets default handling.
            if (url.equals("http://www.google.com/")) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }

        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true tells the WebView this activity handles the page's alert. The dialog
            // can't be dismissed without its button, so the result is always answered.
            new AlertDialog.Builder(WebActivity.this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("OK", (dialog, which) -> result.confirm())
                    .setCancelable(false)
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK maps to confirm and Cancel to cancel, so the script's confirm() returns true or
            // false.
            new AlertDialog.Builder(WebActivity.this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("OK", (dialog, which) -> result.confirm())
                    .setNegativeButton("Cancel", (dialog, which) -> result.cancel())
                    .setCancelable(false)
                    .show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            // Pre-filled with the page's default value; OK hands the edited text back to the
            // script, and Cancel cancels the prompt.
            final EditText editText = new EditText(WebActivity.this);
            editText.setText(defaultValue);

            new AlertDialog.Builder(WebActivity.this)
                    .setTitle(message)
                    .setView(editText)
                    .setPositiveButton("OK", (dialog, which) -> result.confirm(editText.getText().toString()))
                    .setNegativeButton("Cancel", (dialog, which) -> result.cancel())
                    .setCancelable(false)
                    .show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The WebView reports progress from 0 to 100.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i(TAG, "网页标题:" + title);
        }


    };
}
