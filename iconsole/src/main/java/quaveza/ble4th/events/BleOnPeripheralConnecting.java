package quaveza.ble4th.events;

import quaveza.ble4th.BLEPeripheral;

/**
 * Posted on BLEManager's event bus when a peripheral starts connecting.
 */
public class BleOnPeripheralConnecting {
    public final BLEPeripheral peripheral;

    public BleOnPeripheralConnecting(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
