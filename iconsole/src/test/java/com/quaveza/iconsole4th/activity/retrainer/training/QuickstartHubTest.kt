/*
 * Checks EGravityQuickstartSettingActivity, the quick-start hub reached from LaunchActivity once
 * EGravityMachine is started with a motor count and weight limits. The tests cover the limits
 * shown, the weight pickers in kg and lb, and the profile and motor commands Go hands on. They
 * also cover the activation screen that records which motor is the left grip. openHub() grants the
 * Bluetooth permissions and follows the launcher to the hub. next() and pick() idle the main
 * looper after each step, so posted work has run before the asserts.
 */
package com.quaveza.iconsole4th.activity.retrainer.training

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.LaunchActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import com.quaveza.iconsole4th.activity.retrainer.EgravityProfile
import com.quaveza.iconsole4th.activity.retrainer.settings.EGravityEccentricSettingActivity
import com.quaveza.iconsole4th.activity.retrainer.settings.EGravityMachineActivtionActivity
import com.quaveza.iconsole4th.activity.retrainer.settings.EGravitySettingsActivity
import com.quaveza.iconsole4th.db.UserProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import quaveza.ble4th.retrainer.BleHelper
import stubs.egravitymachine.EGravityMachine

@RunWith(RobolectricTestRunner::class)
class QuickstartHubTest {
    /**
     * Set by openHub(); tests read its commands and started flag.
     */
    private lateinit var machine: EGravityMachine

    @After
    fun tearDown() = BleHelper.helper.cancelConnect()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Waits for from to start an activity, checks the target class, builds it from the
        // recorded Intent and idles so its setup work has run.
        EGravityMachine.settle { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** The machine switched on, the launcher connects it and opens the hub. */
    private fun openHub(motors: Int, min: Double, max: Double): EGravityQuickstartSettingActivity {
        machine = EGravityMachine.start(motors, min, max)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        return next(launcher, EGravityQuickstartSettingActivity::class.java)
    }

    private fun Activity.view(id: Int): View = findViewById(id)!!
    private fun Activity.text(id: Int) = (view(id) as TextView).text.toString()

    /**
     * The list of whichever dialog opened last, which is the picker a weight click opens.
     */
    private fun picker(): ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView

    /**
     * Clicks row index as a user would, passing the adapter's own item id, then idles so the hub
     * shows the new weight.
     */
    private fun pick(index: Int) {
        val list = picker()
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
        idle()
    }

    @Test
    fun hubShowsTheSingleMotorMachinesLimits() {
        val hub = openHub(1, 5.0, 50.0)
        // With min 5 the first weight shows 5, and a single motor hides the second weight.
        assertEquals("5", hub.text(R.id.txvWeight1))
        assertEquals(View.GONE, hub.view(R.id.txvWeight2).visibility)
        hub.view(R.id.txvWeight1).performClick()
        val options = picker().adapter
        // The picker steps by 0.5 kg from 5 to 50: (50 − 5) / 0.5 + 1 = 91 rows, the last at index
        // 90.
        assertEquals(91, options.count)
        assertEquals("50", options.getItem(90))
    }

    @Test
    fun hubShowsTheDualMotorMachinesLimits() {
        val hub = openHub(2, 10.0, 80.0)
        assertEquals("10", hub.text(R.id.txvWeight1))
        assertEquals(View.VISIBLE, hub.view(R.id.txvWeight2).visibility)
        hub.view(R.id.txvWeight2).performClick()
        hub.view(R.id.btnLink).performClick()
        // After btnLink the second weight's picker runs from 10 in 0.5 kg steps, so 80 sits at
        // index (80 − 10) / 0.5 = 140.
        hub.view(R.id.txvWeight2).performClick()
        assertEquals("80", picker().adapter.getItem(140))
    }

    @Test
    fun imperialHubShowsWholePoundsOnce() {
        UserProfile.getUserProfile().apply { unit = UserProfile.UNIT_IMPERIAL }.save()
        val hub = openHub(1, 5.0, 50.0)
        assertEquals("(lb)", hub.text(R.id.txvUnit))
        // 5 kg shows as 11 whole pounds.
        assertEquals("11", hub.text(R.id.txvWeight1))
        hub.view(R.id.txvWeight1).performClick()
        // Pounds step by one, so index 4 from 11 gives 15.
        pick(4)
        assertEquals("15", hub.text(R.id.txvWeight1))
    }

    @Test
    fun goHandsTheChosenWeightsToTraining() {
        val hub = openHub(2, 5.0, 50.0)
        // After btnLink the two weights take different values below.
        hub.view(R.id.btnLink).performClick()
        hub.view(R.id.txvWeight1).performClick()
        // Index 5 from 5 kg in 0.5 kg steps gives 7.5; index 10 below gives 10.
        pick(5)
        hub.view(R.id.txvWeight2).performClick()
        pick(10)
        assertEquals("7.5", hub.text(R.id.txvWeight1))
        hub.view(R.id.layoutEccentricRatio).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2) // x 1.3
        hub.view(R.id.btnGo).performClick()

        val training = next(hub, EGravityTrainingActivity::class.java)
        // The profile arrives as JSON in the Intent extra, the same extra EGravityTrainingTest
        // fills by hand.
        val profile = EgravityProfile.fromJson(training.intent.getStringExtra("EGRAVITY_PROFLIE_JSON_STRING")!!)!!
        assertEquals(false, profile.isSingleWeight)
        assertEquals(7.5, profile.trainingSets[0].weight1, 0.0)
        assertEquals(10.0, profile.trainingSets[0].weight2, 0.0)
        EGravityMachine.settle { machine.started }
        // the target weights the machine was sent: [2, motor, kg x 10 (uint16 LE)]
        val targets = machine.commands.filter { it[0].toInt() == 2 }
            .map { it[1].toInt() to ((it[2].toInt() and 0xff) or ((it[3].toInt() and 0xff) shl 8)) / 10.0 }
        // Bytes 75 and 0 read as 75 tenths, 7.5 kg for motor 0; bytes 100 and 0 give 10.0 for
        // motor 1.
        assertEquals(listOf(0 to 7.5, 1 to 10.0), targets)
        assertTrue(machine.started)
        // started eccentric [4, mode 2, factor x 10]
        assertEquals(listOf(4, 2, 13), machine.commands.last { it[0].toInt() == 4 }.map { it.toInt() })
        // A fresh eccentric settings screen shows the hub's choice selected, so both read the same
        // stored factor.
        val eccentric = Robolectric.buildActivity(EGravityEccentricSettingActivity::class.java).setup().get()
        assertTrue(eccentric.view(R.id.btn13).isSelected)

        // the hub opened again keeps this machine's last weights
        val again = Robolectric.buildActivity(EGravityQuickstartSettingActivity::class.java).setup().get()
        // A new hub instance reads back the second weight, 10, for this machine.
        assertEquals("10", again.text(R.id.txvWeight2))
    }

