/*
 * Base activity that gives subclasses toast helpers, a reusable progress spinner, a fixed font
 * scale and EasyPermissions handling. The progress dialog is created on the first showProgress and
 * kept for later show and dismiss calls. getResources resets any non-default font scale, and
 * onConfigurationChanged calls it so a new configuration gets the same treatment. Permission
 * results pass from onRequestPermissionsResult to EasyPermissions. It calls the denied callback
 * and, once all of a request is granted, reruns the method annotated with the matching request
 * code.
 */
package com.talrelia.screensender.sender.app;

import app.util.BroadcastHelper;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.talrelia.screensender.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AppBaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "AppBaseActivity";
    public static final int REQUEST_LOCATION_PERMISSION = 100;
    public static final int REQUEST_RECORD_AUDIO_PERMISSION = 101;
    private ProgressDialog mProgressDialog;

    public AppBaseActivity() {
    }

    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        if (this.mProgressDialog == null) {
            // ProgressDialog.show already displays the dialog; the transparent background and bare
            // ProgressBar leave only a spinner visible.
            this.mProgressDialog = ProgressDialog.show(this, null, null);
            this.mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.mProgressDialog.setContentView(new ProgressBar(this));
        }

        this.mProgressDialog.show();
    }

    public Resources getResources() {
        Resources resources = super.getResources();
        // Any scale other than 1.0 is replaced by a default Configuration, whose fontScale is 1.0,
        // so text ignores the system font size. For example, at 1.3 the update runs once, and
        // later calls see 1.0 and skip it.
        if (resources.getConfiguration().fontScale != 1.0F) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return resources;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1.0F) {
            this.getResources();
        }

        super.onConfigurationChanged(newConfig);
    }

    public void onPause() {
        super.onPause();
    }

    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only when a permission was denied for good; an ordinary
        // denial does nothing here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            (new AppSettingsDialog.Builder(this)).setTitle(R.string.bq_ss_remind).setRationale(R.string.bq_ss_permissions).build().show();
        }
    }

    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void onResume() {
        super.onResume();
    }

    @AfterPermissionGranted(REQUEST_LOCATION_PERMISSION)
    public void requiresPermissionLocation() {
        // All three must be held; if any one is missing, the whole set is requested again.
        String[] perms = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE"};
        if (EasyPermissions.hasPermissions(this.getApplicationContext(), perms)) {
            Log.d(TAG, "requiresPermissionLocation() called");
            // This broadcast goes out only once the location and phone-state permissions are in
            // place.
            BroadcastHelper.send(this.getApplicationContext(), "wifi.conn.ok");
        } else {
            EasyPermissions.requestPermissions(this, this.getString(R.string.bq_ss_perm_tips), REQUEST_LOCATION_PERMISSION, perms);
        }

    }

    @AfterPermissionGranted(REQUEST_RECORD_AUDIO_PERMISSION)
    public void requiresPermissionRecordAudio() {
        String[] perms = new String[]{"android.permission.RECORD_AUDIO"};
        if (EasyPermissions.hasPermissions(this.getApplicationContext(), perms)) {
            Log.d(TAG, "requiresPermissionRecordAudio() called");
        } else {
            EasyPermissions.requestPermissions(this, this.getString(R.string.bq_ss_perm_tips), REQUEST_RECORD_AUDIO_PERMISSION, perms);
        }

    }

    public void showToastResource(int rscID) {
        Toast.makeText(this, rscID, Toast.LENGTH_SHORT).show();
    }

    public void dismissProgress() {
        // Dismiss keeps the instance so a later showProgress reuses it; before any showProgress
        // this does nothing.
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }

    }
}
