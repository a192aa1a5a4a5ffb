package quaveza.ble4th.events;

import quaveza.ble4th.BLEPeripheral;

/**
 * Posted on BLEManager's event bus when a peripheral is disconnected.
 */
public class BleOnPeripheralDisconnected {
    public final BLEPeripheral peripheral;

    public BleOnPeripheralDisconnected(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
