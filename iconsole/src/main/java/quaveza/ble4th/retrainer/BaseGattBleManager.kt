/*
 * Extends the Nordic BleManager to find and read the standard Device Information service and a
 * custom model-info service. The check…Support methods find services through findService on
 * mBluetoothGatt and store the matching characteristics in the protected fields. The init… methods
 * then queue atomic reads of whatever was stored, so they must run after the checks. Read results
 * go to the listener when it implements DeviceInformationServiceCallbacks, or into the client and
 * meter ids.
 */
package quaveza.ble4th.retrainer

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.observer.ConnectionObserver
import no.nordicsemi.android.support.v18.scanner.ScanResult

open class BaseGattBleManager(ctx: Context) : BleManager(ctx) {
    var scanResult: ScanResult? = null
    /**
     * Typed as Any so any object can be attached, but only one that implements
     * DeviceInformationServiceCallbacks receives device-information results.
     */
    var listener: Any? = null
        private set

    fun setListener(listener: Any?) {
        this.listener = listener
    }

    protected var mBluetoothGatt: BluetoothGatt? = null
    // Device information service
    protected var mDeviceInformationService: BluetoothGattService? = null
    protected var mModelNumberChar: BluetoothGattCharacteristic? = null
    protected var mSearialNumberChar: BluetoothGattCharacteristic? = null
    protected var mHardwareRevisionChar: BluetoothGattCharacteristic? = null
    protected var mFirmwareRevisionChar: BluetoothGattCharacteristic? = null

    /**
     * Both ids stay 0 until initCyModelInfo reads a payload of at least four bytes.
     */
    protected var mClientId = 0
    protected var mMeterId = 0

    val clientId get() = mClientId
    val meterId get() = mMeterId

    protected var mCyModelInfoService: BluetoothGattService? = null
    protected var mCyModelIdsChar : BluetoothGattCharacteristic? = null

    override fun getGattCallback(): BleManagerGattCallback {
        return BasePeripheralBleManagerGattCallback()
    }

    /**
     * Does nothing when scanResult is null; otherwise it connects with a 15000 ms timeout and
     * retries up to 3 times, 200 ms apart.
     */
    open fun connect(observer: ConnectionObserver) {
        scanResult?.let {
            setConnectionObserver(observer)
            connect(it.device)
                .timeout(15000)
                .retry(3, 200)
                .enqueue()
        }
    }

    /**
     * Yields "ERROR" both when scanResult is null and when the scan record has no device name; a
     * scan result without a scan record throws.
     */
    open val name: String? get() {
        return scanResult?.let {
            it.scanRecord!!.deviceName
        } ?: run {
            "ERROR"
        }
    }

    open val address: String get() {
        return scanResult?.let {
            it.device.address
        } ?: run {
            ""
        }
    }

