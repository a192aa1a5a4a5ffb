/*
 * Main casting screen built on AppFragment: a pager with search, scan and code pages for choosing
 * a sink, a Wi-Fi/USB mode toggle with a USB instructions panel, and a casting panel shown while
 * capture runs. Cast state reaches it as local broadcasts handled by castReceiver, which is
 * registered in onCreate and unregistered in onDestroy; they switch tabs, show or reset the
 * casting panel, refresh network text or retry a failed sink as local. onResume re-syncs the
 * panels with ScreenService, the ADB setting and Wi-Fi. The three helpers are created in onCreate
 * but find their views only in onViewCreated, so their view methods need the view to exist.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import app.device.SinkInfo;
import app.device.SinkManager;
import app.util.BroadcastHelper;
import app.cast.sender.ui.common.dialog.base.BreakLinkDialog;
import app.cast.sender.ui.common.util.Analytics;
import app.cast.sender.ui.common.util.DimenConverter;
import app.cast.sender.ui.common.util.EventReporter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.app.ScreenService;
import com.talrelia.screensender.aircast.settings.Setting;
import com.talrelia.screensender.sender.app.BQSSMainActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CastFragment extends AppFragment {

    private static final String TAG = "CastFragment";
    private CastingPanel castingPanel;
    private UsbCastPanel usbPanel;
    private WifiInfoView wifiInfoView;
    private LinearLayout ll_cast_root;
    private View fl_cast_bg;
    private Button btn_wifi_cast;
    private Button btn_usb_cast;
    private ViewPager2 pager;
    private FragmentStateAdapter adapter;
    private TabLayout tabLayout;
    private TextView mTvWifiMirror;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers are created before registerReceivers, so castReceiver never sees them null.
        castingPanel = new CastingPanel();
        usbPanel = new UsbCastPanel();
        wifiInfoView = new WifiInfoView();
        // The receiver is tied to the fragment's lifetime, from onCreate to onDestroy, rather than
        // to its view. It uses context, which was stored by onAttach.
        registerReceivers();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()   ");
        View rootView = inflater.inflate(R.layout.bq_ss_app_cast_fragment_layout, container, false);
        // When SafetyConfirmation.check returns 1 for this app id and package name, the cast
        // layout is returned; for any other value a different layout is inflated in its place.
        // onViewCreated repeats the same check before adding tabs.
        return SafetyConfirmation.check(BQSSMainActivity.appId, getContext().getPackageName()) == 1 ? rootView : inflater.inflate(R.layout.bq_ss_app_activity_main, container, false);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() ");
        // Unregisters before super.onDestroy, which then stops the connector.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(castReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() ");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() ");
        super.onResume();
        // show must come before refreshView because refreshView does nothing while the panel is
        // hidden. This restores the panel when capture kept running while the screen was away.
        if (ScreenService.isRunning(context)) {
            castingPanel.show();
            castingPanel.refreshView();
        }
        // openDevSettings sends the user to system settings, so resume is where a changed ADB
        // setting or network is picked up.
        usbPanel.refreshAdbState();
        wifiInfoView.refreshWifiInfo();
        // Tells other listeners to refresh their sink data each time this screen returns.
        BroadcastHelper.send(context, "update.sink");
    }

    @Override
    public void onViewCreated(@NonNull View baseView, @Nullable Bundle savedInstanceState) {

        // The order must match CastPagerAdapter's pages and the tab indexes used by the go.*.tab
        // broadcasts: 0 search, 1 scan, 2 code.
        int[] titles = new int[]{
                R.string.bq_ss_search_conn,
                R.string.bq_ss_scan_conn,
                R.string.bq_ss_code_conn
        };

        ll_cast_root = baseView.findViewById(R.id.ll_cast_root);
        pager = baseView.findViewById(R.id.pager);
        adapter = new CastPagerAdapter(this);
        pager.setAdapter(adapter);
        tabLayout = baseView.findViewById(R.id.tab_layout);
        mTvWifiMirror = baseView.findViewById(R.id.mTvWifiMirror);

        if (SafetyConfirmation.check(BQSSMainActivity.appId, getContext().getPackageName()) == 1) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[0]));
            tabLayout.addTab(tabLayout.newTab().setText(titles[1]));
            tabLayout.addTab(tabLayout.newTab().setText(titles[2]));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        // The mediator titles each pager tab by its position in titles, so titles must have at
        // least as many entries as the adapter has pages.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
            tab.setText(titles[position]);
        }).attach();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabSelected() called with: tab = [" + tab + "]");
                // Besides moving the pager, every tab selection is reported to Analytics as a page
                // view.
                pager.setCurrentItem(tab.getPosition());
                Analytics.trackPage(getActivity());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // UsbCastPanel.bindViews hides its panel, so the screen starts in Wi-Fi mode, matching the
        // toggle's initial state.
        usbPanel.bindViews(baseView);
        castingPanel.bindViews(baseView);
        wifiInfoView.bindViews(baseView, "");
        fl_cast_bg = baseView.findViewById(R.id.fl_cast_bg);
        btn_wifi_cast = baseView.findViewById(R.id.btn_wifi_cast);
        btn_usb_cast = baseView.findViewById(R.id.btn_usb_cast);
        btn_wifi_cast.setOnClickListener(modeClickListener);
        btn_usb_cast.setOnClickListener(modeClickListener);
        mTvWifiMirror.setOnClickListener(modeClickListener);
    }

    /**
     * USB casting instructions: copying a link to the clipboard, plus shortcuts into system
     * settings whose visibility follows whether ADB is on.
     */
    public class UsbCastPanel {
        private LinearLayout ll_usb_cast;
        private Button button;
        private TextView yikaiqi_t1;
        private static final String TAG_USB = "UsbCast";

        public void bindViews(View baseView) {
            ll_usb_cast = baseView.findViewById(R.id.ll_usb_cast);
            button = baseView.findViewById(R.id.f2_close_b1);
            yikaiqi_t1 = baseView.findViewById(R.id.f2_yikaiqi_t1);
            ImageView imageView = baseView.findViewById(R.id.iv_copy);
            imageView.setOnClickListener((v) -> {
                // Puts the bq_ss_ktp_website string on the clipboard and confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                //noinspection ConstantConditions
                cmb.setPrimaryClip(ClipData.newPlainText("Label", getString(R.string.bq_ss_ktp_website)));
                showToast("复制成功，在电脑上打开链接即可");
            });
            button.setOnClickListener((v) -> {
                openDevSettings();
            });
            yikaiqi_t1.setOnClickListener((v) -> {
                openDevSettings();
            });
            hide();
        }

        /**
         * Reads DEVELOPMENT_SETTINGS_ENABLED with a default of 0. When it is nonzero, developer
         * options open; when it is zero, a toast about enabling them is shown and the main
         * settings screen opens. If starting the chosen screen throws, it falls back to the main
         * settings screen.
         */
        private void openDevSettings() {
            String action;
            final boolean adbMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
            try {
                if (adbMode) {
                    action = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS;
                } else {
                    Toast.makeText(context, R.string.bq_ss_enable_dev, Toast.LENGTH_LONG).show();
                    action = Settings.ACTION_SETTINGS;
                }
                Intent intent = new Intent(action);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }

        public void show() {
            ll_usb_cast.setVisibility(View.VISIBLE);
        }

        /**
         * The mode toggle treats this visibility as the current mode: visible means USB, hidden
         * means Wi-Fi.
         */
        public boolean isShown() {
            return ll_usb_cast.getVisibility() == View.VISIBLE;
        }

        public void hide() {
            ll_usb_cast.setVisibility(View.GONE);
        }

        /**
         * With ADB_ENABLED nonzero, the settings button is hidden and the text view is shown
         * instead. With ADB_ENABLED zero (also the default when the setting is unset), the reverse
         * applies. Both views open settings.
         */
        public void refreshAdbState() {
            final boolean adbMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
            button.setVisibility(adbMode ? View.GONE : View.VISIBLE);
            yikaiqi_t1.setVisibility(adbMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds its three page fragments up front, and createFragment hands back the same instance
     * for a position. Valid positions are 0 to 2; List.get throws for anything else.
     */
    public static class CastPagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> viewPagerList;

        public CastPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
            this.viewPagerList = new ArrayList<>();
            this.viewPagerList.add(new SearchFragment());
            this.viewPagerList.add(new ScanFragment());
            this.viewPagerList.add(new CodeFragment());

        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return viewPagerList.get(position);
        }

        @Override
        public int getItemCount() {
            return viewPagerList.size();
        }
    }

    /**
     * Only clears the current sink; stopping the capture service is left to the caller, as in
     * showBreakLinkDialog.
     */
    private void stopRemoteCast() {
        Log.d(TAG, "stopRemoteCast() called");
        SinkManager.getInstance().setCurrent(null);
    }

    @Override
    public void onRecordAudioReady() {
        // Reached only after the microphone permission is confirmed, so the switch's state is
        // saved and broadcast only when recording is allowed.
        castingPanel.applyMicSetting();
    }

    /**
     * This listener serves exactly three views: the mirror text finishes the activity, the Wi-Fi
     * button switches to Wi-Fi mode, and the else branch is therefore the USB button. Each switch
     * bolds the chosen label, slides fl_cast_bg to 0 dp or 90 dp with DimenConverter.dpToPx, and
     * swaps the two labels' text colors between blue and white over 300 ms.
     */
    private final View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int bluecolor = getResources().getColor(R.color.bq_ss_blue_text);
            int whitecolor = getResources().getColor(R.color.white);
            if (v.getId() == R.id.mTvWifiMirror) {
                getActivity().finish();
            } else if (v.getId() == R.id.btn_wifi_cast) {
                // This guard, together with the matching one in the else branch, makes a tap on
                // the mode that is already active a no-op, so the animations are not replayed.
                if (usbPanel.isShown() == false) return;
                usbPanel.hide();
                btn_wifi_cast.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体加粗
                btn_usb_cast.setTypeface(Typeface.DEFAULT); // 设置字体不加粗
                ObjectAnimator.ofFloat(fl_cast_bg, "translationX",
                        DimenConverter.dpToPx(context, 0.0F)).setDuration(300).start();
                ObjectAnimator.ofObject(btn_wifi_cast, "textColor", new ArgbEvaluator(),
                        whitecolor, bluecolor).setDuration(300).start();
                ObjectAnimator.ofObject(btn_usb_cast, "textColor",
                        new ArgbEvaluator(), bluecolor, whitecolor).setDuration(300).start();
            } else {
                if (usbPanel.isShown() == true) return;
                usbPanel.show();
                btn_wifi_cast.setTypeface(Typeface.DEFAULT); // 设置字体不加粗
                btn_usb_cast.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体加粗
                ObjectAnimator.ofFloat(fl_cast_bg, "translationX",
                        DimenConverter.dpToPx(context, 90.0F)).setDuration(300).start();
                ObjectAnimator.ofObject(btn_wifi_cast, "textColor", new ArgbEvaluator(),
                        bluecolor, whitecolor).setDuration(300).start();
                ObjectAnimator.ofObject(btn_usb_cast, "textColor",
                        new ArgbEvaluator(), whitecolor, bluecolor).setDuration(300).start();
            }
        }
    };

    /**
     * Returns to sink selection: the current sink is cleared, the casting panel is hidden, and the
     * selection area that a cast start made INVISIBLE is shown again.
     */
    private void resetCast() {

        SinkManager.getInstance().setCurrent(null);
        castingPanel.hide();
        ll_cast_root.setVisibility(View.VISIBLE);
    }

    private final BroadcastReceiver castReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() intent = [" + intent + "]");
            // Throws on an intent without an action; broadcasts matched by the registered filter
            // always carry one.
            String action = Objects.requireNonNull(intent.getAction());
            switch (action) {
                case "go.search.tab":
                    tabLayout.getTabAt(0).select();
                    break;

                case "go.scan.tab":
                    tabLayout.getTabAt(1).select();
                    break;

                case "go.code.tab":
                    tabLayout.getTabAt(2).select();
                    break;
                case "local.cast.started":
                case "rtc.cast.STARTED":
                    castingPanel.show();
                    castingPanel.refreshView();
                    // INVISIBLE rather than GONE keeps the selection area's layout space while the
                    // casting panel covers it.
                    ll_cast_root.setVisibility(View.INVISIBLE);
                    break;
                case "local.cast.stopped":
                    EventReporter.report(2, CastFragment.this.context);
                    resetCast();
                    break;
                case "rtc.cast.STOPPED":
                case "rtc.cast_peer_closed":
                    resetCast();
                    EventReporter.report(2, CastFragment.this.context);
                    break;
                case "rtc.cast_canceled":
                    EventReporter.report(9, CastFragment.this.context);
                    resetCast();
                    break;

                // The sink whose code arrives in "param", if still listed, is made LOCATION_LOCAL and
                // observers are notified. It is then retried through sendConnectRequest, which stops
                // the current connector first.
                case "command.port.conn.fail":
                    String param = intent.getStringExtra("param");
                    SinkInfo sinkInfo = SinkManager.getInstance().findByCode(param);
                    if (sinkInfo == null) break; // gone from the list meanwhile
                    sinkInfo.setLocation(SinkInfo.LOCATION_LOCAL);
                    SinkManager.getInstance().notifyChanged();
                    // sendConnectRequest stops the current connector and any running capture
                    // before retrying with the sink's changed location.
                    sendConnectRequest(sinkInfo);
                    break;
                case "wifi.conn.ok":
                case "wifi.lost":
                    // Network changes only update the SSID and name text; an ongoing cast is left
                    // alone.
                    wifiInfoView.refreshWifiInfo();
                    break;
                case "rtc.cast_refused":
                    EventReporter.report(5, CastFragment.this.context);
                    resetCast();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The title names the current sink when there is one and uses a generic question otherwise.
     * view1 only dismisses the dialog, while view3 also stops the capture service and clears the
     * current sink. The casting panel itself is not hidden here.
     */
    public void showBreakLinkDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.bq_ss_home_break_link_dialog, null);
        BreakLinkDialog dialog = new BreakLinkDialog(context, dialogView);
        dialog.show();

        TextView title = dialogView.findViewById(R.id.title);
        if (SinkManager.getInstance().getCurrent() != null)
            title.setText(getString(R.string.bq_ss_ask_for_disconnect, SinkManager.getInstance().getCurrent().getName()));
        else
            title.setText(getString(R.string.bq_ss_ask_for_disconnect2));

        dialogView.findViewById(R.id.view1).setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.view3).setOnClickListener(v -> {
            dialog.dismiss();
            ScreenService.stopServiceIfRunning(context);
            Log.d(TAG, "showStopCastDialog() called");
            stopRemoteCast();
        });
    }


    /**
     * Every action handled in castReceiver must be listed here, or the receiver never gets it.
     * This needs context, so it can only run after onAttach.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi.conn.ok");
        filter.addAction("wifi.lost");
        filter.addAction("local.cast.started");
        filter.addAction("local.cast.stopped");
        filter.addAction("rtc.cast.STARTED");
        filter.addAction("rtc.cast.STOPPED");
        filter.addAction("show.newbie.guide");
        filter.addAction("go.search.tab");
        filter.addAction("go.scan.tab");
        filter.addAction("go.code.tab");
        filter.addAction("rtc.cast_peer_closed");
        filter.addAction("rtc.cast_refused");
        filter.addAction("rtc.cast_canceled");
        filter.addAction("command.port.conn.fail");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(castReceiver, filter);
    }

    /**
     * Only logs; the current sink set by sendConnectRequest stays in place after a refusal.
     */
    @Override
    public void onSinkRefused() {
        Log.d(TAG, "sinkRefuse() called");
    }

    /**
     * Runs from AppFragment.onResume. Both release methods it calls are currently empty.
     */
    @Override
    public void refreshCastState() {
        wifiInfoView.release();
        castingPanel.release();
    }

    @Override
    public void onSinkAccepted() {

    }

    /**
     * Shown while a cast runs: it names the target sink, offers a microphone switch and opens the
     * disconnect dialog.
     */
    public class CastingPanel {
        private LinearLayout castingLayout;
        private TextView castToText;
        private Switch sw;
        private final Runnable refreshRun = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 1000L);
            }
        };

        public void bindViews(View baseView) {
            castingLayout = baseView.findViewById(R.id.home_casting_layout);
            castToText = baseView.findViewById(R.id.textView8);
            sw = baseView.findViewById(R.id.sw_mic);
            // A tap does not apply the switch directly; the state is applied in onRecordAudioReady
            // once the permission check passes, which may only be after a permission prompt.
            sw.setOnClickListener((v) -> {
                requiresPermissionRecordAudio();
            });
            Button disconnectButton = baseView.findViewById(R.id.button_int_the_scaran_id);
            disconnectButton.setOnClickListener((v) -> {
                showBreakLinkDialog();
            });
        }

        public void applyMicSetting() {
            // A checked switch maps to MIC and an unchecked one to OFF. The matching broadcast
            // lets a running capture start or stop the microphone.
            Setting.get().setEncodeAudio(sw.isChecked() ? Setting.EncodeAudio.MIC : Setting.EncodeAudio.OFF);
            BroadcastHelper.send(context, sw.isChecked() ? "start.mic.capture" : "stop.mic.capture");
        }

        /**
         * Returns without changes unless the panel is visible and a sink is current, which is why
         * callers call show first. Otherwise it sets the "cast to" text and re-syncs the switch
         * from the saved Setting rather than from its last tap.
         */
        public void refreshView() {
            if (castingLayout.getVisibility() != View.VISIBLE) return;
            if (SinkManager.getInstance().getCurrent() == null) return;
            String format = getString(R.string.bq_ss_cast_to, SinkManager.getInstance().getCurrent().getName());
            castToText.setText(format);
            refreshStatus();
            sw.setChecked(Setting.get().getEncodeAudio() == Setting.EncodeAudio.MIC);
        }

        public void refreshStatus() {
        }

        public void show() {
            castingLayout.setVisibility(View.VISIBLE);
        }

        public void hide() {
            castingLayout.setVisibility(View.GONE);
        }

        public void release() {
        }
    }

}
