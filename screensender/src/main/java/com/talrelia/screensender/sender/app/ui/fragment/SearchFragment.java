/*
 * Lists receivers found on the local network and switches between three layouts, searching, not
 * found and device list, according to how many sinks SinkManager holds. Local broadcasts drive the
 * state: "update.sink" reloads the adapter, "wifi.lost" empties the adapter and SinkManager, and
 * cast-ending events clear the current selection. Entering SEARCHING sends a search command to
 * BootService and schedules a check ten seconds later that moves to NOT_FOUND if the list is still
 * empty. Tapping a row sends a connect request for that sink.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import base.cast.sdk.ui.app.view.adapter.DeviceAdapter;
import app.util.BroadcastHelper;
import app.cast.sender.ui.common.util.EventReporter;
import app.device.SinkManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.RenderApplication;
import com.talrelia.screensender.aircast.service.BootService;
import com.talrelia.screensender.sender.app.BQSSMainActivity;
import com.talrelia.screensender.sender.app.ui.activity.WebActivity;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.Objects;

/**
 *  {@link BQSSMainActivity} 中的设备搜索界面
 */
public class SearchFragment extends AppFragment {

    private static final String TAG = "SearchFragment";  // 搜索wifi内的设备
    private ListView deviceListView; // 展示所有wifi内盒子
    private DeviceAdapter adapter; // 数据适配器
    /**
     * updateListState only picks SEARCHING or LISTING; NOT_FOUND is reached only through the
     * delayed check in updateUi.
     */
    public enum SearchState { // 搜索界面状态
        SEARCHING,
        NOT_FOUND,
        LISTING
    }

    private LinearLayout notFoundLayout; // 没有发现设备布局
    private LinearLayout deviceListLayout; // 盒子 list布局
    private RelativeLayout searchingLayout; // 正在搜索设备布局