    private class BasePeripheralBleManagerGattCallback : BleManagerGattCallback() {
        override fun onServicesInvalidated() {
        }
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            return false
        }
    }

    /**
     * Reads model number, serial number, hardware revision and firmware revision in that order,
     * skipping any characteristic not found earlier. Each value is decoded with String(ByteArray),
     * which uses the platform default charset.
     */
    fun initDeviceInfo() {
        val queue = beginAtomicRequestQueue()
        mModelNumberChar?.let { characteristic ->
            queue.add(readCharacteristic(characteristic)
                .with { device, data: Data->
                    listener?.takeIf {
                        it is DeviceInformationServiceCallbacks
                    }?.apply {
                        (listener as DeviceInformationServiceCallbacks)
                            .onModelNumberResponse(response = String(data.value!!))
                    }
                })
        }
        mSearialNumberChar?.let { characteristic ->
            queue.add(readCharacteristic(characteristic)
                .with { device, data: Data->
                    listener?.takeIf {
                        it is DeviceInformationServiceCallbacks
                    }?.apply {
                        (listener as DeviceInformationServiceCallbacks)
                            .onSerialNumberResponse(response = String(data.value!!))
                    }
                })
        }
        mHardwareRevisionChar?.let { characteristic ->
            queue.add(readCharacteristic(characteristic)
                .with { device, data: Data->
                    listener?.takeIf {
                        it is DeviceInformationServiceCallbacks
                    }?.apply {
                        (listener as DeviceInformationServiceCallbacks)
                            .onHardwareRevisionResponse(response = String(data.value!!))
                    }
                })
        }
        mFirmwareRevisionChar?.let { characteristic ->
            queue.add(readCharacteristic(characteristic)
                .with { device, data: Data->
                    listener?.takeIf {
                        it is DeviceInformationServiceCallbacks
                    }?.apply {
                        (listener as DeviceInformationServiceCallbacks)
                            .onFirmwareRevisionResponse(response = String(data.value!!))
                    }
                })
        }
        queue.enqueue()
    }

    /**
     * Finds the Device Information service (0x180A) and keeps its Model Number (2A24), Serial
     * Number (2A25), Hardware Revision (2A27) and Firmware Revision (2A26) characteristics.
     */
    fun checkDeviceInfoSupport(gatt: BluetoothGatt) {
        findService("0000180a")?.let { service ->
            mDeviceInformationService = service
            val deviceInformationChars = service.characteristics
            deviceInformationChars.forEach { characteristic ->
                val charID = characteristic.uuid.toString().lowercase().substring(4, 8)
                when (charID) {
                    "2a24" -> {
                        mModelNumberChar = characteristic
                    }
                    "2a25" -> {
                        mSearialNumberChar = characteristic
                    }
                    "2a27" -> {
                        mHardwareRevisionChar = characteristic
                    }
                    "2a26" -> {
                        mFirmwareRevisionChar = characteristic
                    }
                }
            }
        }
    }
    fun initCyModelInfo() {
        val queue = beginAtomicRequestQueue()
        mCyModelIdsChar?.let { characteristic ->
            queue.add(readCharacteristic(characteristic)
                .with { device, data: Data ->
                    if(data.size() >= 4) {
                        val clientId = data.getIntValue(Data.FORMAT_UINT16, 0)!!
                        val meterId = data.getIntValue(Data.FORMAT_UINT16, 2)!!
                        mClientId = clientId
                        mMeterId = meterId
                    }
                })
        }
        queue.enqueue()
    }

    fun checkCyModelInfoSupport(gatt: BluetoothGatt) {
        findService("00002001")?.let { service ->
            mCyModelInfoService = service
            val cyModelInfoChars = service.characteristics
            cyModelInfoChars.forEach { characteristic ->
                val charID = characteristic.uuid.toString().uppercase()
                // Matched on the full 128-bit UUID, uppercased so the comparison with the literal
                // succeeds.
                if(charID == "00002002-0000-4008-82E9-8C6A5BC29794") {
                    mCyModelIdsChar = characteristic
                }
            }
        }
    }

    /**
     * First checks the connected GATT services against the first eight UUID characters, so "180a"
     * matches 0000180a-..., then checks the UUIDs advertised in the scan record. Throws if that
     * GATT search fails and scanResult is null.
     */
    fun hasService(shortServiceUUID: String): Boolean {
        val serviceUUID = shortServiceUUID.lowercase()
        mBluetoothGatt?.let {
            it.services.forEach { gattService ->
                if(gattService.uuid.toString().lowercase().substring(0, 8).contains(serviceUUID)) {
                    return true
                }
            }
        }
        scanResult!!.scanRecord?.apply {
            serviceUuids?.forEach {
                if (it.uuid.toString().contains(serviceUUID)) {
                    return true
                }
            }
        }
        return false
    }
    /**
     * Uses the same match as hasService but searches only the GATT services and returns the first
     * match, or null when mBluetoothGatt is null.
     */
    fun findService(shortServiceUUID: String): BluetoothGattService? {
        val serviceUUID = shortServiceUUID.lowercase()
        mBluetoothGatt?.let {
            it.services.forEach { gattService ->
                if(gattService.uuid.toString().lowercase().substring(0, 8).contains(serviceUUID)) {
                    return gattService
                }
            }
        }
        return null
    }

    /**
     * Asks the library to clear the device's GATT cache after a disconnect.
     */
    override fun shouldClearCacheWhenDisconnected() = true
}
