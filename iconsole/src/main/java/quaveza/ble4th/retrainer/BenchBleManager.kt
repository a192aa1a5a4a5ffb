/*
 * Drives a bench-style training device over BLE through the Nordic BleManager. On connection it
 * finds one primary service, maps its characteristics by full UUID into the fields below, reads
 * the feature and limit characteristics once, and subscribes to each status characteristic that
 * was found. Incoming notifications and indications are parsed in the handle methods and passed to
 * the listener when it implements Callbacks. Outgoing commands are small byte arrays built by the
 * request methods and fed through a FIFO pool, which lets only one control point write wait for
 * its indication at a time. The pool and its in-flight flag are shared by the request methods, the
 * indication handler and the invalidation hook.
 */
package quaveza.ble4th.retrainer

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.util.Log

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

import quaveza.ble4th.retrainer.Retrainer.ActionStatus
import quaveza.ble4th.retrainer.Retrainer.Callbacks
import quaveza.ble4th.retrainer.Retrainer.Limits
import quaveza.ble4th.retrainer.Retrainer.MeasurementData
import quaveza.ble4th.retrainer.Retrainer.SupportFeature

import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.data.Data

/**
 * The characteristic fields are protected in an open class, so a subclass can read them after
 * discovery. Each field stays null when the connected device lacks that characteristic.
 */
open class BenchBleManager(ctx: Context) : BaseGattBleManager(ctx) {
    protected var mService: BluetoothGattService? = null
    protected var mFeatureChar: BluetoothGattCharacteristic? = null
    protected var mWeightLimitChar: BluetoothGattCharacteristic? = null
    protected var mMeasurmentChar: BluetoothGattCharacteristic? = null
    protected var mControlPointChar: BluetoothGattCharacteristic? = null
    protected var mTrainingStatusChar: BluetoothGattCharacteristic? = null
    protected var mMotorStatusChar: BluetoothGattCharacteristic? = null
    protected var mActionStatusChar: BluetoothGattCharacteristic? = null
    protected var mMotorMotionChar: BluetoothGattCharacteristic? = null
    /**
     * Pending control point commands, oldest first. writeToControlPoint removes the head only when
     * no command is waiting for its indication.
     */
    private val mCommandPool = CopyOnWriteArrayList<ByteArray>()
    /**
     * True from the moment a command is handed to writeCharacteristic until a control point
     * indication arrives or services are invalidated.
     */
    private var mSendingCommand = false
    /**
     * Null until the feature characteristic has been read and parsed by handleBenchFeature. The
     * setter is private, so only that read updates it.
     */
    var retrainerSupportFeature: SupportFeature? = null
        private set
    /**
     * Null until the weight limit characteristic has been read and parsed by
     * handleBenchWeightLimit.
     */
    var retrainerLimits: Limits? = null
        private set

    // The training screen reads both in method form.
    @JvmName("readRetrainerSupportFeature") fun getRetrainerSupportFeature() = retrainerSupportFeature
    /**
     * Same rename for the limits getter. Both method forms return the cached value and never start
     * a read.
     */
    @JvmName("readRetrainerLimits") fun getRetrainerLimits() = retrainerLimits

