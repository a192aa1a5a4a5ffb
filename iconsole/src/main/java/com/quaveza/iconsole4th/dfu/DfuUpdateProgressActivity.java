/*
 * Checks a cloud service for newer firmware for a Bluetooth device, downloads the file into the
 * app cache while showing progress, and flashes it by one of two paths chosen by the reported
 * chipset. onCreate reads the device and version data from intent extras, builds the current
 * version key and starts the firmware-info request. The reply fills firmwareInfo and newVerStr,
 * which the download, the Nordic DFU start and the FreqChip OTA all reuse to rebuild the same
 * cache file name. Nordic progress arrives through a DFU progress listener, while FreqChip
 * connection results are relayed as EventBus events that the subscriber methods handle on the main
 * thread. The resumed, dfuCompleted and dfuError fields let Nordic results that arrive while the
 * activity is paused be replayed in onResume.
 */
package com.quaveza.iconsole4th.dfu;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quaveza.ble4th.BLEManager;

import com.quaveza.iconsole4th.CloudControl;
import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.activity.BaseActivity;
import com.quaveza.iconsole4th.dfu.freqchip.FreqChipOtaManager;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipConnectedEvent;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipDisconnectEvent;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipDoneUpgradeEvent;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipFailedToConnectEvent;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipFoundServiceEvent;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipHasNoServiceEvent;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipProgressEvent;
import com.quaveza.iconsole4th.util.LogoUtil;

import java.io.File;
import java.io.IOException;

