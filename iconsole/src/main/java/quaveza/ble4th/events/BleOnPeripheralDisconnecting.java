package quaveza.ble4th.events;

import quaveza.ble4th.BLEPeripheral;

/**
 * Posted on BLEManager's event bus when a peripheral starts disconnecting.
 */
public class BleOnPeripheralDisconnecting {
    public final BLEPeripheral peripheral;

    public BleOnPeripheralDisconnecting(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
