package quaveza.ble4th.retrainer

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.ParcelUuid
import no.nordicsemi.android.ble.observer.ConnectionObserver
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

/**
 * Finds the eGravity machine (it advertises service 0x1000 of BenchBleManager), connects it and
 * keeps its manager. Connection events go to the manager's listener when it is BleCallbacks.
 */
class BleHelper private constructor() {
    companion object {
        val helper = BleHelper()
        private val BENCH_SERVICE: ParcelUuid = ParcelUuid.fromString("00001000-0000-4008-82E9-8C6A5BC29794")
    }

    /**
     * The connected (or connecting) machine; null before connectMachine, after cancelConnect and
     * after a disconnect.
     */
    var bleManager: BaseGattBleManager? = null
    private var scanCallback: ScanCallback? = null

    /**
     * Scans for the machine and connects the first one found; [listener] is told onDeviceReady
     * once BenchBleManager has read its features and limits, or onDeviceDisconnected on failure.
     */
    fun connectMachine(context: Context, listener: BleCallbacks) {
        cancelConnect()
        val appContext = context.applicationContext
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                if (scanCallback !== this) return
                stopScan()
                val manager = BenchBleManager(appContext)
                manager.scanResult = result
                manager.setListener(listener)
                bleManager = manager
                manager.connect(MachineObserver(manager))
            }
        }
        scanCallback = callback
        val filter = ScanFilter.Builder().setServiceUuid(BENCH_SERVICE).build()
        BluetoothLeScannerCompat.getScanner().startScan(listOf(filter), ScanSettings.Builder().build(), callback)
    }

    fun cancelConnect() {
        stopScan()
        bleManager?.disconnect()?.enqueue()
        bleManager = null
    }

    private fun stopScan() {
        scanCallback?.let { BluetoothLeScannerCompat.getScanner().stopScan(it) }
        scanCallback = null
    }

    /**
     * Hands one manager's connection events to its listener while it is the current manager: a
     * cancelled one may still report its disconnect.
     */
    private inner class MachineObserver(private val manager: BaseGattBleManager) : ConnectionObserver {
        override fun onDeviceReady(device: BluetoothDevice) {
            if (bleManager === manager) (manager.listener as? BleCallbacks)?.onDeviceReady(device)
        }

        override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
            onDeviceDisconnected(device, reason)
        }

        override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
            if (bleManager !== manager) return
            bleManager = null
            (manager.listener as? BleCallbacks)?.onDeviceDisconnected(device, reason)
        }

        override fun onDeviceConnecting(device: BluetoothDevice) {
        }

        override fun onDeviceConnected(device: BluetoothDevice) {
        }

        override fun onDeviceDisconnecting(device: BluetoothDevice) {
        }
    }
}
