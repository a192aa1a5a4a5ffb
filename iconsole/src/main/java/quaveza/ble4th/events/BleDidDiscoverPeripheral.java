package quaveza.ble4th.events;

import quaveza.ble4th.BLEPeripheral;

/**
 * Posted on BLEManager's event bus when a peripheral is found by a scan.
 */
public class BleDidDiscoverPeripheral {
    public final BLEPeripheral peripheral;

    public BleDidDiscoverPeripheral(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
