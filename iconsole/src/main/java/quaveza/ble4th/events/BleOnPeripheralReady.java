package quaveza.ble4th.events;

import quaveza.ble4th.BLEPeripheral;

/**
 * Posted on BLEManager's event bus when a connected peripheral is initialised.
 */
public class BleOnPeripheralReady {
    public final BLEPeripheral peripheral;

    public BleOnPeripheralReady(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
