/*
 * Feeds hand-built packets straight into BenchBleManager's handlers, with no connection or scan.
 * Measurement and action status callbacks are recorded as strings, so each test compares exactly
 * what reached the listener.
 */
package quaveza.ble4th.retrainer

import no.nordicsemi.android.ble.data.Data
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BenchBleManagerParsingTest {
    private val received = mutableListOf<String>()
    private val manager = BenchBleManager(RuntimeEnvironment.getApplication()).apply {
        setListener(object : Retrainer.Callbacks {
            override fun onMeasurement(data: Retrainer.MeasurementData) {
                received += "motor ${data.motorNumber} reps ${data.repetitionCount} " +
                    "power ${data.motorPower} rate ${data.repetitionRate} distance ${data.processDistance}"
            }
            override fun onActionStatusChanged(motorId: Int, actionStatus: Retrainer.ActionStatus) {
                received += "motor $motorId $actionStatus"
            }
        })
    }

    /**
     * Each int is truncated to a byte, so 0xE8 is stored as -24 and read back unsigned by the
     * parsers.
     */
    private fun bytes(vararg values: Int) = Data(ByteArray(values.size) { values[it].toByte() })

    @Test
    fun featuresCountMotorsAndLimitsAreKgInTenths() {
        manager.handleBenchFeature(bytes(2))
        assertEquals(2 to false, manager.retrainerSupportFeature!!.let { it.numberOfMoters to it.isSingleMotor })
        // An empty feature packet gives 0 motors, which still counts as single motor.
        manager.handleBenchFeature(bytes())
        assertEquals(true, manager.retrainerSupportFeature!!.isSingleMotor)
        // Little-endian tenths: 0x0032 is 50, or 5.0 kg, and 0x03E8 is 1000, or 100.0 kg.
        manager.handleBenchWeightLimit(bytes(0x32, 0x00, 0xE8, 0x03))
        assertEquals(5.0 to 100.0, manager.retrainerLimits!!.let { it.minWeight to it.maxWeight })
    }

    @Test
    fun measurementIsLittleEndianInTenthsAndShortPacketsAreDropped() {
        // Reps 0x010C is 268, power 0x04D2 is 1234 (123.4), rate 6 is 0.6, and distance 0x2710 is
        // 10000 (1000.0).
        manager.handleMeasurmentData(bytes(1, 0x0C, 0x01, 0xD2, 0x04, 0x06, 0x00, 0x10, 0x27))
        // Eight bytes is one short of the nine a measurement needs, so nothing is reported.
        manager.handleMeasurmentData(bytes(1, 0x0C, 0x01, 0xD2, 0x04, 0x06, 0x00, 0x10))
        assertEquals(listOf("motor 1 reps 268 power 123.4 rate 0.6 distance 1000.0"), received)
    }

    @Test
    fun unknownOrShortActionStatusIsNotPassedOn() {
        manager.handleActionStatus(bytes(0, 1))
        // Code 9 maps to no ActionStatus, and a one-byte packet has no action byte; neither
        // reaches the listener.
        manager.handleActionStatus(bytes(1, 9))
        manager.handleActionStatus(bytes(1))
        assertEquals(listOf("motor 0 PULLING"), received)
    }
}
