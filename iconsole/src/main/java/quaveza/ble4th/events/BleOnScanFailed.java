package quaveza.ble4th.events;

/**
 * Posted on BLEManager's event bus when a scan fails.
 */
public class BleOnScanFailed {
    public final int errorCode;

    public BleOnScanFailed(int errorCode) {
        this.errorCode = errorCode;
    }
}
