/*
 * Robolectric test of the BLEManager singleton against an eGravity machine stub and a heart rate
 * belt stub. The listener records discovery, ready and disconnect events as strings with the
 * peripheral's name, and settle polls until a condition holds. In one sequence, a scan finds both
 * devices, the belt is connected and its beat of 72 reaches FlowControl, the machine is connected
 * and then cancelled, and after another scan the belt's power-off frees the heart rate slot.
 */
package quaveza.ble4th

import com.quaveza.iconsole4th.FlowControl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.egravitymachine.EGravityMachine
import stubs.hrbelt.HeartRateBelt

@RunWith(RobolectricTestRunner::class)
class BLEManagerTest {
    private val events = mutableListOf<String>()

    private val listener = object : BLEManagerListener {
        override fun bleDidDiscoverPeripheral(peripheral: BLEPeripheral) { events += "discovered ${peripheral.name}" }
        override fun bleOnPeripheralReady(peripheral: BLEPeripheral) { events += "ready ${peripheral.name}" }
        override fun bleOnPeripheralDisconnected(peripheral: BLEPeripheral) { events += "disconnected ${peripheral.name}" }
    }

    /**
     * Passes only the condition, so the stub's default time limit applies.
     */
    private fun settle(done: () -> Boolean) = EGravityMachine.settle(done = done)

    @Test
    fun scansConnectsAndFollowsTheMachineAndTheBelt() {
        EGravityMachine.start(1)
        val belt = HeartRateBelt.start()
        val manager = BLEManager.getInstance()
        manager.initialize(RuntimeEnvironment.getApplication())
        manager.registerListener(listener)
        manager.scanPeripherals()
        settle { manager.discoveredPeripherals.size == 2 }
        manager.stopScanPeripherals()
        // Compared as a set, because the test does not fix the order in which the two devices are
        // found.
        assertEquals(setOf("discovered HRM", "discovered eGravity"), events.toSet())

        val beltPeripheral = manager.getDiscoveredPeripherals(HeartRateBelt.SERVICE).single()
        manager.connectHrBeltPeripheral(beltPeripheral)
        // The heart rate slot counts as taken as soon as the connect call returns, before the
        // ready event.
        assertTrue(manager.isBleHrmConnected)
        settle { "ready HRM" in events }
        belt.beat(72)
        settle { FlowControl.getInstance().bleHeartRate == 72 }
        assertEquals(72, FlowControl.getInstance().bleHeartRate)

        manager.connectPeripheral(manager.discoveredPeripherals.first { it.name == EGravityMachine.NAME })
        settle { "ready eGravity" in events }
        assertTrue(manager.isPeripheralConnected)
        manager.cancelPeripheralConnection()
        // Cancelling clears the connected flag at once, while the disconnected event arrives
        // later.
        assertFalse(manager.isPeripheralConnected)
        settle { "disconnected eGravity" in events }
        assertEquals("disconnected eGravity", events.last())

        // after another scan the belt taken off still frees its slot
        manager.scanPeripherals()
        manager.stopScanPeripherals()
        belt.powerOff()
        settle { !manager.isBleHrmConnected }
        assertFalse(manager.isBleHrmConnected)
        manager.unregisterListener(listener)
    }
}
