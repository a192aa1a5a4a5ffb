package app.util;

import android.os.Build;

/** What this device is: brand, model and Android version. */
public class DeviceInfo {

    public final String brand = Build.BRAND;
    public final String model = Build.MODEL;
    public final int sdkInt = Build.VERSION.SDK_INT;
}