    @Test
    fun activationStoresTheMotorPulledFirstAsLeft() {
        val hub = openHub(2, 5.0, 50.0)
        (hub as AppCompatActivity).supportActionBar!!.customView.findViewById<View>(R.id.ibRight1)!!.performClick()
        // ibRight1 opens a dialog whose btnSettings leads to the settings screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSettings)!!.performClick()
        val settings = next(hub, EGravitySettingsActivity::class.java)
        settings.view(R.id.layoutReactivationMachine).performClick()
        // Built from the Intent the settings row started; screen keeps the controller for the
        // lifecycle calls below.
        val screen = Robolectric.buildActivity(EGravityMachineActivtionActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        val activation = screen.get()

        EGravityMachine.settle { machine.started }
        // the screen left for a moment (home, screen off) and shown again
        screen.pause().stop().restart().resume()
        // Motor 1 is pulled first, after which the screen asks for the right grip.
        machine.pull(1)
        val right = hub.getString(R.string.str_egravity_activation__pull_your_right_grip)
        EGravityMachine.settle { activation.text(R.id.txvDescription) == right }
        assertEquals(right, activation.text(R.id.txvDescription))
        machine.pull(0)
        EGravityMachine.settle { activation.view(R.id.btnDone).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activation.view(R.id.btnDone).visibility)
        activation.view(R.id.btnDone).performClick()
        // The motor pulled first, 1, is stored as left and the other, 0, as right.
        assertEquals(1, EGravityDefs.leftGripMotorNumber)
        assertEquals(0, EGravityDefs.righGripMotorNumber)
        // Done returns to the hub.
        next(activation, EGravityQuickstartSettingActivity::class.java)
    }
}
