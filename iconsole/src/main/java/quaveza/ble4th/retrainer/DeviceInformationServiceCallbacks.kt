package quaveza.ble4th.retrainer

/**
 * Device Information service (0x180A) values read by BaseGattBleManager.initDeviceInfo.
 */
interface DeviceInformationServiceCallbacks {
    fun onModelNumberResponse(response: String)
    fun onSerialNumberResponse(response: String)
    fun onHardwareRevisionResponse(response: String)
    fun onFirmwareRevisionResponse(response: String)
}
