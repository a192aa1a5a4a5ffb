// Stand-in for the AppDevice "adble" utility library (appdevice.adble.utility, not served by any
// Maven repository): the log calls of quaveza.ble4th, written to android.util.Log.
package appdevice.adble.utility;

import android.util.Log;

public class ADLog {
    public static void e(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }
}
