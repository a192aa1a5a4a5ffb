package app.util;

import android.content.Context;
import android.os.PowerManager;

/** Keeps the CPU awake while a service runs; release ends that. */
public class ServiceHelper {

    private final PowerManager.WakeLock wakeLock;

    public ServiceHelper(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "screensender:service");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    /** waitForNoProximity: release only once the proximity sensor no longer reports an object. */
    public void release(boolean waitForNoProximity) {
        if (wakeLock.isHeld()) {
            wakeLock.release(waitForNoProximity ? PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY : 0);
        }
    }
}
