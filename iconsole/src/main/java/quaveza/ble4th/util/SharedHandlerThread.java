/*
 * Lazily starts one shared background HandlerThread under the class lock and hands out Handlers
 * bound either to that thread's looper or to the main looper.
 */
package quaveza.ble4th.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class SharedHandlerThread {

    static HandlerThread handlerThread;

    public static HandlerThread getSharedHandlerThread() {
        synchronized (SharedHandlerThread.class) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("iConsole Lib Thread");
                handlerThread.start();
            }
        }
        return handlerThread;
    }

    public static Handler createHandler() {
        // getLooper blocks until the started thread has prepared its looper.
        return new Handler(getSharedHandlerThread().getLooper());
    }

    public static Handler createMainLooperHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
