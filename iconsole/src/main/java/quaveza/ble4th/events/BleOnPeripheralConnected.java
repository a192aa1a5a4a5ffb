package quaveza.ble4th.events;

import quaveza.ble4th.BLEPeripheral;

/**
 * Posted on BLEManager's event bus when a peripheral is connected.
 */
public class BleOnPeripheralConnected {
    public final BLEPeripheral peripheral;

    public BleOnPeripheralConnected(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
