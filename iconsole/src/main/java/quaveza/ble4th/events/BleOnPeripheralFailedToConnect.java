package quaveza.ble4th.events;

import quaveza.ble4th.BLEPeripheral;

/**
 * Posted on BLEManager's event bus when a peripheral could not be connected.
 */
public class BleOnPeripheralFailedToConnect {
    public final BLEPeripheral peripheral;

    public BleOnPeripheralFailedToConnect(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
