/*
 * Process-wide static holder: init stores the application context, creates the RenderApplication
 * instance and a DeviceInfo, and initialises SinkManager and Setting, so getInstance returns null
 * until init has run. It also posts work through a shared Handler and keeps one floating overlay
 * field, which showFloatingView replaces on each call and whose click broadcasts "start.app".
 */
package com.talrelia.screensender.aircast;

import app.device.SinkManager;
import app.util.BroadcastHelper;
import app.util.DeviceInfo;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.settings.Setting;
import com.talrelia.screensender.sender.app.ui.view.FloatingView;
import com.talrelia.screensender.sender.app.ui.view.FloatingViewConfig;

public class RenderApplication {

    private static Context appContext;
    private static DeviceInfo devInfo;

    /**
     * The no-argument Handler binds to the looper of the thread that first initialises this class,
     * so run posts to that thread.
     */
    public static Handler mainHandler = new Handler(){
    };

    private static RenderApplication instance =null;

    private FloatingView floatingView;

    //移动位置
    private FloatingViewConfig.GRAVITY gravity = FloatingViewConfig.GRAVITY.RIGHT_CENTER;

    /**
     * Activity class that ScreenService hands to ForegroundNotifier.start.
     */
    private static Class<?> clsMain;

    public static Context getAppContext() {
        return appContext;
    }

    public static Class<?> getClsMain() {
        return clsMain;
    }

    public static synchronized RenderApplication getInstance() {
        return instance;
    }

    public static void init(Context context) {
        appContext = context;
        instance = new RenderApplication();
        devInfo = new DeviceInfo();
        SinkManager.getInstance().init(context);

        //创建 设置
        Setting.get().init(context);
    }

    public static void run(Runnable r) {
        mainHandler.post(r);
    }

    public static void setClsMain(Class<?> cls) {
        clsMain = cls;
    }


    /**
     * Zero alpha makes the overlay fully transparent without calling hide.
     */
    public void alphaFloatingView() {
        if (floatingView != null) {
            floatingView.setAlpha(0.0f);
        }
    }

    public DeviceInfo getDevInfo(){
        return devInfo;
    }

    public void hideFloatingView() {
        if (floatingView != null) {
            floatingView.hide();
        }
    }

    //显示 快捷方式 悬浮窗
    public void showFloatingView(Context context) {
        Log.d("app","showFloatingView() called ");

        // Hiding the previous overlay first keeps repeated calls from stacking views before the
        // field is replaced.
        hideFloatingView();

        FloatingViewConfig config = new FloatingViewConfig.Builder()
                .setPaddingLeft(10)
                .setPaddingTop(10)
                .setPaddingRight(10)
                .setPaddingBottom(10)
                .setGravity(gravity)
                .build();

        floatingView = new FloatingView(context, R.layout.bq_ss_view_floating,config);
        floatingView.showOverlaySystem();

        // The listener keeps the context passed to this method and uses it to send the broadcast.
        floatingView.setOnClickListener(v -> {
            Log.d("app","floatingView click ");
            BroadcastHelper.send(context , "start.app");
        });
    }

    public static void run(Runnable r,long delay) {
        mainHandler.postDelayed(r,delay);
    }

}
