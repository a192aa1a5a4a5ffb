/*
 * Main sender screen that turns network changes into cast-service start and lost events, and
 * reacts to app-local broadcasts. On API 23 exactly it listens to the system network-state
 * broadcast; on every other version it uses a ConnectivityManager network callback. Both paths
 * call startWifiServices on connect and sendWifiLostEvent on loss. A LocalBroadcastManager
 * receiver shows the floating view when a local cast starts and brings this screen forward on
 * start.app. onDestroy undoes both registrations using the same version check as onCreate.
 */
package com.talrelia.screensender.sender.app;

import app.command.CastCodeReceiver;
import app.util.BroadcastHelper;
import castkit.core.impl.ui.view.window.ScreenAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.RenderApplication;
import com.talrelia.screensender.aircast.service.BootService;

import java.util.Objects;

public class BQSSMainActivity extends AppBaseActivity implements View.OnLongClickListener {

    /**
     * Static, so each onCreate overwrites it, and it is null when the launching intent has no
     * APPID extra.
     */
    public static String appId;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(
                    WifiManager.EXTRA_NETWORK_INFO);
            // Broadcasts without network info are ignored.
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    notifyWifiConnected(BQSSMainActivity.this);
                } else {
                    notifyWifiLost(BQSSMainActivity.this);
                }
            }
        }
    };

    private ConnectivityManager.NetworkCallback networkCallback;

    private BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // requireNonNull throws if a broadcast arrives with no action.
            switch (Objects.requireNonNull(intent.getAction())) {
                case "local.cast.started":
                    RenderApplication.getInstance().showFloatingView(BQSSMainActivity.this);
                    break;

                case "start.app": {
                    Intent newIntent = new Intent(ctx, BQSSMainActivity.class);
                    // SINGLE_TOP reuses this activity when it is already on top instead of
                    // stacking a second copy.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BQSSMainActivity.this.startActivity(newIntent);
                }
                break;
            }
        }
    };

    static void notifyWifiLost(BQSSMainActivity activity) {
        activity.sendWifiLostEvent();
    }

    static void notifyWifiConnected(BQSSMainActivity activity) {
        activity.startWifiServices();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = getIntent().getStringExtra("APPID");

        RenderApplication.setClsMain(BQSSMainActivity.class);

        ScreenAdapter.apply(this);
        setContentView(R.layout.bq_ss_app_activity_main);

        findViewById(R.id.nav_screen_cast).setOnLongClickListener(this);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(networkReceiver, filter);
        } else {
            registerNetworkCallback();
        }

        registerLocalReceivers();
    }

    /**
     * Refreshes the cast code before broadcasting wifi.conn.ok, then starts BootService. It runs
     * on every connect event, so repeated connects repeat all three steps.
     */
    private void startWifiServices() {
        CastCodeReceiver.getInstance().refreshCastCode();
        BroadcastHelper.send(getApplicationContext(), "wifi.conn.ok");

        BootService.start(getApplicationContext());
    }

    private void sendWifiLostEvent() {
        BroadcastHelper.send(getApplicationContext(), "wifi.lost");
    }

    private void registerLocalReceivers() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("local.cast.started");
        intentFilter.addAction("local.cast.stopped");
        intentFilter.addAction("start.app");
        intentFilter.addAction("rtc.cast_start");
        intentFilter.addAction("rtc.cast_peer_closed");
        intentFilter.addAction("signaling.disconnect");
        intentFilter.addAction("hide.float.view.delay");

        LocalBroadcastManager.getInstance(this).registerReceiver(appReceiver, intentFilter);
    }

    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The request has no extra criteria, and the callback is kept in networkCallback so
        // onDestroy can unregister this same object.
        connectivityManager.requestNetwork(
                new NetworkRequest.Builder().build(),
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        super.onAvailable(network);

                        notifyWifiConnected(BQSSMainActivity.this);
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        super.onLost(network);
                        notifyWifiLost(BQSSMainActivity.this);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity and its
        // receivers stay registered.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must mirror the check in onCreate so that the receiver or callback actually registered
        // is the one removed.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            unregisterReceiver(networkReceiver);
        } else {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(appReceiver);
    }

    @Override
    public void onResume() {
        // BootService is started on every resume as well as on each connect event.
        BootService.start(getApplicationContext());
        super.onResume();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press on the cast item with no further action.
        return true;
    }
}
