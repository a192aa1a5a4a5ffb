/*
 * Drives casting the screen to a sink: a sink arrives through onActivityResult with REQUEST_SINK
 * or through sendConnectRequest, becomes current in SinkManager, and then either goes straight to
 * the system screen-capture consent request (local sink) or first runs a CommandClient handshake
 * whose callbacks are posted through handler. The consent result comes back with
 * REQUEST_SCREEN_CAPTURE: approval hands the result data to ScreenService and moves the activity
 * to the background, while refusal clears the current sink and cancels the handshake. The
 * connector field and SinkManager's current sink are the shared state. The empty hooks are left
 * for subclasses, and runtime microphone and camera permissions go through EasyPermissions.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

import app.command.CommandClient;
import app.device.SinkInfo;
import app.device.SinkManager;
import app.cast.sender.core.util.ActivityHelper;
import app.util.NetworkUtils;
import app.cast.sender.ui.common.util.EventReporter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talrelia.screensender.R;
import com.talrelia.screensender.aircast.app.ScreenService;
import com.talrelia.screensender.aircast.settings.Setting;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AppFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "AppFragment";

    public static final int REQUEST_SCREEN_CAPTURE = 1;
    public static final int REQUEST_SINK = 2;
    public static final int REQUEST_RECORD_AUDIO = 101;
    public static final int REQUEST_CAMERA = 102;

    /**
     * Set in onAttach and null before it; the connector, permission checks and system-service
     * lookups all read it.
     */
    public Context context;

    @Override
    @CallSuper
    public void onAttach(@NonNull Context context) {
        Log.d(TAG, "onAttach()  ");
        super.onAttach(context);
        // Subclasses that use context in onCreate depend on this running first, since onAttach
        // precedes onCreate.
        this.context = context;
    }

    @Override
    @CallSuper
    public void onDestroy() {
        super.onDestroy();
        // Stops any handshake still in progress when the fragment is destroyed, so its callbacks
        // stop arriving.
        if (connector != null) connector.stop();
    }

    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every CommandClient callback is re-posted through it so that the UI hooks run on that
     * thread.
     */
    public Handler handler = new Handler();

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        refreshCastState();
    }

    @Override
    @CallSuper
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are handled here; any other result is ignored.
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            handleRecordScreenRequest(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_SINK) {
            if (data != null) {
                // Expects the chosen sink as a serializable extra named "sink"; if the data or the
                // extra is missing, nothing happens.
                final SinkInfo sink = (SinkInfo) data.getSerializableExtra("sink");
                if (sink == null) return;
                sendConnectRequest(sink);
            }
        }
    }

    public void refreshCastState() {
    }

    public void onSinkAccepted() {

    }

    public void onSinkRefused() {

    }

    private CommandClient connector;

    public void startConnector() {
        // The client targets whatever sink is current at this moment, so the current sink must
        // already be set (sendConnectRequest does this). This replaces the connector reference
        // without stopping the old one, so callers stop it first.
        connector = new CommandClient(context, SinkManager.getInstance().getCurrent());
        connector.setListener(new CommandClient.CommandListener() {
            @Override
            public void onError() {
                // Error, busy and refused each report their own event code and then all end in
                // onSinkRefused.
                handler.post(() -> {
                    EventReporter.report(8, context);
                    onSinkRefused();
                });
            }

            @Override
            public void onBusy() {
                handler.post(() -> {
                    EventReporter.report(3, context);
                    onSinkRefused();
                });
            }

            @Override
            public void onRefused() {
                Log.d(TAG, "onRefuse() ");
                handler.post(() -> {
                    EventReporter.report(5, context);
                    onSinkRefused();
                });
            }

            @Override
            public void onAccepted() {
                Log.d(TAG, "onAccept() ");
                handler.post(() -> {
                    // An accepting remote sink leads to the same consent request that a local sink
                    // gets directly, and the subclass is told afterwards.
                    doStartCastLocal();
                    onSinkAccepted();
                });
            }

            @Override
            public void onConnected() {
                handler.post(() -> EventReporter.report(4, context));
            }
        });
        connector.start();
    }

    public static void startCastLocal(AppFragment appFragment) {
        appFragment.doStartCastLocal();
    }

    private void handleRecordScreenRequest(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "handleRecordScreenRequest() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode);
        if (requestCode != REQUEST_SCREEN_CAPTURE) return;
        // On refusal or cancellation, the current sink is cleared and the remote side gets a
        // cancel before the connection closes. The connector field is not nulled, so onDestroy
        // still calls stop on it.
        if (resultCode != Activity.RESULT_OK) {
            SinkManager.getInstance().setCurrent(null);
            EventReporter.report(9, context);
            if (connector != null) {
                connector.sendCancel();
                connector.close();
            }
            return;
        }
        // The command channel is no longer needed once consent is given. ScreenService receives
        // the current sink together with the consent Intent.
        if (connector != null) connector.close();
        ScreenService.startCapture(context, SinkManager.getInstance().getCurrent(), data);
        ActivityHelper.moveToBackground(getActivity());
    }

    @CallSuper
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    @CallSuper
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied and re-invokes
        // the @AfterPermissionGranted method whose code matches.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.bq_ss_remind)
                    .setRationale(R.string.bq_ss_permissions)
                    .build()
                    .show();
        }
    }

    /**
     * When the user grants the permission, EasyPermissions calls this method again; hasPermissions
     * then passes and onRecordAudioReady runs. A denial goes to onPermissionsDenied instead.
     */
    @AfterPermissionGranted(REQUEST_RECORD_AUDIO)
    public void requiresPermissionRecordAudio() {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(context, perms)) {
            Log.d(TAG, "requiresPermissionRecordAudio() called");
            onRecordAudioReady();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.bq_ss_perm_tips),
                    REQUEST_RECORD_AUDIO, perms);
        }
    }

    public void onRecordAudioReady() {

    }

    public void onCameraReady() {

    }

    /**
     * Follows the same re-entry pattern as the microphone check, keyed on REQUEST_CAMERA and
     * ending in onCameraReady.
     */
    @AfterPermissionGranted(REQUEST_CAMERA)
    public void requiresPermissionCamera() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(context, perms)) {
            Log.d(TAG, "requiresPermissionCamera() called");
            onCameraReady();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.bq_ss_perm_tips),
                    REQUEST_CAMERA, perms);
        }
    }


    /**
     * sinkInfo must be non-null. A repeat request for the host the running connector already
     * targets is ignored. Otherwise the old connector is stopped, any running capture service is
     * stopped, and the sink becomes current. Only non-local sinks go through the connector; a local
     * sink goes straight to the capture consent request.
     */
    public void sendConnectRequest(final SinkInfo sinkInfo) {
        Log.d(TAG, "sendConnectRequest: ");
        if (connector != null) {
            // A connector that has stopped running does not block a retry to the same host; it is
            // stopped and replaced below.
            if (connector.isRunning() && connector.getHost().equals(sinkInfo.getHost())) {
                // Already connecting to this host
                EventReporter.report(10, context);
                return;
            }
            connector.stop();
        }
        // Any capture that is running stops before the current sink is replaced.
        ScreenService.stopServiceIfRunning(context);
        SinkManager.getInstance().setCurrent(sinkInfo);
        if (sinkInfo.isLocal()) {
            doStartCastLocal();
        } else {
            startConnector();
        }
    }

    private void doStartCastLocal() {
        Log.d(TAG, "doStartCastLocal() ");
        // startActivityForResult needs the fragment attached. If the accept callback lands after
        // detach, the consent request is skipped without notice.
        if (isAdded()) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, REQUEST_SCREEN_CAPTURE);
        }
    }

    /**
     * Fills two text views with the current Wi-Fi SSID and this device's configured name.
     */
    public class WifiInfoView {
        private TextView tvNetwork;
        private TextView tvIP;

        /**
         * This must run before refreshWifiInfo does anything; until then the null check there
         * makes refreshing a no-op.
         */
        public void bindViews(View rootView, String param) {
            tvNetwork = rootView.findViewById(R.id.tvNetwork);
            tvIP = rootView.findViewById(R.id.tvIP);
        }

        public void refreshWifiInfo() {
            Log.d(TAG, "refreshWifiInfo() called");
            if (tvNetwork == null || tvIP == null) return;
            tvNetwork.setText(getString(R.string.bq_ss_curr_network, NetworkUtils.getWifiSsid(context)));
            // Despite the view's id, this shows the device name from Setting, not an address.
            tvIP.setText(getString(R.string.bq_ss_local_name, Setting.get().getName()));
        }

        public void release() {

        }
    }

    public void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    public void showToastResId(int id) {
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }
}
