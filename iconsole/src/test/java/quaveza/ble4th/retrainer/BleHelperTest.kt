/*
 * Tests the BleHelper singleton against the eGravity stub. connect starts connectMachine with a
 * Screen, waits for its first connection event, and returns the helper's manager as a
 * BenchBleManager. tearDown cancels after each test, so a scan or manager left in the shared
 * helper cannot reach the next test. The first test covers a single-motor machine that is read,
 * lost and reconnected; the second covers queued commands and measurements on a dual-motor
 * machine.
 */
package quaveza.ble4th.retrainer

import android.bluetooth.BluetoothDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.egravitymachine.EGravityMachine

@RunWith(RobolectricTestRunner::class)
class BleHelperTest {
    private val events = mutableListOf<String>()
    private val measurements = mutableListOf<Retrainer.MeasurementData>()

    /**
     * One object serves both roles, because BleHelper gives it to setListener and also casts the
     * manager's listener to BleCallbacks for connection events.
     */
    private inner class Screen : BleCallbacks, Retrainer.Callbacks {
        override fun onDeviceReady(device: BluetoothDevice) { events += "ready ${device.address}" }
        override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) { events += "disconnected" }
        override fun onMeasurement(data: Retrainer.MeasurementData) { measurements += data }
    }

    @After
    fun tearDown() = BleHelper.helper.cancelConnect()

    private fun connect(): BenchBleManager {
        BleHelper.helper.connectMachine(RuntimeEnvironment.getApplication(), Screen())
        EGravityMachine.settle { events.isNotEmpty() }
        return BleHelper.helper.bleManager as BenchBleManager
    }

    @Test
    fun connectsSingleMotorMachineReadsItAndForgetsItWhenItIsLost() {
        val machine = EGravityMachine.start(motors = 1, minWeight = 2.5, maxWeight = 50.0)
        val manager = connect()
        assertEquals(listOf("ready ${EGravityMachine.ADDRESS}"), events)
        assertTrue(manager.retrainerSupportFeature!!.isSingleMotor)
        assertEquals(2.5, manager.retrainerLimits!!.minWeight, 0.0)
        assertEquals(50.0, manager.retrainerLimits!!.maxWeight, 0.0)
        assertEquals(1 to 0xA0, manager.clientId to manager.meterId)

        // lost while a command awaits the machine's answer
        manager.requestControlPermission()
        // The machine goes away while a command is pending. The helper must still report the
        // disconnect and drop its manager.
        machine.powerOff()
        EGravityMachine.settle { events.size > 1 }
        assertEquals("disconnected", events.last())
        assertNull(BleHelper.helper.bleManager)

        // connected again, it takes commands again
        manager.connect(manager.scanResult!!.device).enqueue()
        EGravityMachine.settle { manager.isReady }
        manager.requestStop()
        EGravityMachine.settle { machine.commands.size == 2 }
        assertEquals(listOf(0, 5), machine.commands.map { it[0].toInt() })
    }

    @Test
    fun dualMotorMachineTakesQueuedCommandsAndReportsRepetitions() {
        val machine = EGravityMachine.start(motors = 2)
        val manager = connect()
        assertFalse(manager.retrainerSupportFeature!!.isSingleMotor)
        manager.requestControlPermission()
        // These are queued one after another without waiting, so the manager must hold each until
        // the previous one is answered.
        manager.requestSetTargetWeight(0, 10.0)
        manager.requestSetTargetWeight(1, 12.5)
        manager.requestStart(1)
        EGravityMachine.settle { machine.started }
        machine.pull(1)
        machine.pull(1)
        EGravityMachine.settle { measurements.size == 2 }
        // Each command went out only after the machine had answered the one before.
        assertEquals(4, machine.commands.size)
        val last = measurements.last()
        // Two pulls on motor 1 give a repetition count of 2.
        assertEquals(1 to 2, last.motorNumber to last.repetitionCount)
        // Power is expected as the 12.5 kg target on motor 1 times 9.81 times the stub's pull
        // speed, within one tenth's rounding.
        assertEquals(12.5 * 9.81 * EGravityMachine.PULL_SPEED, last.motorPower, 0.05)
        assertEquals(1.2, last.processDistance, 0.0)
    }
}
