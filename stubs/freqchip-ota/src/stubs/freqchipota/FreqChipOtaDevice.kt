// Stand-in for a device that takes its firmware by FreqChip OTA, a BLE peripheral that is not to be
// had here. Through Robolectric's Bluetooth shadows, on the main looper of a Robolectric test, it
// accepts a connection and offers the OTA service as FreqChipOtaManager uses it (or no OTA service
// at all): START with the image size resets what it holds, every data write is appended, END with
// the CRC-32 is answered by the notification {END, 0} when size and CRC-32 match what it received
// (it then holds that firmware), else {END, 1}.
// As with stubs/egravity-machine: the shadows have no hook for what a client writes, so the device
// sees a write through its characteristic, where the shadow stores the written value, and notifies
// by calling the client's BluetoothGattCallback that the shadow holds.
package stubs.freqchipota

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import com.quaveza.iconsole4th.dfu.freqchip.FreqChipOtaManager
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.zip.CRC32

class FreqChipOtaDevice private constructor(private val withOta: Boolean) {
    companion object {
        const val ADDRESS = "C0:FF:EE:00:0F:01"
        const val NAME = "C21x"
        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /** Switches the device on; withOta = false: it offers no OTA service. */
        @JvmStatic
        @JvmOverloads
        fun start(withOta: Boolean = true) = FreqChipOtaDevice(withOta).also { it.powerOn() }
    }

    private val main = Handler(Looper.getMainLooper())
    private val received = ByteArrayOutputStream()
    private var announcedSize = -1

    /** The firmware the device has taken, null until an update has completed. */
    var firmware: ByteArray? = null
        private set
    lateinit var device: BluetoothDevice
        private set

    private val control = writable(FreqChipOtaManager.OTA_CONTROL, PROPERTY_NOTIFY) { onControl(it) }
    private val data = writable(FreqChipOtaManager.OTA_DATA) { received.write(it) }
    private var gatt: BluetoothGatt? = null

    private fun powerOn() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(ADDRESS)
        shadowOf(device).setName(NAME)
        shadowOf(device).setGattConnectionInterceptor { newGatt ->
            val shadow = shadowOf(newGatt)
            // Generic Access, as every device has (and the shadow answers a discovery only with a service)
            shadow.addDiscoverableService(BluetoothGattService(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY))
            if (withOta) {
                shadow.addDiscoverableService(BluetoothGattService(FreqChipOtaManager.OTA_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                    addCharacteristic(control)
                    addCharacteristic(data)
                })
                shadow.allowCharacteristicNotification(control)
            }
            gatt = newGatt
            // Answered after connectGatt has returned, as a radio would.
            main.post { shadow.notifyConnection(ADDRESS) }
        }
    }

    private fun onControl(command: ByteArray) {
        val value = if (command.size >= 5) ByteBuffer.wrap(command, 1, 4).order(ByteOrder.LITTLE_ENDIAN).int else 0
        when (command[0]) {
            FreqChipOtaManager.OP_START -> {
                received.reset()
                announcedSize = value
            }
            FreqChipOtaManager.OP_END -> {
                val image = received.toByteArray()
                val crc = CRC32().apply { update(image) }.value.toInt()
                val ok = image.size == announcedSize && crc == value
                if (ok) firmware = image
                notify(control, byteArrayOf(FreqChipOtaManager.OP_END, if (ok) 0 else 1))
            }
        }
    }

    private fun notify(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        val connected = gatt ?: return
        shadowOf(connected).gattCallback.onCharacteristicChanged(connected, characteristic, value)
    }

    private fun writable(id: UUID, extra: Int = 0, onWrite: (ByteArray) -> Unit) =
        object : BluetoothGattCharacteristic(id, PROPERTY_WRITE or extra, PERMISSION_WRITE) {
            // The shadow GATT stores a written value here before it confirms the write.
            override fun setValue(value: ByteArray?): Boolean {
                value?.copyOf()?.let { written -> main.post { onWrite(written) } }
                return super.setValue(value)
            }
        }.apply { if (extra != 0) addDescriptor(BluetoothGattDescriptor(CCCD, PERMISSION_READ or PERMISSION_WRITE)) }
}
