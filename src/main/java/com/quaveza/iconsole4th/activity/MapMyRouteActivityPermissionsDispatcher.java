/*
 * Gates the activity's connectDevice call behind the Bluetooth permission. If the permission is
 * already held, connectDevice runs at once; otherwise the system is asked under request code 11,
 * and the result comes back through onRequestPermissionsResult, which runs connectDevice on grant
 * or the activity's denial handler on refusal.
 */
package com.quaveza.iconsole4th.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MapMyRouteActivityPermissionsDispatcher {

  private static final int REQUEST_CONNECTDEVICE = 11;

  private static final String[] PERMISSION_CONNECTDEVICE =
      new String[] {"android.permission.BLUETOOTH"};

  private MapMyRouteActivityPermissionsDispatcher() {}

  static void connectDeviceWithPermissionCheck(MapMyRouteActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CONNECTDEVICE)) {
      target.connectDevice();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CONNECTDEVICE, REQUEST_CONNECTDEVICE);
    }
  }

  /**
   * The activity forwards its permission results here; any request code other than 11 is ignored.
   */
  static void onRequestPermissionsResult(MapMyRouteActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CONNECTDEVICE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.connectDevice();
        } else {
          target.showDeniedForLocation();
        }
        break;
      default:
        break;
    }
  }
}
