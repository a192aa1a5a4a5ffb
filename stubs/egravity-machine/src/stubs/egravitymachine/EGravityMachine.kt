// Stand-in for the eGravity strength machine, a BLE peripheral that is not to be had here. It
// plays service 0x1000 for BenchBleManager (plus Device Information 0x180A and the model ids
// 0x2001) through Robolectric's Bluetooth shadows, on the main looper of a Robolectric test:
// it advertises, serves reads from its characteristics, answers every control-point write with
// an indication, and notifies measurement, motion, action and training status derived from the
// commanded weights and start/stop. pull(motor) is a user pulling one repetition on a motor.
// The shadows have no hook for what a client GATT writes nor a way to notify it: the machine sees
// a write through its control-point characteristic, where the shadow stores the written value, and
// notifies by calling the client's BluetoothGattCallback that the shadow holds.
package stubs.egravitymachine

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import java.util.UUID

class EGravityMachine private constructor(
    private val motors: Int,
    private val minWeight: Double,
    private val maxWeight: Double,
) {
    companion object {
        const val ADDRESS = "C0:FF:EE:00:10:00"
        const val NAME = "eGravity"
        /** Travel of one repetition in mm, and the pull speed in m/s. */
        const val RANGE = 600
        const val PULL_SPEED = 0.6

        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private fun uuid(id: Int) = UUID.fromString("%08x-0000-4008-82e9-8c6a5bc29794".format(id))
        private fun sigUuid(id: Int) = UUID.fromString("%08x-0000-1000-8000-00805f9b34fb".format(id))

        /**
         * Switches the machine on: it advertises service 0x1000 to the scans started after this and
         * accepts a connection. Weight limits are in kg; -Degravity.motors=2 makes the default a
         * dual-motor machine.
         */
        @JvmStatic
        @JvmOverloads
        fun start(motors: Int = Integer.getInteger("egravity.motors", 1), minWeight: Double = 5.0, maxWeight: Double = 100.0): EGravityMachine {
            val machine = EGravityMachine(motors, minWeight, maxWeight)
            machine.advertise()
            return machine
        }

        /**
         * Runs the main looper until [done] holds or [timeoutMs] have passed. The BLE library runs
         * its delayed steps (service discovery, timeouts) on timer threads in real time, and posts
         * its callbacks to the main looper, which Robolectric runs only when asked.
         */
        @JvmStatic
        @JvmOverloads
        fun settle(timeoutMs: Long = 5000, done: () -> Boolean = { false }) {
            val end = System.currentTimeMillis() + timeoutMs
            do {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(20)
            } while (System.currentTimeMillis() < end)
        }
    }

    private val main = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null

    /** Every control-point command received, oldest first. */
    val commands = mutableListOf<ByteArray>()
    private val weights = DoubleArray(motors)
    var started = false
        private set
    private val reps = IntArray(motors)
    private val distance = DoubleArray(motors)

    private val feature = readable(0x1001, byteArrayOf(motors.toByte()))
    private val limits = readable(0x1002, u16(tenths(minWeight)) + u16(tenths(maxWeight)))
    private val measurement = notifying(0x1003)
    private val controlPoint = object : BluetoothGattCharacteristic(uuid(0x1004), PROPERTY_WRITE or PROPERTY_INDICATE, PERMISSION_WRITE) {
        // The shadow GATT stores a written value here before it confirms the write.
        override fun setValue(value: ByteArray?): Boolean {
            value?.copyOf()?.let { command -> main.post { onCommand(command) } }
            return super.setValue(value)
        }
    }.apply { addDescriptor(BluetoothGattDescriptor(CCCD, PERMISSION_READ or PERMISSION_WRITE)) }
    private val trainingStatus = notifying(0x1005)
    private val motorStatus = notifying(0x1006)
    private val actionStatus = notifying(0x1007)
    private val motorMotion = notifying(0x1009, PROPERTY_READ)

    private val services = listOf(
        service(uuid(0x1000), feature, limits, measurement, controlPoint, trainingStatus, motorStatus, actionStatus, motorMotion),
        service(sigUuid(0x180a),
            readable(sigUuid(0x2a24), "EG-1".toByteArray()), readable(sigUuid(0x2a25), "SN0001".toByteArray()),
            readable(sigUuid(0x2a27), "HW1.0".toByteArray()), readable(sigUuid(0x2a26), "FW1.0".toByteArray())),
        // client id 1, meter id 0xA0
        service(uuid(0x2001), readable(0x2002, u16(1) + u16(0xA0))),
    )

    init {
        motorMotion.value = byteArrayOf(0) + u16(0) + u16(RANGE)
    }

    private fun advertise() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(ADDRESS)
        shadowOf(device).setName(NAME)
        shadowOf(device).setGattConnectionInterceptor { serve(it) }
        val service = uuid(0x1000)
        val uuidBytes = ByteArray(16) { i ->
            val half = if (i < 8) service.leastSignificantBits else service.mostSignificantBits
            (half shr (8 * (i % 8))).toByte()
        }
        val name = NAME.toByteArray()
        val advertisement = byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuidBytes +
            byteArrayOf((name.size + 1).toByte(), 0x09) + name
        val result = ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, SystemClock.elapsedRealtimeNanos())
        shadowOf(adapter.bluetoothLeScanner).addScanResult(result)
    }

    private fun serve(newGatt: BluetoothGatt) {
        val shadow = shadowOf(newGatt)
        services.forEach { shadow.addDiscoverableService(it) }
        services.flatMap { it.characteristics }
            .filter { it.properties and (PROPERTY_NOTIFY or PROPERTY_INDICATE) != 0 }
            .forEach { shadow.allowCharacteristicNotification(it) }
        gatt = newGatt
        // Answered after connectGatt has returned, as a radio would.
        main.post { shadow.notifyConnection(ADDRESS) }
    }

    /** The machine switched off: the link is lost. */
    fun powerOff() {
        gatt?.let { shadowOf(it).notifyDisconnection(ADDRESS) }
        gatt = null
    }

    /** One repetition pulled on [motor]: counted and reported only while started. */
    fun pull(motor: Int) {
        if (!started || motor !in 0 until motors) return
        notify(actionStatus, byteArrayOf(motor.toByte(), 1))
        notify(motorMotion, byteArrayOf(motor.toByte()) + u16(RANGE) + u16(RANGE))
        notify(actionStatus, byteArrayOf(motor.toByte(), 2))
        notify(motorMotion, byteArrayOf(motor.toByte()) + u16(0) + u16(RANGE))
        notify(actionStatus, byteArrayOf(motor.toByte(), 0))
        reps[motor]++
        distance[motor] += RANGE / 1000.0
        val power = weights[motor] * 9.81 * PULL_SPEED
        notify(measurement, byteArrayOf(motor.toByte()) + u16(reps[motor]) + u16(tenths(power)) +
            u16(tenths(PULL_SPEED)) + u16(tenths(distance[motor])))
    }

    private fun onCommand(command: ByteArray) {
        commands += command
        val motor = command.getOrElse(1) { 0 }.toInt()
        when (command[0].toInt()) {
            1, 5 -> setStarted(false)
            2 -> if (command.size >= 4 && motor in 0 until motors) {
                val weight = ((command[2].toInt() and 0xFF) or ((command[3].toInt() and 0xFF) shl 8)) / 10.0
                // A weight outside the limits is refused with motor error 1.
                if (weight in minWeight..maxWeight) weights[motor] = weight
                else notify(motorStatus, byteArrayOf(3, motor.toByte(), 1))
            }
            4 -> setStarted(true)
        }
        notify(controlPoint, byteArrayOf(0x80.toByte(), command[0], 1))
    }

    private fun setStarted(start: Boolean) {
        if (start) {
            reps.fill(0)
            distance.fill(0.0)
        }
        started = start
        notify(trainingStatus, byteArrayOf(if (start) 1 else 0))
    }

    private fun notify(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        val connected = gatt ?: return
        shadowOf(connected).gattCallback.onCharacteristicChanged(connected, characteristic, value)
    }

    private fun tenths(value: Double) = Math.round(value * 10).toInt()
    private fun u16(value: Int) = byteArrayOf(value.toByte(), (value shr 8).toByte())

    private fun readable(id: Int, value: ByteArray) = readable(uuid(id), value)
    private fun readable(id: UUID, value: ByteArray) =
        BluetoothGattCharacteristic(id, PROPERTY_READ, PERMISSION_READ).apply { this.value = value }

    private fun notifying(id: Int, extra: Int = 0) =
        BluetoothGattCharacteristic(uuid(id), PROPERTY_NOTIFY or extra, PERMISSION_READ).apply {
            addDescriptor(BluetoothGattDescriptor(CCCD, PERMISSION_READ or PERMISSION_WRITE))
        }

    private fun service(id: UUID, vararg characteristics: BluetoothGattCharacteristic) =
        BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            characteristics.forEach { addCharacteristic(it) }
        }
}
