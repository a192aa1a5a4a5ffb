/*
 * Drives the enter-a-code casting screen: it shows this device's own cast code, takes the
 * receiver's six-character code, and sends a connect request through sendConnectRequest once
 * SinkManager knows a sink with that code. The cast button's enabled state is shared by the input
 * watcher, startCast and the broadcast receiver: a valid code from another device enables it,
 * startCast disables it, and a refusal or sink-online broadcast enables it again. The receiver is
 * registered in onResume and unregistered in onPause, so broadcasts only reach the views while the
 * fragment is resumed.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import app.device.SinkInfo;
import app.device.SinkManager;
import app.cast.sender.ui.common.util.Analytics;
import app.cast.sender.ui.common.util.EventReporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.settings.Setting;
import com.talrelia.screensender.sender.app.BQSSMainActivity;

import java.util.Objects;

/**
 *  {@link BQSSMainActivity} 中的输码连接界面
 */
public class CodeFragment extends AppFragment {

    private static final String TAG = "CodeFragment"; // 输码连接

    public static final int CODE_LENGTH = 6; // 用户输入码长度

    private Button castButton; // 发起连接
    private TextView myCodeView; // 本机code
    private EditText codeInput;  // 接收屏幕连接码
    private TextView offlineView; // 投屏失败-对方离线

    /**
     * 接收本地广播的事件
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() " + " intent = [" + intent + "]");
            // requireNonNull throws if a broadcast has no action; subscribed actions without a
            // case below fall through the switch with no effect.
            switch (Objects.requireNonNull(intent.getAction())) {
                case "rtc.sink_offline":  // 接收端离线
                    offlineView.setVisibility(View.VISIBLE);
                    break;

                case "cast.code.changed":  // 本机code变化
                    showMyCode();
                    break;

                case "rtc.cast_refused":  //屏幕接收器拒绝接收屏幕
                    castButton.setEnabled(true);
                    break;

                case "rtc.sink_online":  // 接收端在线
                    // If the button is already enabled the online event is only passed to
                    // EventReporter; if it is disabled, for example after startCast, it is enabled
                    // instead and nothing is reported.
                    if (castButton.isEnabled()) {
                        EventReporter.report(4, CodeFragment.this.context);
                    } else {
                        castButton.setEnabled(true); // 按钮可以点击发起连接屏幕投屏
                    }
                    break;
            }
        }
    };

    /**
     * 注册本地广播
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("rtc.cast_start");
        intentFilter.addAction("rtc.request");

        intentFilter.addAction("rtc.cast_refused"); // 屏幕接收器拒绝接收屏幕
        intentFilter.addAction("cast.code.changed"); // 本机code变化
        intentFilter.addAction("rtc.sink_online"); // 接收端在线

        intentFilter.addAction("local.cast.started"); // 投屏 已开始
        intentFilter.addAction("local.cast.stopped"); // 投屏 已结束
        intentFilter.addAction("rtc.sink_offline");  // 接收端离线

        // Only broadcasts sent through LocalBroadcastManager in this process reach the receiver,
        // and onPause must unregister this same receiver instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * 本机code, 每三位加一个空格显示
     */
    private void showMyCode() {
        String castCode = Setting.get().getCastCode();
        // The pattern matches any three characters not at the end of the string and appends a
        // space after them, so "123456" becomes "123 456" and "1234567" becomes "123 456 7"; the
        // lookahead keeps a space from being added after the last group.
        castCode = castCode.replaceAll("...(?!$)", "$0 ");
        myCodeView.setText(getString(R.string.bq_ss_my_code, castCode));
    }

    /**
     * 开始投屏
     * 通过输入码查找接收端并发送投屏请求
     */
    public void startCast() {
        String code = codeInput.getText().toString();
        Analytics.track(getActivity());
        SinkInfo sink = SinkManager.getInstance().findByCode(code); // 判断codeInput 对应屏幕接收端
        if (sink != null) {
            sendConnectRequest(sink);
            // The button stays disabled until the receiver sees a refusal or sink-online
            // broadcast, so repeated taps do not send more requests.
            castButton.setEnabled(false);
        } else {
            // An unknown code only reports event 11; the button and the input are left unchanged.
            EventReporter.report(11, context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()   ");
        View layout = inflater.inflate(R.layout.bq_ss_app_code_cast_fragment, container, false);
        //安全校验接口，这里通过传入APPID和包名做为参数来校验，不要修改
        int res =SafetyConfirmation.check(BQSSMainActivity.appId,getContext().getPackageName());
        // Any native check result other than 1 swaps in the main activity layout, and
        // onViewCreated then looks up its views in whichever layout was returned.
        if(res!= 1){
            layout = inflater.inflate(R.layout.bq_ss_app_activity_main, container, false);
        }
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated() called " );

        offlineView = view.findViewById(R.id.tv_offline); // 投屏失败-对方离线
        castButton = view.findViewById(R.id.cast_start_btn); // 开始投屏按钮
        myCodeView = view.findViewById(R.id.tv_mycode); // 我的接受码
        codeInput = view.findViewById(R.id.et_code);  // 接收端的接受码

        showMyCode(); // 展示本机接受码

        castButton.setOnClickListener(v -> startCast()); // 开始投屏

        /**
         *  监听输入框，判断输入长度
         */
        codeInput.addTextChangedListener(new TextWatcher() {
            // True while the field is empty and the small hint style is applied; it lets
            // onTextChanged restore the large bold style on the first character typed after the
            // field was cleared.
            private boolean hintShown;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { // 展示hint，颜色小号色

                if (s.length() == 0) {
                    hintShown = true;
                    codeInput.setTextColor(context.getResources().getColor(R.color.bq_ss_hint));
                    codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    codeInput.setTypeface(Typeface.DEFAULT);
                } else {
                    if (hintShown) {
                        hintShown = false;
                        applyTextStyle();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged()  ");
                if (!hintShown) { //  未显示hint时使用正常文本样式
                    applyTextStyle();
                }

                offlineView.setVisibility(View.INVISIBLE); // 隐藏对方离线提示

                String code = codeInput.getText().toString(); // 输入框code
                // Only a full-length code that differs from this device's code can enable casting:
                // "12345" or the device's own code disable the button, while another six-character
                // code enables it only if SinkManager already has that sink, and otherwise leaves
                // the button as it was.
                if (code.length() == CODE_LENGTH && !code.equals(Setting.get().getCastCode())) {// 比较输入框code以及本设备code
                    SinkInfo sink = SinkManager.getInstance().findByCode(code); // 查找对应sink
                    if (sink != null) {
                        castButton.setEnabled(true); // 设置发起投屏按钮可以用
                    }
                } else { // 如果输入字符长度不满足需求或输入码为本机码
                    castButton.setEnabled(false); // 失能发起投屏按钮
                }
            }

            private void applyTextStyle() { // 正常文本样式, 大号粗体
                codeInput.setTextColor(context.getResources().getColor(R.color.bq_ss_text));
                codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                codeInput.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() called");
        super.onResume();
        // Re-enables the button when a full-length code is still in the field on return; this
        // checks only the length, not the own code or SinkManager.
        if (codeInput.getText().toString().length() == CODE_LENGTH) {
            castButton.setEnabled(true);
        }
        registerReceivers();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause() ");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        super.onDestroy();
    }
}