import no.nordicsemi.android.ble.observer.ConnectionObserver;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DfuUpdateProgressActivity extends BaseActivity {

    /**
     * Raw version strings from the launching intent. currVerStr is hwVer with its dots removed,
     * followed by fwVer; for example, "1.2" and "34" give "1234". currVerStr stays null when hwVer
     * is absent.
     */
    String hwVer = null;
    String fwVer = null;
    String macAddress = null;
    String deviceName = null;
    /**
     * Optional extra. When it is set, it replaces everything after the first eight characters of
     * the server's latest_version.
     */
    String preferredVersion = null;
    String currVerStr = null;
    /**
     * Set only when the server offers a version that differs from currVerStr. The cached firmware
     * file is named newVerStr, then a dot, then file_type, so the download and both flashing paths
     * must see the same value.
     */
    String newVerStr = null;
    /**
     * Used only by the FreqChip connection. The Nordic path addresses the device by macAddress
     * instead.
     */
    BluetoothDevice bluetoothDevice = null;
    /**
     * Written on the OkHttp callback thread from the info response, then read later on the UI
     * thread for chipset, file_type and changelog.
     */
    FirmwareInfo firmwareInfo = null;

    /**
     * The progress listener receives events from the DFU service and updates the UI accordingly.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {

        // Each phase callback before data transfer makes the bar indeterminate, because no byte
        // count is known yet, and puts the phase name in the percentage label.
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            textPercentage.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            textPercentage.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            textPercentage.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            textPercentage.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            textPercentage.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // The completion screen is shown at once, even while paused. Only the follow-up and
            // the notification removal wait for a resumed activity; otherwise dfuCompleted defers
            // them to onResume.
            markAsUpdateCompleted();
            if (resumed) {
                // A Handler built with no argument uses the Looper of the current thread, so this
                // callback must arrive on a thread that has one.
                new Handler().postDelayed(() -> {
                    onTransferCompleted();
                    final NotificationManager manager = (NotificationManager) DfuUpdateProgressActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    //remove notification
                    manager.cancel(DfuService.NOTIFICATION_ID);
                }, 200);
            } else {
                dfuCompleted = true;
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // Unlike completion and error, this path does not check resumed, so an abort while
            // paused is not replayed in onResume.
            textPercentage.setText(R.string.dfu_status_aborted);
            new Handler().postDelayed(() -> {
                onUploadCanceled();

                // remove the DFU notification
                final NotificationManager manager = (NotificationManager) DfuUpdateProgressActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(DfuService.NOTIFICATION_ID);
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
            // For example, percent 47 shows as "47%".
            textPercentage.setText(String.format("%d%%", percent));
            // With partsTotal 2 and currentPart 1, the message uses the part-numbered string. A
            // single-part upload uses the plain uploading text.
            if (partsTotal > 1) {
                txvMessage.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            } else {
                txvMessage.setText(R.string.dfu_status_uploading);
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            if (resumed) {
                showErrorMessage(message);
                new Handler().postDelayed(() -> {
                    // remove the DFU notification
                    final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(DfuService.NOTIFICATION_ID);
                }, 200);
            } else {
                // While paused, only the latest error is kept. A second error before resume
                // overwrites the first.
                dfuError = message;
            }
        }
    };
    /**
     * true if DFU completed while activity was in background.
     */
    private boolean dfuCompleted;
    /**
     * If error occurred while the activity was in the background, it will be stored here.
     */
    private String dfuError;
    /**
     * True if progress activity is in resumed state.
     */
    private boolean resumed;
    /**
     * View references bound once in initView. Every UI update below depends on these being set.
     */
    private ImageView ivIcon;
    private TextView txvMessage;
    private TextView txvVersionInfo;
    private TextView txvWarning;
    private Button btnDownloadAndUpdate;
    private ProgressBar progressBar;
    private TextView textPercentage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu_update_progress);

        // initView must run before checkNewFirmware, because the network callbacks write to these
        // views.
        initView();
        setupActionbar();

        hwVer = getIntent().getStringExtra("hwVer");
        fwVer = getIntent().getStringExtra("fwVer");
        macAddress = getIntent().getStringExtra("macAddress");
        deviceName = getIntent().getStringExtra("deviceName");
        preferredVersion = getIntent().getStringExtra("preferredFirmwareVersion");
        bluetoothDevice = getIntent().getParcelableExtra("bluetoothDevice");

        if (hwVer != null) {
            currVerStr = hwVer.replace(".", "") + fwVer;
        }

        // Returns at once when any version value is missing, which leaves the layout's initial
        // message in place.
        checkNewFirmware();

        // Registering here and unregistering in onDestroy keeps DFU updates reaching this activity
        // while it is paused, which the resumed flag and the deferred fields rely on.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
        // EventBus rejects registration of a class with no @Subscribe methods; the FreqChip
        // handlers at the end of the class satisfy this.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ivIcon = findViewById(R.id.ivIcon);
        txvMessage = findViewById(R.id.txvMessage);
        txvVersionInfo = findViewById(R.id.txvVersionInfo);
        txvWarning = findViewById(R.id.txvWarning);
        btnDownloadAndUpdate = findViewById(R.id.btnDownloadAndUpdate);
        progressBar = findViewById(R.id.progressBar);
        textPercentage = findViewById(R.id.textPercentage);
    }

    private void setupActionbar() {
        // getSupportActionBar is used without a null check, so the activity theme must supply an
        // action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View mCustomActionBar = LayoutInflater.from(this).inflate(R.layout.layout_custom_actionbar, null);
        actionBar.setCustomView(mCustomActionBar);
        actionBar.setDisplayShowCustomEnabled(true);

        TextView txvTitle = mCustomActionBar.findViewById(R.id.txvTitle);
        ImageButton imbLeftButton = mCustomActionBar.findViewById(R.id.ibLeft);
        ImageButton imbRight1 = mCustomActionBar.findViewById(R.id.ibRight1);
        txvTitle.setText(R.string.pageTitleUpdateDevice);
        imbLeftButton.setImageResource(R.drawable.ic_cancel);
        imbRight1.setVisibility(View.INVISIBLE);
        // The custom bar's left button cancels rather than navigating up. onCancelUpload
        // disconnects and closes the page unless the DFU service is still running.
        imbLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelUpload();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate, so no callback reaches a destroyed activity's
        // views.
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // A completion or error stored while paused is replayed once here.
        if (dfuCompleted) {
            onTransferCompleted();
        }
        if (dfuError != null) {
            showErrorMessage(dfuError);
        }
        // Both flags are reset after the notification is cleared, so a later resume does not
        // repeat the replay.
        if (dfuCompleted || dfuError != null) {
            // DFU finished while in background, remove the notification
            final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(DfuService.NOTIFICATION_ID);

            dfuCompleted = false;
            dfuError = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, Nordic completion and error results are stored instead of shown.
        resumed = false;
    }

    @Override
    protected void initCustomTheme() {
        super.initCustomTheme();

        // ColorStateList uses the first state spec that matches. Enabled buttons therefore get the
        // theme color and disabled ones the secondary color, for both tint and text.
        final int[][] states = {{android.R.attr.state_enabled}, // enabled
                {-android.R.attr.state_enabled}, // disabled
        };
        final int[] colors = {
                Color.parseColor(LogoUtil.getThemeColor()),
                Color.parseColor(LogoUtil.getThemeSecondaryColor())
        };

        final ColorStateList colorStateList = new ColorStateList(states, colors);
        btnDownloadAndUpdate.setBackgroundTintList(colorStateList);
        btnDownloadAndUpdate.setTextColor(colorStateList);
    }

    private void checkNewFirmware() {
        if (hwVer == null || fwVer == null || currVerStr == null) {
            return;
        }

        String url = CloudControl.WA_DFU_FIRMWARE_INFO + currVerStr;
        final Request request = new Request.Builder().url(url).build();
        // Both callbacks run on an OkHttp worker thread, so every UI change goes through
        // runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only the message changes; nothing enables the download button.
                runOnUiThread(() -> txvMessage.setText(R.string.str_dfu_update_progress__check_failed));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as text first. A parse failure is swallowed and leaves
                // firmwareInfo null, which leads to the no-update branch.
                final String json = response.body().string();
                try {
                    firmwareInfo = SharedGson.fromJson(json, FirmwareInfo.class);
                    Log.d("firmware info", json);
                } catch (Exception e) {
                    //
                }
                // chipset, file_type and latest_version are all required, because later steps name
                // the file and choose the flashing path from them.
                if (firmwareInfo != null && firmwareInfo.chipset != null && firmwareInfo.file_type != null && firmwareInfo.latest_version != null) {
                    //替用戶挑選指定的韌體版本
                    String latest_version = firmwareInfo.latest_version;
                    if (preferredVersion != null) {
                        // For example, latest_version "0102030405" with preferredVersion "07"
                        // becomes "0102030407".
                        latest_version = latest_version.substring(0, 8) + preferredVersion;
                    }
                    // Only a ten-character version that differs from currVerStr counts as new. A
                    // preferred version whose length is not two therefore fails the length check
                    // and reports no update.
                    if (latest_version.equals(currVerStr) || latest_version.length() != 10) {
                        showNoFirmwareAvailable();
                    } else {
                        newVerStr = latest_version;
                        // Only the last two characters are shown to the user; for example, "07"
                        // from "0102030407".
                        showNewFirmwareAvailable(latest_version.substring(latest_version.length() - 2));
                        runOnUiThread(() -> txvVersionInfo.setText(firmwareInfo.changelog));
                    }
                } else {
                    showNoFirmwareAvailable();
                }
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. It reads newVerStr and firmwareInfo, which
     * this class sets before showNewFirmwareAvailable, the only place here that enables the
     * button.
     */
    public void onDownloadPressed(View view) {
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.setImageResource(R.drawable.ic_firmware_download);
        txvWarning.setVisibility(View.VISIBLE);
        // Disabling the button blocks a second download while this one runs.
        btnDownloadAndUpdate.setEnabled(false);
        txvMessage.setText(R.string.str_dfu_update_progress__downloading);
        txvVersionInfo.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        textPercentage.setVisibility(View.VISIBLE);

        String url = CloudControl.WA_DFU_FIRMWARE_DOWNLOAD + newVerStr + "." + firmwareInfo.file_type;
        OkHttpClient client = new OkHttpClient.Builder()
            .addNetworkInterceptor(chain -> {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                        @Override
                        public void update(long bytesRead, long contentLength, boolean done) {
                            // A body of unknown length (-1) gives no percentage.
                            if (contentLength <= 0) return;
                            // The double division avoids integer truncation. For example, 512000
                            // of 1024000 bytes gives 50, where long division would give 0 until
                            // the end.
                            final int percent = (int) (((double) bytesRead / contentLength) * 100);
                            // update is called on the OkHttp thread that reads the body, so the
                            // views are changed on the UI thread.
                            runOnUiThread(() -> {
                                progressBar.setProgress(percent);
                                textPercentage.setText(String.format("%d%%", percent));
                            });
                        }
                    }))
                    .build();
            })
            .build();
        client.newCall(new Request.Builder().url(url).addHeader("Content-Type", "application/json").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSource source = response.body().source();
                // Reading the bytes pulls the whole body through the progress-reporting source, so
                // the bar advances during this call.
                byte[] bytes = response.body().bytes();
                // An error status carries an error body, not the firmware.
                if (!response.isSuccessful()) {
                    showDownloadFailed();
                    return;
                }
                if (source != null) {
                    File cacheDir = getCacheDir();
                    File outputFile = new File(cacheDir, newVerStr + "." + firmwareInfo.file_type);
                    // Compares canonical paths, so a server-supplied name that would resolve
                    // outside the cache directory, for example one containing "../", fails the
                    // download.
                    if (!outputFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                        showDownloadFailed();
                        return;
                    }
                    // The firmware is held in memory and written at once. Try-with-resources
                    // closes the sink even if the write throws, and the IOException leaves
                    // onResponse.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(outputFile))) {
                        sink.write(bytes);
                    }

                    // A chipset other than "nordic" or "freqchip" leaves the file downloaded but
                    // starts no update.
                    if (firmwareInfo.chipset.equals("nordic")) {
                        // Both flashing paths touch views and must start on the UI thread. The
                        // null argument stands for the missing click view.
                        runOnUiThread(() -> onUploadClicked(null));
                    } else if (firmwareInfo.chipset.equals("freqchip")) {
                        runOnUiThread(() -> upgradeFreqchip());
                    }
                }
            }
        });
    }

    /**
     * Called when new update is available and ready to download.
     */
    private void showNewFirmwareAvailable(String newVer) {
        // Runs from the OkHttp thread, hence the switch to the UI thread. newVer is only the
        // two-character suffix.
        runOnUiThread(() -> {
            txvMessage.setText(getString(R.string.fmt_dfu_update_progress__a_new_version_is_avaiable_version, newVer));
            btnDownloadAndUpdate.setEnabled(true);
        });
    }

    /**
     * Called as follows:
     * - new firmware is not available
     */
    private void showNoFirmwareAvailable() {
        runOnUiThread(() -> {
            txvMessage.setText(R.string.str_dfu_update_progress__there_are_no_update_available);
        });
    }

    private void showDownloadFailed() {
        runOnUiThread(() -> {
            txvMessage.setText(R.string.str_dfu_update_progress__download_failed);
            // The button stays disabled after a failure, so the download cannot be retried from
            // this screen.
            btnDownloadAndUpdate.setEnabled(false);
        });
    }

    /**
     * Method called when file transfer has ended successfully.
     */
    private void onTransferCompleted() {

    }

    /**
     * Marks the update as completed in the UI and closes this page after 3 seconds.
     */
    private void markAsUpdateCompleted() {
        // Touches views directly, so callers must be on the main thread. The FreqChip subscriber
        // gets there through its thread mode.
        ivIcon.setImageResource(R.drawable.ic_baseline_check_circle_outline_24);
        txvWarning.setVisibility(View.INVISIBLE);
        textPercentage.setText(R.string.dfu_status_completed);
        txvMessage.setText(R.string.str_dfu_update_progress__update_completed);
        // Three seconds later onCancelUpload disconnects. It closes the page only if the DFU
        // service has stopped by then.
        mHandler.postDelayed(() -> {
            onCancelUpload();
        }, 3000L);
    }

    /**
     * Starts the Nordic DFU upload of the downloaded firmware, or pauses it if the DFU service is already running.
     */
    public void onUploadClicked(final View view) {
        // Pressing while the service runs sends a pause broadcast instead of starting a second
        // upload.
        if (isDfuServiceRunning()) {
            pauseUpload();
            return;
        }

        ivIcon.setImageResource(R.drawable.ic_firmware_update);
        textPercentage.setText(R.string.str_dfu_update_progress__download_completed);
        txvMessage.setText(R.string.str_dfu_upadte_progress__updating);

        // We have all required data, let's start the service
        try {
            // Any exception while configuring or starting the service is only printed, and the
            // screen keeps the updating text.
            final DfuServiceInitiator starter = new DfuServiceInitiator(macAddress)
                .setDeviceName(deviceName)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(false)
                .setPacketsReceiptNotificationsValue(DfuServiceInitiator.DEFAULT_PRN_VALUE)
                .setPrepareDataObjectDelay(400L)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Only with an SDK >= 26 are notifications able to have a channel.
                DfuServiceInitiator.createDfuNotificationChannel(mContext);
            }

            // Rebuilds the cache file name the download wrote. setZip is given a null Uri, so the
            // path argument names the file.
            final File file = new File(getCacheDir(), newVerStr + "." + firmwareInfo.file_type);
            starter.setZip(null, file.getAbsolutePath());
            starter.start(this, DfuService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the running DFU service to pause.
     */
    private void pauseUpload() {
        // The broadcast stays within this process, where the running DFU service listens for its
        // control actions.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        final Intent pauseAction = new Intent(DfuService.BROADCAST_ACTION);
        pauseAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_PAUSE);
        manager.sendBroadcast(pauseAction);
    }

    /**
     * Called when user press the CANCEL button. Disconnects the device and closes this page unless the DFU service is running.
     */
    public void onCancelUpload() {
        // Each disconnect has its own try, so a failure in one does not stop the other or the
        // finish check.
        try {
            BLEManager.getInstance().cancelPeripheralConnection();
        } catch (Exception e) {
            //
        }

        try {
            if (freqChipOtaManager != null) {
                freqChipOtaManager.disconnect().enqueue();
            }
        } catch (Exception e) {
            //
        }
        // Clearing the field stops a later no-service event from issuing a second disconnect.
        freqChipOtaManager = null;

        // While a Nordic DFU is still running, the page stays open.
        if (!isDfuServiceRunning()) {
            finish();
        }
    }

    /**
     * Called when the upload has been canceled.
     */
    public void onUploadCanceled() {

    }

    /**
     * Called when an error occurred during DFU.
     *
     * @param message the error message
     */
    private void showErrorMessage(final String message) {
    }

    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // On newer Android versions getRunningServices still returns the caller's own services,
        // and that covers DfuService.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps a response body so that every read reports the running byte total. Type and length
     * pass through unchanged.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is built once and reused. A second wrapper would start its own
            // count at zero while reading the same underlying source.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Also called on the final -1 read, which reports done with the total
                    // unchanged. The length can be -1 when unknown, and the download listener
                    // skips that case.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    interface ProgressListener {
        /**
         * Receives the running bytes read, the declared length (possibly -1), and whether the end
         * was reached.
         */
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Holds the active FreqChip manager so that onCancelUpload and the no-service handler can
     * disconnect it. It is null when no FreqChip upgrade has been started or after a cancel.
     */
    FreqChipOtaManager freqChipOtaManager = null;
    private void upgradeFreqchip() {
        ivIcon.setImageResource(R.drawable.ic_firmware_update);
        txvMessage.setText(R.string.str_dfu_upadte_progress__updating);
        textPercentage.setText("");

        // Connection callbacks are turned into EventBus events, so their UI updates run in the
        // MAIN_ORDERED subscribers. The ready callback, by contrast, starts the OTA directly.
        FreqChipOtaManager manager = new FreqChipOtaManager(mContext);
        freqChipOtaManager = manager;
        manager.setConnectionObserver(new ConnectionObserver() {
            @Override
            public void onDeviceConnecting(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onDeviceConnected(@NonNull BluetoothDevice device) {
                EventBus.getDefault().post(new FreqChipConnectedEvent());
            }

            @Override
            public void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason) {
                EventBus.getDefault().post(new FreqChipFailedToConnectEvent());
            }

            @Override
            public void onDeviceReady(@NonNull BluetoothDevice device) {
                // Once the link is ready, the OTA reads the same cache file the download wrote.
                File outputFile = new File(getCacheDir(), newVerStr + "." + firmwareInfo.file_type);
                manager.startOTA(outputFile.getAbsolutePath());
            }

            @Override
            public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {

            }

            @Override
            public void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason) {
                EventBus.getDefault().post(new FreqChipDisconnectEvent());
            }
        });
        // Connects with a 100000 ms timeout, retrying up to three times 100 ms apart. Results
        // arrive through the observer, which is why it is set before this call.
        manager.connect(bluetoothDevice).timeout(100000).retry(3, 100).enqueue();
    }

    /**
     * MAIN_ORDERED queues each event to the main thread in posting order, even when it is posted
     * from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void freqchipConnected(FreqChipConnectedEvent event) {
        progressBar.setIndeterminate(true);
        textPercentage.setText(R.string.dfu_status_connecting);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void freqchipDisconnected(FreqChipDisconnectEvent event) {
        progressBar.setIndeterminate(true);
        textPercentage.setText(R.string.disconnected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void freqchipDoneUpgrade(FreqChipDoneUpgradeEvent event) {
        // Completion later reaches onCancelUpload, which disconnects this manager and clears the
        // field.
        markAsUpdateCompleted();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void freqchipFailedToConnect(FreqChipFailedToConnectEvent event) {
        // Uses literal strings rather than resources. It leaves the progress bar in whatever state
        // the last event set.
        txvWarning.setVisibility(View.INVISIBLE);
        textPercentage.setText("Failed");
        txvMessage.setText("Failed to connect to device");
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void freqchipFoundService(FreqChipFoundServiceEvent event) {
        progressBar.setIndeterminate(true);
        textPercentage.setText(R.string.dfu_status_starting);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void freqchipHasNoService(FreqChipHasNoServiceEvent event) {
        txvWarning.setVisibility(View.INVISIBLE);
        textPercentage.setText("Failed");
        txvMessage.setText("Has no OTA support");
        // The disconnect later fires the observer's disconnected callback, whose event replaces
        // "Failed" with the disconnected text.
        if (freqChipOtaManager != null) {
            freqChipOtaManager.disconnect().enqueue();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void freqchipProgress(FreqChipProgressEvent event) {
        progressBar.setIndeterminate(false);
        // The progress value from the event is shown directly as a percentage.
        progressBar.setProgress(event.getProgress());
        textPercentage.setText(String.format("%d%%", event.getProgress()));
        // Each progress event also restores the updating icon and message, returning the screen to
        // the upload view after any connection-phase label.
        ivIcon.setImageResource(R.drawable.ic_firmware_update);
        txvMessage.setText(R.string.str_dfu_upadte_progress__updating);
    }

}
