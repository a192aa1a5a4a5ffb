/*
 * Runs EGravityTrainingActivity against EGravityMachine and checks reps, set changes, the rest
 * timer, the stop button and the weights sent to the motors. In train(), the machine is first
 * connected through BleHelper, and only then is the activity built from a profile JSON. targets()
 * decodes the weight commands the machine recorded since its last start. pull() sends reps one at
 * a time with a settle after each, and next() picks up the summary screen that training starts.
 * One test builds the activity with no connection at all.
 */
package com.quaveza.iconsole4th.activity.retrainer.training

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.retrainer.EgravityProfile
import com.quaveza.iconsole4th.activity.retrainer.TrainingSet
import com.quaveza.iconsole4th.activity.retrainer.summary.EGravityWorkoutSummaryActivity
import com.quaveza.iconsole4th.db.UserProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quaveza.ble4th.retrainer.BleCallbacks
import quaveza.ble4th.retrainer.BleHelper
import stubs.egravitymachine.EGravityMachine
import java.time.Duration

/** Training and its summary against the machine and cloud stand-ins. */
@RunWith(RobolectricTestRunner::class)
class EGravityTrainingTest {
    /**
     * Set by train(); tests that never call train() leave it unset.
     */
    private lateinit var machine: EGravityMachine
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = BleHelper.helper.cancelConnect()

    /**
     * Advances the main looper's clock by ms, running whatever falls due in that span, such as the
     * rest timer.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun Activity.view(id: Int): View = findViewById(id)!!
    private fun Activity.text(id: Int) = (view(id) as TextView).text.toString()

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        EGravityMachine.settle { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The machine connected through BleHelper, then training started with [profile] as a saved profile's Go does. */
    private fun train(motors: Int, profile: EgravityProfile): EGravityTrainingActivity {
        // Limits 5 and 100, passed as min and max like openHub's call in QuickstartHubTest.
        machine = EGravityMachine.start(motors, 5.0, 100.0)
        var ready = false
        BleHelper.helper.connectMachine(app, object : BleCallbacks {
            override fun onDeviceReady(device: BluetoothDevice) { ready = true }
            override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {}
        })
        // Training is built only after BleHelper reports the device ready, so it starts against a
        // connected machine.
        EGravityMachine.settle { ready }
        val intent = Intent(app, EGravityTrainingActivity::class.java)
            .putExtra("EGRAVITY_PROFLIE_JSON_STRING", profile.toJson())
        // Returns only once the machine reports started.
        return Robolectric.buildActivity(EGravityTrainingActivity::class.java, intent).setup().get()
            .also { EGravityMachine.settle { machine.started } }
    }

    /** The target weights sent since the last start, as (motor, kg). */
    private fun targets() = machine.commands.drop(machine.commands.indexOfLast { it[0].toInt() == 5 })
        .filter { it[0].toInt() == 2 }
        .map { it[1].toInt() to ((it[2].toInt() and 0xff) or ((it[3].toInt() and 0xff) shl 8)) / 10.0 }

    /**
     * The settle after each pull lets the activity handle one rep before the next arrives.
     */
    private fun pull(motor: Int, times: Int) = repeat(times) { machine.pull(motor); EGravityMachine.settle(200) }

    /**
     * Each pair is reps to weight, and both weights of a set get the same value.
     */
    private fun singleProfile(vararg sets: Pair<Int, Double>) = EgravityProfile(isSingleWeight = true)
        .apply { sets.forEach { addSet(it.first, it.second, it.second) } }