    /**
     * 接收本地广播的事件
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive() intent = [" + intent + "]");
            // requireNonNull throws on a broadcast without an action; "wifi.conn.ok",
            // "rtc.cast_start", "local.cast.started" and "cast.code.changed" are subscribed but
            // fall through with no effect.
            switch (Objects.requireNonNull(intent.getAction())) {

                case "rtc.sink_online":  // 接收端在线
                    EventReporter.report(4, SearchFragment.this.context);
                    break;

                case "rtc.cast_peer_closed": // 对端关闭投屏
                    clearSelection();
                    updateListState();
                    break;
                // The adapter reloads its data before notifying, then the layout is chosen from
                // SinkManager's count, so an update with no sinks sends the screen back to
                // searching.
                case "update.sink": // 更新sink列表
                    adapter.refresh();
                    adapter.notifyDataSetChanged();
                    updateListState(); // 更新ui State
                    break;

                case "wifi.lost": // wifi断开
                    // Emptying both lists makes updateListState see zero sinks and switch to
                    // SEARCHING, which also starts a new search.
                    adapter.getItems().clear(); // 清除列表中的盒子信息
                    SinkManager.getInstance().clear(); //  清除sink列表
                    updateListState();
                    break;

                case "rtc.sink_offline": // 接收端离线
                    EventReporter.report(11, SearchFragment.this.context);
                    break;

                // A refused or canceled cast only clears the selection; the layout is not changed.
                case "rtc.cast_refused":// 拒绝投屏
                case "rtc.cast_canceled": // 取消投屏
                    clearSelection(); // 清除被点击的选项
                    break;

                case "local.cast.stopped": // 投屏 已结束
                case "rtc.cast.STOPPED": // 结束投屏
                    updateListState(); // 刷新界面
                    clearSelection(); // 清除被点击的选项
                    break;
            }
        }
    };

    /**
     * 注册本地广播
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("wifi.conn.ok"); // wifi已连接
        intentFilter.addAction("wifi.lost"); // wifi断开

        intentFilter.addAction("rtc.cast_canceled"); // 取消投屏
        intentFilter.addAction("rtc.cast_refused"); // 屏幕接收器拒绝接收屏幕

        intentFilter.addAction("rtc.cast_start");
        intentFilter.addAction("rtc.cast_peer_closed"); // 对端关闭投屏

        intentFilter.addAction("rtc.sink_offline"); // 接收端离线
        intentFilter.addAction("rtc.sink_online"); // 接收端在线

        intentFilter.addAction("update.sink"); // 更新sink
        intentFilter.addAction("rtc.cast.STOPPED"); // 结束投屏
        intentFilter.addAction("local.cast.stopped"); // 投屏 已结束

        intentFilter.addAction("local.cast.started"); // 投屏 已开始
        intentFilter.addAction("cast.code.changed"); // 本机code变化

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     *  设置设备列表的adapter与点击事件
     */
    private void setupList() {
        adapter = new DeviceAdapter(context);

        deviceListView.setAdapter(adapter);
        // A tap sends the connect request for the sink at that row at once, with no confirm step,
        // then redraws the rows.
        deviceListView.setOnItemClickListener((parent, view, position, id) -> { // 点击以选中自动发起投屏
            Log.d(TAG, "onItemClick() " + "    position = [" + position + "], id = [" + id + "]");
            sendConnectRequest(adapter.getSink(position));
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * sink 拒绝投屏
     */
    @Override
    public void onSinkRefused() {
        Log.d(TAG, "sinkRefuse() called");
        clearSelection(); // 清除选择者
    }

    /**
     * 清除选择者,置空，adapter更新，引发界面更新
     */
    private void clearSelection() {
        // Clears SinkManager's current sink first, so the redraw that follows binds the rows
        // against the cleared value.
        SinkManager.getInstance().setCurrent(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * sink 接收
     */
    @Override
    public void onSinkAccepted() {
        updateListState();
    }

    /**
     * Empty here; updateListState calls it before choosing a layout.
     */
    @Override
    public void refreshCastState() {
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
        View layout = inflater.inflate(R.layout.bq_ss_app_home_wifi_fragment_layout, container, false);
        //安全校验接口，这里通过传入APPID和包名做为参数来校验，不要修改
        int res =SafetyConfirmation.check(BQSSMainActivity.appId,getContext().getPackageName());
        // Any native check result other than 1 swaps in the main activity layout instead of the
        // device list layout.
        if(res!= 1){
            layout = inflater.inflate(R.layout.bq_ss_app_activity_main, container, false);
        }
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        deviceListView = view.findViewById(R.id.id_myList); // 展示wifi内设备
        deviceListLayout = view.findViewById(R.id.home_device_list); // wifi内设备list布局
        // setupList must run before any broadcast arrives because the receiver uses adapter; the
        // receiver is only registered later, in onResume.
        setupList();  // 设置list

        setupRefreshLayout(view); //设置下拉刷新控件
        setupNotFoundView(view); // 设置没有搜索到设备控件
    }

    /**
     *  设置下拉刷新控件
     */
    private void setupRefreshLayout(View view) {
        RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);

        // 顶部刷新头
        ClassicsHeader header = new ClassicsHeader(context);
        header.setEnableLastTime(false);

        refreshLayout.setRefreshHeader(header);
        refreshLayout.setFooterHeightPx(0);
        // Pulling the device list only shows the header and closes it after 2000 ms; it neither
        // searches nor reloads the list.
        refreshLayout.setOnRefreshListener(l -> l.finishRefresh(2000));
    }

    /**
     *  设置没有搜索到设备控件
     */
    private void setupNotFoundView(View view) {
        notFoundLayout = view.findViewById(R.id.layout_not_found_dev); // 未发现设备界面布局
        searchingLayout = view.findViewById(R.id.rl_searching); // 正在搜索设备界面布局
        // This is a second refresh control inside the not-found layout; pulling it restarts the
        // search through updateUi and closes the header at once.
        RefreshLayout refreshLayout = view.findViewById(R.id.refresh_layout); // 下拉刷新控件

        // 顶部刷新头
        ClassicsHeader header = new ClassicsHeader(context);
        header.setEnableLastTime(false);

        refreshLayout.setRefreshHeader(header);
        refreshLayout.setFooterHeightPx(0);
        refreshLayout.setOnRefreshListener(l -> {

            updateUi(SearchState.SEARCHING); // 设置正在搜索状态

            refreshLayout.finishRefresh(); // 刷新头
            refreshLayout.finishLoadMore(); // 加载头
        });

        TextView textView = view.findViewById(R.id.tv_not_found_dev);
        textView.setOnClickListener(v -> WebActivity.launch(RenderApplication.getAppContext(),"xxxxxxxx")); // 有问题点击引导页

        textView = view.findViewById(R.id.tv_go_scan);
        // These links only broadcast a tab-change request; switching tabs is left to whoever
        // receives "go.scan.tab" or "go.code.tab".
        textView.setOnClickListener(v -> BroadcastHelper.send(getActivity(), "go.scan.tab")); // 扫一扫

        textView = view.findViewById(R.id.tv_go_code); // 输码连接
        textView.setOnClickListener(v -> BroadcastHelper.send(getActivity(), "go.code.tab"));

    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume() ");

        super.onResume();
        registerReceivers();

        // The receiver is registered just above, so this broadcast reaches this fragment itself
        // and refreshes the adapter and layout each time the screen resumes.
        BroadcastHelper.send(context, "update.sink"); // 请求更新sink列表
    }


    @Override
    public void onPause() {
        Log.d(TAG, "onPause() ");

        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() ");

        super.onDestroy();
    }

    /**
     * 根据sink数量更新ui状态
     */
    private void updateListState() {
        // refreshCastState runs first, then the count picks the layout: 0 sinks gives SEARCHING, 3
        // sinks gives LISTING.
        refreshCastState();

        int sinkSize = SinkManager.getInstance().getSinks().size();// 获取sink数量
        if (sinkSize == 0) { // 没有可用投屏设备
            updateUi(SearchState.SEARCHING); // 搜索wifi里面设备
        } else {
            updateUi(SearchState.LISTING); // 有盒子可用投屏
        }
    }

    /**
     * 更新ui状态, 展示不同ui布局
     *
     * @param st ui展示设备状态
     */
    private void updateUi(SearchState st) {
        Log.d(TAG, "doUpdateUI() " + " with: st = [" + st.toString() + "]");
        switch (st) {
            case SEARCHING: // 正在搜索状态
                // CMD_SEARCH is sent for both SEARCHING and NOT_FOUND, never for LISTING.
                BootService.sendCommand(context.getApplicationContext(), BootService.CMD_SEARCH);

                searchingLayout.setVisibility(View.VISIBLE); // 显示正在搜索设备布局
                deviceListLayout.setVisibility(View.GONE); // 隐藏设备连接布局
                notFoundLayout.setVisibility(View.GONE);   // 隐藏没有发现设备布局

                // Each entry into SEARCHING posts its own check; ten seconds later it reads the
                // sink count again and moves to NOT_FOUND only if it is still zero, so sinks found
                // meanwhile leave the layout alone.
                handler.postDelayed(() -> {
                    int sinkSize = SinkManager.getInstance().getSinks().size();  // 获取sink数量
                    if (sinkSize == 0) {
                        updateUi(SearchState.NOT_FOUND); // 10秒后仍无设备就显示未发现设备
                    }
                }, 10 * 1000);
                break;

            case NOT_FOUND: // 没有发现设备
                // The search keeps running while the not-found layout with its scan and code links
                // is shown.
                BootService.sendCommand(context.getApplicationContext(), BootService.CMD_SEARCH);
                searchingLayout.setVisibility(View.GONE); // 隐藏正在搜索设备布局
                deviceListLayout.setVisibility(View.GONE); // 隐藏设备连接布局
                notFoundLayout.setVisibility(View.VISIBLE); // 显示没有发现设备布局
                break;

            case LISTING: // 有sink可用投屏
                // Unlike the other two states, LISTING sends no search command and schedules no
                // check.
                searchingLayout.setVisibility(View.GONE); // 隐藏正在搜索设备布局
                deviceListLayout.setVisibility(View.VISIBLE); // 展示列表布局
                notFoundLayout.setVisibility(View.GONE); // 隐藏未发现设备布局
                break;
        }
    }
}
