package quaveza.ble4th.retrainer

import android.bluetooth.BluetoothDevice

/**
 * Connection events that BleHelper hands to the manager's listener.
 */
interface BleCallbacks {
    fun onDeviceReady(device: BluetoothDevice) {
    }

    fun onDeviceDisconnected(device: BluetoothDevice, reason: Int)
}
