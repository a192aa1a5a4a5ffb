/*
 * Scans QR codes with the camera and turns a recognised receiver code into a connect request. The
 * scanner is built in onCameraReady, started and stopped in onResume and onPause, and released in
 * onDestroy; a local broadcast receiver registered in the same resume/pause pair only reports sink
 * online and offline events. onScanResultCallback parses the scanned text, looks the sink up in
 * SinkManager by code or by host, adds a new sink if none is found, and calls sendConnectRequest.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import app.device.SinkInfo;
import app.device.SinkManager;
import app.util.BroadcastHelper;
import app.cast.sender.ui.common.util.EventReporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.screensender.R;
import com.talrelia.screensender.sender.app.BQSSMainActivity;
import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.DefaultCameraScan;
import com.king.zxing.ViewfinderView;
import com.king.zxing.analyze.MultiFormatAnalyzer;

import java.util.Objects;

/**
 *  {@link BQSSMainActivity} 中的扫码连接界面
 */
public class ScanFragment extends AppFragment implements CameraScan.OnScanResultCallback {

    private static final String TAG = "ScanFragment"; // 扫码连接
    private PreviewView previewView; // 二维码扫描预览view
    private ViewfinderView viewfinderView; // 扫描框view
    /**
     * Null until onCameraReady assigns it, so the lifecycle methods check it before use.
     */
    private CameraScan cameraScan; // 相机扫码
    private View flashView; // 闪光灯开关

    /**
     * 接收本地广播的事件
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() " + " intent = [" + intent + "]");
            // Only the online and offline actions are handled, reported as events 4 and 11; other
            // subscribed actions fall through.
            switch (Objects.requireNonNull(intent.getAction())) {
                case "rtc.sink_online":  // 接收端在线
                    EventReporter.report(4, ScanFragment.this.context);
                    break;
                case "rtc.sink_offline": // 接收端离线
                    EventReporter.report(11, ScanFragment.this.context);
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


        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()   ");

        View layout = inflater.inflate(R.layout.bq_ss_app_scan_fragment, container, false);
        //安全校验接口，这里通过传入APPID和包名做为参数来校验，不要修改
        int res =SafetyConfirmation.check(BQSSMainActivity.appId,getContext().getPackageName());
        if(res!= 1){
            layout = inflater.inflate(R.layout.bq_ss_app_activity_main, container, false);
        }
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated() called " );
        previewView = view.findViewById(R.id.previewView);
        viewfinderView = view.findViewById(R.id.viewfinderView);
        flashView = view.findViewById(R.id.ivFlash); // 灯开关 隐藏
        flashView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume() ");
        super.onResume();
        registerReceivers();

        // Because cameraScan is only assigned in onCameraReady, the first resume requests camera
        // permission instead of starting; the second check is separate so a scanner that exists by
        // then is started.
        if (cameraScan == null) {
            requiresPermissionCamera();
        }
        if (cameraScan != null) {
            cameraScan.startCamera();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        // The camera is stopped while the fragment is paused and restarted by the next onResume;
        // it is only released in onDestroy.
        if (cameraScan != null) {
            cameraScan.stopCamera();
        }

        Log.d(TAG, "onPause() ");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        if (cameraScan != null) {
            cameraScan.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCameraReady() {
        // 以下为识别区域设置
        DecodeConfig config = new DecodeConfig();
        // Decoding is limited to QR codes inside a centred region sized at 0.8 of the preview
        // instead of the full frame.
        config.setHints(DecodeFormatManager.QR_CODE_HINTS) // 只识别二维码
                .setFullAreaScan(false)     //不进行全区域识别
                .setAreaRectRatio(0.8f)     //识别区域比例
                .setAreaRectVerticalOffset(0) //识别区域垂直方向偏移量，0表示居中
                .setAreaRectHorizontalOffset(0); //识别区域水平方向偏移量，0表示居中

        cameraScan = new DefaultCameraScan(this, previewView); // 实时显示预览
        cameraScan.setOnScanResultCallback(this) // 扫码结果回调
                .setVibrate(true)  // 扫到成功振动
                .setNeedAutoZoom(true)  //  自动变焦
                .setAnalyzer(new MultiFormatAnalyzer(config)) // 设置区域分析器
                .startCamera();

    }

    @Override
    public boolean onScanResultCallback(Result result) {
        Log.d(TAG, "onResultCallback() called with: result = [" + result + "]");

        String content = result.getText();
        // Text without the "#:#" separator is not treated as a receiver code: the camera stops, a
        // "go.search.tab" broadcast is sent and event 0 is reported.
        if (!content.contains("#:#")) {
            cameraScan.stopCamera();
            BroadcastHelper.send(getContext(), "go.search.tab");
            EventReporter.report(0, getActivity());
            return true;
        }

        // Expected shape is "...&z=name#:#host#:#sdk#:#code"; for example
        // "x&z=Room#:#hostA#:#2#:#123456" yields name "Room", host "hostA", sdk 2, code "123456".
        // Text with no "&z=" or with more than one gives a part count other than 2 and is rejected
        // without stopping the camera.
        String[] parts = content.split("&z=");
        if (parts.length != 2) { // 获取结果是否为目标
            return false;
        }

        String[] codeSet = parts[1].split("#:#"); // sink 信息
        if (codeSet.length < 2) { // name and host are needed
            return false;
        }
        String name = codeSet[0];

        String host = codeSet[1];
        int sdk = 1;
        String code = null;

        // With only name and host, reading the third field throws, so sdk stays 1 and code stays
        // null; if sdk parses but the fourth field is missing, sdk keeps the parsed value and code
        // is still null.
        try {
            sdk = Integer.parseInt(codeSet[2]);
            code = codeSet[3];
        } catch (Exception ex) {
            Log.e(TAG, "parseMessage: ex " + ex.getMessage() + "@" + content);
        }
        Log.d(TAG, "onResultCallback() " + "  [" + code + "]" + name + "]" + host + "]");

        SinkInfo sinkInfo;
        // Without a code the sink is matched by host, otherwise by code, using the values as
        // parsed before trimming.
        if (code == null) {
            sinkInfo = SinkManager.getInstance().findByHost(host); // 按host查找对应sink信息
        } else {
            sinkInfo = SinkManager.getInstance().findByCode(code); // 按code查找sink信息
        }

        if (sinkInfo == null) {
            // An unknown receiver is built from the scan with trimmed name and host and a null
            // code when none was given, and is added to SinkManager so later lookups find it.
            sinkInfo = new SinkInfo(code, name.trim(), host.trim(), sdk, true, SinkInfo.LOCATION_LOCAL);
            // 传入接收端信息
            SinkManager.getInstance().addSink(sinkInfo); // 添加收码端信息
        }

        Log.d(TAG, "onResultCallback() " + " " + sinkInfo.toString());

        sendConnectRequest(sinkInfo); // 发送投屏请求

        // Scanning stops after the request is sent, so the same code is not handled again until
        // the next resume.
        if (cameraScan != null) {
            cameraScan.stopCamera(); // 成功结果中止扫描
        }

        return true;
    }
}
