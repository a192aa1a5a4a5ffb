/*
 * Drives EGravityWorkoutSummaryActivity three ways. One test walks from LaunchActivity through the
 * quick-start hub and a training session with EGravityMachine, saves the summary and waits for the
 * upload to reach CloudServer on port 8787. The other two build the summary straight from workout
 * JSON in the Intent extra, then read its velocity row or discard it. Saved records are read back
 * from the EGravityRecord table of RDBDatabase, and next() joins one screen to the next because
 * Robolectric only records started activities.
 */
package com.quaveza.iconsole4th.activity.retrainer.summary

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.LaunchActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityWorkoutData
import com.quaveza.iconsole4th.activity.retrainer.training.EGravityQuickstartSettingActivity
import com.quaveza.iconsole4th.activity.retrainer.training.EGravityTrainingActivity
import com.quaveza.iconsole4th.db.RDBDatabase
import com.quaveza.iconsole4th.db.UserProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quaveza.ble4th.retrainer.BleHelper
import stubs.cloud.CloudServer
import stubs.egravitymachine.EGravityMachine
import java.nio.file.Files
import java.time.Duration

/** The summary of a workout: saved locally and uploaded to the cloud stand-in, or discarded. */
@RunWith(RobolectricTestRunner::class)
class EGravityWorkoutSummaryTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * BleHelper.helper is reached statically and so outlives a test; cancelling its connect after
     * each test keeps a connection from carrying into the next.
     */
    @After
    fun tearDown() = BleHelper.helper.cancelConnect()

    private fun Activity.view(id: Int): View = findViewById(id)!!
    private fun Activity.text(id: Int) = (view(id) as TextView).text.toString()
    private fun Activity.actionBarButton(id: Int): View =
        (this as AppCompatActivity).supportActionBar!!.customView.findViewById(id)!!

    /**
     * Waits until from has started an activity, takes that Intent off the queue and checks it
     * targets type. It then builds and sets up that activity from the Intent, so a wrong target
     * fails the assert instead of building the wrong screen.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        EGravityMachine.settle { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Returns the json column of every EGravityRecord row in cursor order; use closes the cursor,
     * and the sequence ends once moveToNext returns false.
     */
    private fun savedRecords(): List<String> =
        RDBDatabase.instance().readableDatabase.rawQuery("SELECT json FROM EGravityRecord", null).use {
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
        }

    @Test
    fun quickStartWorkoutFromTheHubIsSavedAndUploaded() {
        val cloud = CloudServer(Files.createTempDirectory("cloud"))
        cloud.start(8787)
        try {
            // One motor with limits 5 and 50, so the hub's first weight, and the first set's, is 5
            // kg.
            val machine = EGravityMachine.start(1, 5.0, 50.0)
            // Granted before LaunchActivity is built, so the launcher's connection runs with both
            // Bluetooth permissions in place.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            val hub = next(launcher, EGravityQuickstartSettingActivity::class.java)
            hub.view(R.id.btnGo).performClick()
            val training = next(hub, EGravityTrainingActivity::class.java)
            EGravityMachine.settle { machine.started }
            // Three reps at 5 kg form the first finished set.
            repeat(3) { machine.pull(0) }
            EGravityMachine.settle(500)
            // quick start: the weight changed mid-workout closes the set and opens a new one
            training.view(R.id.piece1).performClick()
            val picker = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // Index 10 gives 10 kg, the weight the second finished set carries below.
            picker.performItemClick(picker.adapter.getView(10, null, picker), 10, 10)
            // The weight change restarts the machine; this waits until it is started again and its
            // last command has type 4, the type the hub test reads as the eccentric start.
            EGravityMachine.settle { machine.started && machine.commands.last()[0].toInt() == 4 }
            // One second of main-looper time passes before the next reps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            repeat(2) { machine.pull(0) }
            EGravityMachine.settle(500)
            training.view(R.id.btnStopWorkout).performClick()

            val summary = next(training, EGravityWorkoutSummaryActivity::class.java)
            // Volume is reps times weight summed over the sets: 3 × 5.0 + 2 × 10.0 = 35.0 kg.
            assertEquals("35.0 kg", summary.text(R.id.txvTrainingVolume))
            summary.view(R.id.btnRPE4).performClick()
            (summary.view(R.id.etComment) as EditText).setText("felt good")
            // ibRight1 sits in the action bar's custom view; clicking it saves the record and
            // finishes the screen.
            summary.actionBarButton(R.id.ibRight1).performClick()
            assertTrue(summary.isFinishing)

            // single() also proves exactly one record was written.
            val saved = EGravityWorkoutData.fromJson(savedRecords().single())!!
            assertEquals(listOf(3 to 5.0, 2 to 10.0), saved.workoutData.sampling.finishedSets!!.map { it.reps1 to it.weight1 })
            assertEquals(4 to "felt good", saved.workoutData.selfRating to saved.workoutData.userComment)
            // The upload completes off the main thread, so this polls until the workouts store is
            // no longer the empty list.
            EGravityMachine.settle { cloud.stored("workouts") != "[]" }
            // The message argument prints the stored JSON if the comment text is missing from it.
            assertTrue(cloud.stored("workouts"), cloud.stored("workouts").contains("\"felt good\""))
        } finally {
            cloud.stop()
        }
    }

    @Test
    fun imperialVelocityIsShownInMetresPerSecond() {
        // The unit is saved before the summary is built so the screen reads imperial, yet velocity
        // is still expected in m/s.
        UserProfile.getUserProfile().apply { unit = UserProfile.UNIT_IMPERIAL }.save()
        val data = EGravityWorkoutData().apply {
            workoutData.durationInSeconds = 10
            workoutData.sampling.isSingleWeight = true
            // 6.0 m over the 10 s set above gives 6.0 / 10 = 0.60 m/s.
            workoutData.sampling.strengthDistanceInMeter1 = 6.0
        }
        val intent = Intent(app, EGravityWorkoutSummaryActivity::class.java)
            .putExtra("EGRAVITY_WORKOUT_DATA_JSON_STRING", data.toJson())
        val summary = Robolectric.buildActivity(EGravityWorkoutSummaryActivity::class.java, intent).setup().get()
        val rows = summary.findViewById<RecyclerView>(R.id.rvReports)!!
        val adapter = rows.adapter!!
        // Binds every report row by hand, each into a new holder of view type 0, then keeps the
        // single row titled velocity; single() fails if none or several match.
        val velocity = (0 until adapter.itemCount).map { adapter.createViewHolder(rows, 0).also { h -> adapter.bindViewHolder(h, it) }.itemView }
            .single { it.findViewById<TextView>(R.id.txvTitle1)!!.text == app.getString(R.string.str_egravity__velocity) }
        assertEquals("0.60 m/s", "${velocity.findViewById<TextView>(R.id.txvValue1)!!.text} ${velocity.findViewById<TextView>(R.id.txvUnit1)!!.text}")
    }

    @Test
    fun crossAsksThenDiscards() {
        // One finished set of 5 reps at 10 kg gives the summary a record to discard.
        val data = EGravityWorkoutData().apply { workoutData.sampling.addFinishedSet(5, 10.0, 0, 0.0) }
        val intent = Intent(app, EGravityWorkoutSummaryActivity::class.java)
            .putExtra("EGRAVITY_WORKOUT_DATA_JSON_STRING", data.toJson())
        val summary = Robolectric.buildActivity(EGravityWorkoutSummaryActivity::class.java, intent).setup().get()
        summary.actionBarButton(R.id.ibLeft).performClick()
        val question = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.msgDiscardRecord), question.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Declining the question keeps the screen open.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(summary.isFinishing)

        summary.actionBarButton(R.id.ibLeft).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(summary.isFinishing)
        // Discarding writes no EGravityRecord row.
        assertEquals(listOf<String>(), savedRecords())
    }
}