    override fun getGattCallback(): BleManager.BleManagerGattCallback {
        return object : BleManager.BleManagerGattCallback() {
            /**
             * The gatt handle is stored before the service check runs. Returning false tells the
             * library that the required service is missing.
             */
            override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
                mBluetoothGatt = gatt
                return checkServiceSupported(gatt)
            }

            override fun isOptionalServiceSupported(gatt: BluetoothGatt): Boolean {
                return super.isOptionalServiceSupported(gatt)
            }

            /**
             * Runs after discovery has passed the service check. The feature and limit reads are
             * enqueued before the subscriptions, and each subscription is skipped when its
             * characteristic was not found.
             */
            override fun initialize() {
                initDeviceInfo()
                initCyModelInfo()
                getFeatures()
                getLimits()
                if (mMeasurmentChar != null) {
                    enableNotifications(mMeasurmentChar).enqueue()
                    // Registering the callback is separate from the enqueued enable request.
                    // Arriving data is routed to the matching handler, and the device argument is
                    // ignored.
                    setNotificationCallback(mMeasurmentChar).with { device: BluetoothDevice, data: Data ->
                        handleMeasurmentData(
                            data
                        )
                    }
                }
                if (mControlPointChar != null) {
                    // The control point uses indications instead of notifications. These
                    // indications clear the in-flight flag and release the next queued command.
                    enableIndications(mControlPointChar).enqueue()
                    setIndicationCallback(mControlPointChar).with { device: BluetoothDevice, data: Data ->
                        handleControlPointIndication(
                            data
                        )
                    }
                }
                if (mTrainingStatusChar != null) {
                    enableNotifications(mTrainingStatusChar).enqueue()
                    setNotificationCallback(mTrainingStatusChar).with { device: BluetoothDevice, data: Data ->
                        handleTrainingStatus(
                            data
                        )
                    }
                }
                if (mMotorStatusChar != null) {
                    enableNotifications(mMotorStatusChar).enqueue()
                    setNotificationCallback(mMotorStatusChar).with { device: BluetoothDevice, data: Data ->
                        handleMotorStatus(
                            data
                        )
                    }
                }
                if (mActionStatusChar != null) {
                    enableNotifications(mActionStatusChar).enqueue()
                    setNotificationCallback(mActionStatusChar).with { device: BluetoothDevice, data: Data ->
                        handleActionStatus(
                            data
                        )
                    }
                }
                if (mMotorMotionChar != null) {
                    enableNotifications(mMotorMotionChar).enqueue()
                    setNotificationCallback(mMotorMotionChar).with { device: BluetoothDevice, data: Data ->
                        handleMotorMotion(
                            data
                        )
                    }
                }
            }

            /**
             * Returns true as soon as the service is found, even if none of its characteristics
             * match. Unmatched characteristics leave their fields null, and the features that
             * depend on them are quietly skipped.
             */
            private fun checkServiceSupported(gatt: BluetoothGatt): Boolean {
                var bServiceExist = false
                checkDeviceInfoSupport(gatt)
                checkCyModelInfoSupport(gatt)
                val gattService = findService("00001000") //0x1000
                if (gattService != null) {
                    mService = gattService
                    bServiceExist = true

                    // Loops through available Characteristics.
                    for (chara in gattService.characteristics) {
                        // UUIDs are upper-cased with Locale.ROOT, so the comparison against the
                        // upper-case constants below does not depend on the device language.
                        val sUUID =
                            chara.uuid.toString().uppercase(Locale.ROOT)
                        if (sUUID == "00001001-0000-4008-82E9-8C6A5BC29794") {
                            mFeatureChar = chara
                        } else if (sUUID == "00001002-0000-4008-82E9-8C6A5BC29794") {
                            mWeightLimitChar = chara
                        } else if (sUUID == "00001003-0000-4008-82E9-8C6A5BC29794") {
                            mMeasurmentChar = chara
                        } else if (sUUID == "00001004-0000-4008-82E9-8C6A5BC29794") {
                            mControlPointChar = chara
                        } else if (sUUID == "00001005-0000-4008-82E9-8C6A5BC29794") {
                            mTrainingStatusChar = chara
                        } else if (sUUID == "00001006-0000-4008-82E9-8C6A5BC29794") {
                            mMotorStatusChar = chara
                        } else if (sUUID == "00001007-0000-4008-82E9-8C6A5BC29794") {
                            mActionStatusChar = chara
                        } else if (sUUID == "00001009-0000-4008-82E9-8C6A5BC29794") {
                            mMotorMotionChar = chara
                        }
                    }
                }
                return bServiceExist
            }

            override fun onServicesInvalidated() {
                // The link is lost: no indication will answer the command in flight, and the
                // queued commands were meant for that connection.
                mSendingCommand = false
                mCommandPool.clear()
            }
        }
    }

    //---getLimit於BleManager.BleManagerGattCallback.initialize()執行
    fun getLimits() {
        if (mWeightLimitChar != null) {
            readCharacteristic(mWeightLimitChar).with { device: BluetoothDevice, data: Data ->
                handleBenchWeightLimit(
                    data
                )
            }.enqueue()
        }
    }

    /**
     * Enqueues one read whose result goes to handleBenchFeature. Does nothing when the feature
     * characteristic is absent.
     */
    fun getFeatures() {
        if (mFeatureChar != null) {
            readCharacteristic(mFeatureChar).with { device: BluetoothDevice, data: Data ->
                handleBenchFeature(
                    data
                )
            }.enqueue()
        }
    }

    private fun writeToControlPoint() {
        // Only one command is in flight at a time. mSendingCommand is cleared by a control point
        // indication or a lost link, so if neither comes, later commands stay queued. With no
        // control point characteristic, commands pile up and are never sent.
        if (mControlPointChar != null && mCommandPool.size > 0 && !mSendingCommand) {
            // The oldest command goes first, so commands leave in the order they were pushed. For
            // example, a reset pushed while the permission request is waiting is written only
            // after the permission indication arrives.
            val oCmd = mCommandPool[0]
            mCommandPool.removeAt(0)
            // The flag is set before the write is enqueued. A push made before the reply arrives
            // therefore only queues its command.
            mSendingCommand = true
            writeCharacteristic(
                mControlPointChar,
                oCmd,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            ).enqueue()
        }
    }

    /**
     * Every request method ends here. The command is appended and sent at once only if nothing is
     * in flight.
     */
    private fun pushToPool(byteCmd: ByteArray) {
        mCommandPool.add(byteCmd)
        writeToControlPoint()
    }

    //---Command(Write)---
    fun requestControlPermission() {
        val byteCmd = ByteArray(1)
        byteCmd[0] = 0
        pushToPool(byteCmd)
    }

    fun requestReset() {
        val byteCmd = ByteArray(1)
        byteCmd[0] = 1
        pushToPool(byteCmd)
    }

    fun requestSetTargetWeight(motorNum: Int, targetWeight: Double) {
        // The weight is sent in tenths, truncated: 12.5 becomes 125 and 12.57 becomes 125.
        requestSetTarget(2, motorNum, (targetWeight * 10).toInt())
    }

    /**
     * Uses the same tenths scaling as the weight, so 2.5 becomes 25, sent with opcode 3.
     */
    fun requestSetTargetRepetitionRate(motorNum: Int, targetRate: Double) {
        requestSetTarget(3, motorNum, (targetRate * 10).toInt())
    }

    /**
     * Builds the opcode, the motor number, then the value low byte first. For example, opcode 2,
     * motor 1 and target 125 (0x007D) give [2, 1, 0x7D, 0x00]. Only the low 16 bits of target
     * survive toShort, and only the low 8 bits of motorNum.
     */
    private fun requestSetTarget(opCode: Byte, motorNum: Int, target: Int) {
        val bufferTarget = ByteBuffer.allocate(2)
        bufferTarget.order(ByteOrder.BIG_ENDIAN)
        bufferTarget.putShort(target.toShort())
        val byteCmd = ByteArray(4)
        byteCmd[0] = opCode
        byteCmd[1] = motorNum.toByte()
        // The buffer is big-endian, so index 1 holds the low byte. Copying it first puts the value
        // on the wire low byte first.
        byteCmd[2] = bufferTarget[1]
        byteCmd[3] = bufferTarget[0]
        pushToPool(byteCmd)
    }

    /**
     * Opcode 4 with only the mode byte. The two overloads below each add one parameter, and Kotlin
     * picks one by argument type: Double for the ratio, Int for the speed.
     */
    fun requestStart(mode: Int) {
        val byteCmd = ByteArray(2)
        byteCmd[0] = 4
        byteCmd[1] = mode.toByte()
        pushToPool(byteCmd)
    }

    fun requestStart(mode: Int, ratio: Double) {
        val byteCmd = ByteArray(3)
        byteCmd[0] = 4
        byteCmd[1] = mode.toByte()
        // The ratio is sent in tenths, truncated and cut to one byte. For example, 1.5 gives 15,
        // while values from 25.6 upward wrap around.
        byteCmd[2] = (ratio * 10).toInt().toByte()
        pushToPool(byteCmd)
    }

    fun requestStart(mode: Int, mmPerSecond: Int) {
        val bufferSpeed = ByteBuffer.allocate(2)
        bufferSpeed.order(ByteOrder.BIG_ENDIAN)
        bufferSpeed.putShort(mmPerSecond.toShort())
        val byteCmd = ByteArray(4)
        byteCmd[0] = 4
        byteCmd[1] = mode.toByte()
        // Uses the same low-byte-first order as requestSetTarget: 300 mm/s (0x012C) gives [4,
        // mode, 0x2C, 0x01].
        byteCmd[2] = bufferSpeed[1]
        byteCmd[3] = bufferSpeed[0]
        pushToPool(byteCmd)
    }

    fun requestStop() {
        val byteCmd = ByteArray(1)
        byteCmd[0] = 5
        pushToPool(byteCmd)
    }

    /**
     * Uses an atomic request queue instead of the control point pool, so it does not wait on the
     * in-flight flag. With no motion characteristic, an empty queue is enqueued.
     */
    fun requestMotorMotion() {
        val requestQueue = beginAtomicRequestQueue()
        if (mMotorMotionChar != null) {
            requestQueue.add(readCharacteristic(mMotorMotionChar).with { device: BluetoothDevice, data: Data ->
                handleMotorMotion(
                    data
                )
            })
        }
        requestQueue.enqueue()
    }

    //---Notification(Read)---
    fun handleBenchFeature(data: Data) {
        // SupportFeature does the parsing. The result is cached before the listener is told, so a
        // listener that calls getRetrainerSupportFeature sees the new value.
        val feature = SupportFeature(data)
        retrainerSupportFeature = feature
        Log.d(javaClass.name, feature.toString())
        // Copying the inherited property into a local val lets Kotlin smart-cast it to Callbacks.
        // The listener is informed only when it implements that interface.
        val listener = listener
        if (listener is Callbacks) {
            listener.onGetFeatures(feature)
        }
    }

    fun handleBenchWeightLimit(data: Data) {
        // Same pattern as handleBenchFeature: parse, cache, log, then notify.
        val limits = Limits(data)
        retrainerLimits = limits
        Log.d(javaClass.name, limits.toString())
        val listener = listener
        if (listener is Callbacks) {
            listener.onGetLimits(limits)
        }
    }

    fun handleMeasurmentData(data: Data) {
        // handleData may return null. Such packets are dropped with no log entry and no callback.
        val measurementData = MeasurementData.handleData(data)
        if (measurementData != null) {
            Log.d(javaClass.name, measurementData.toString())
            val listener = listener
            if (listener is Callbacks) {
                listener.onMeasurement(measurementData)
            }
        }
    }

    fun handleControlPointIndication(data: Data) {
        // The previous command was answered; send the next queued one.
        mSendingCommand = false
        writeToControlPoint()
    }

    fun handleTrainingStatus(data: Data) {
        // Empty packets are ignored. Only the first byte is read, and any further bytes are
        // unused.
        if (data.size() == 0) {
            return
        }
        val status = data.getByte(0)!!.toInt()
        Log.d(javaClass.name, String.format("Training status: %d", status))
        val listener = listener
        if (listener is Callbacks) {
            listener.onGetTrainingStatus(status)
        }
    }

    fun handleMotorStatus(data: Data) {
        if (data.size() == 0) {
            return
        }
        // Packets of any other type, and type 3 packets shorter than three bytes, are ignored.
        val dataType = data.getByte(0)?.toInt()
        // Type 3 carries a motor error report
        if (dataType == 3 && data.size() >= 3) {
            val motorNum = data.getByte(1)!!.toInt()
            val error = data.getByte(2)!!.toInt()
            Log.d(
                javaClass.name,
                String.format(
                    "Motor ID: %d, Error code: %d",
                    motorNum,
                    error
                )
            )
            val listener = listener
            if (listener is Callbacks) {
                listener.onError(motorNum, error)
            }
        }
    }

    fun handleActionStatus(data: Data) {
        // Needs a motor number and an action code. Shorter packets are ignored, and extra bytes
        // are unused.
        if (data.size() < 2) {
            return
        }
        val motorNum = data.getByte(0)!!.toInt()
        val action = data.getByte(1)!!.toInt()
        Log.d(
            javaClass.name,
            String.format(
                "Motor ID: %d, action code: %d",
                motorNum,
                action
            )
        )
        // A code this app does not know is not passed on.
        val actionStatus = ActionStatus.fromActionCode(action) ?: return
        val listener = listener
        if (listener is Callbacks) {
            listener.onActionStatusChanged(
                motorNum,
                actionStatus
            )
        }
    }

    fun handleMotorMotion(data: Data) {
        // Five bytes are needed: one for the motor, then two unsigned 16-bit fields.
        if (data.size() < 5) {
            return
        }
        val motorNum = data.getByte(0)!!.toInt()
        // The Nordic Data reader takes FORMAT_UINT16 as little-endian. So bytes [1, 0x10, 0x00,
        // 0x05, 0x00] give motor 1, motion status 16 and repetitions 5.
        val motionStatus = data.getIntValue(Data.FORMAT_UINT16, 1)!!
        val repetitions = data.getIntValue(Data.FORMAT_UINT16, 3)!!
        Log.d(
            javaClass.name,
            String.format(
                "Motor ID: %d, motion: %d, range: %d",
                motorNum,
                motionStatus,
                repetitions
            )
        )
        val listener = listener
        if (listener is Callbacks) {
            listener.onMotorMotionNotified(motorNum, motionStatus, repetitions)
        }
    }
}
