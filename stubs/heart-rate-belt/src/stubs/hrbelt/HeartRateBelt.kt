// Stand-in for a BLE heart-rate belt (Heart Rate service 0x180D), a device not to be had here, for
// the older BLE manager (quaveza.ble4th.BLEManager and its BLEPeripheral) under Robolectric's
// Bluetooth shadows, on the main looper of a Robolectric test: it advertises its name and service,
// accepts a connection, and notifies a Heart Rate Measurement (flags 0, bpm as uint8) for each
// beat(bpm). powerOff() drops the link. It notifies by calling the client's BluetoothGattCallback
// that the shadow holds, as the eGravity machine stand-in does.
package stubs.hrbelt

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import java.util.UUID

class HeartRateBelt private constructor() {
    companion object {
        const val ADDRESS = "C0:FF:EE:00:18:0D"
        const val NAME = "HRM"
        const val SERVICE = "0000180D-0000-1000-8000-00805F9B34FB"

        /** Switches the belt on: it advertises to the scans started after this. */
        @JvmStatic
        fun start() = HeartRateBelt().also { it.advertise() }
    }

    private val main = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    private val measurement = BluetoothGattCharacteristic(
        UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"),
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ
    ).apply {
        addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val service = BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        .apply { addCharacteristic(measurement) }

    private fun advertise() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(ADDRESS)
        shadowOf(device).setName(NAME)
        shadowOf(device).setGattConnectionInterceptor { newGatt ->
            shadowOf(newGatt).addDiscoverableService(service)
            shadowOf(newGatt).allowCharacteristicNotification(measurement)
            gatt = newGatt
            main.post { shadowOf(newGatt).notifyConnection(ADDRESS) }
        }
        val name = NAME.toByteArray()
        // flags, the 16-bit service 0x180D, the complete name
        val advertisement = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18, (name.size + 1).toByte(), 0x09) + name
        val result = ScanResult(device, ScanRecord.parseFromBytes(advertisement), -60, SystemClock.elapsedRealtimeNanos())
        shadowOf(adapter.bluetoothLeScanner).addScanResult(result)
    }

    /** One heart-rate reading, notified while connected. */
    fun beat(bpm: Int) {
        val connected = gatt ?: return
        shadowOf(connected).gattCallback.onCharacteristicChanged(connected, measurement, byteArrayOf(0, bpm.toByte()))
    }

    /** The belt taken off: the link is lost. */
    fun powerOff() {
        gatt?.let { shadowOf(it).notifyDisconnection(ADDRESS) }
        gatt = null
    }
}
