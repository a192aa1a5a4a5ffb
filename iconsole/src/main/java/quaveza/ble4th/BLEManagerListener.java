package quaveza.ble4th;

/**
 * Told by BLEManager what happens to the peripherals it scans for and connects, on the main thread.
 * Every callback has an empty default.
 */
public interface BLEManagerListener {
    default void bleOnScanFailed(int errorCode) { }

    default void bleDidDiscoverPeripheral(BLEPeripheral peripheral) { }

    default void bleOnPeripheralConnecting(BLEPeripheral peripheral) { }

    default void bleOnPeripheralConnected(BLEPeripheral peripheral) { }

    default void bleDidConnectPeripheral(BLEPeripheral peripheral) { }

    default void bleOnPeripheralFailedToConnect(BLEPeripheral peripheral) { }

    default void bleOnPeripheralReady(BLEPeripheral peripheral) { }

    default void bleOnPeripheralDisconnecting(BLEPeripheral peripheral) { }

    default void bleOnPeripheralDisconnected(BLEPeripheral peripheral) { }

    default void bleDidDisconnectPeripheral(BLEPeripheral peripheral) { }
}