    @Test
    fun aSetIsCountedDownFromTheMachineIntoTheNextSetAfterARest() {
        val training = train(1, singleProfile(3 to 10.0, 3 to 12.5))
        // Only the first set's 10 kg is sent when training starts.
        assertEquals(listOf(0 to 10.0), targets())
        assertEquals(listOf(4, 1), machine.commands.last().map { it.toInt() })
        // Two of three reps leave 1.
        pull(0, 2)
        assertEquals("1", training.text(R.id.txvRepsLeft))
        assertEquals("0", training.text(R.id.txvHr))
        pull(0, 1)
        // the set is done: the next one starts on the machine, then the rest timer runs
        EGravityMachine.settle { machine.started && targets() == listOf(0 to 12.5) }
        assertEquals("2", training.text(R.id.txvCurrentSet))
        // The rest panel is up only after a second of looper time.
        idleFor(1000)
        assertEquals(View.VISIBLE, training.view(R.id.layoutRestPanel).visibility)
        // A rep during the rest ends it, and the second set then has 3 − 1 = 2 reps left.
        pull(0, 1)
        assertEquals(View.GONE, training.view(R.id.layoutRestPanel).visibility)
        assertEquals("2", training.text(R.id.txvRepsLeft))
        pull(0, 2)

        // the last set done: the workout goes to the summary
        val summary = next(training, EGravityWorkoutSummaryActivity::class.java)
        // Both sets reach the summary, each with its own weight.
        val sets = summary.mWorkoutData!!.workoutData.sampling.finishedSets!!
        assertEquals(listOf(3 to 10.0, 3 to 12.5), sets.map { it.reps1 to it.weight1 })
        assertTrue(training.isFinishing)
    }

    @Test
    fun fewerThanFiveRepsEndWithoutSummary() {
        // Four reps in all stay below five, so stopping ends training with no summary started; the
        // summary test's 3 + 2 = 5 reps does reach one.
        val training = train(1, singleProfile(0 to 10.0))
        pull(0, 4)
        training.view(R.id.btnStopWorkout).performClick()
        assertTrue(training.isFinishing)
        assertNull(shadowOf(training).nextStartedActivity)
    }

    @Test
    fun stopDuringTheRestEndsItsTimer() {
        // A one-rep first set, so a single pull finishes it and starts the rest.
        val training = train(1, singleProfile(1 to 10.0, 0 to 10.0))
        pull(0, 1)
        idleFor(1000)
        assertEquals(View.VISIBLE, training.view(R.id.layoutRestPanel).visibility)
        training.view(R.id.btnStopWorkout).performClick()
        val shown = training.text(R.id.txvTimer)
        // After stop, the timer text must stay the same across this wait.
        EGravityMachine.settle(1500)
        assertEquals(shown, training.text(R.id.txvTimer))
    }

    @Test
    fun stopRightAfterASetStartsNoRestTimer() {
        // Stop comes before the second of looper time the rest panel waits for, so the panel never
        // shows.
        val training = train(1, singleProfile(1 to 10.0, 0 to 10.0))
        pull(0, 1)
        training.view(R.id.btnStopWorkout).performClick()
        idleFor(1000)
        assertEquals(View.GONE, training.view(R.id.layoutRestPanel).visibility)
    }

    @Test
    fun opensWithoutAMachine() {
        // No train() call: no BleHelper connection and no machine.
        val intent = Intent(app, EGravityTrainingActivity::class.java)
            .putExtra("EGRAVITY_PROFLIE_JSON_STRING", singleProfile(5 to 10.0).toJson())
        val training = Robolectric.buildActivity(EGravityTrainingActivity::class.java, intent).setup().get()
        assertEquals("10", training.view(R.id.piece1).findViewById<TextView>(R.id.txvValue)!!.text.toString())
    }

    @Test
    fun imperialWeightsReachTheMotorsInKg() {
        UserProfile.getUserProfile().apply { unit = UserProfile.UNIT_IMPERIAL }.save()
        // Two motors, one set of 5 reps at 10 kg and 20 kg.
        val training = train(2, EgravityProfile(trainingSets = mutableListOf(TrainingSet(5, 10.0, 20.0))))
        // 10 kg shows as 22 lb; going back, 22 × 0.45359237 = 9.979 kg truncates to 99 tenths,
        // 9.9, and 44 lb = 19.958 kg gives 19.9.
        assertEquals("22", (training.view(R.id.piece1).findViewById<TextView>(R.id.txvValue)!!).text.toString())
        // 22 lb and 44 lb, sent in kg (tenths, truncated)
        assertEquals(listOf(0 to 9.9, 1 to 19.9), targets())
    }
}
