/*
 * Drives the profile screens as a user would, against a fresh CloudServer and an EGravityMachine
 * with 2 motors and a weight range of 5.0 to 50.0 kg. setUp follows LaunchActivity to the hub,
 * opens its more menu and "my training", and keeps the controller of the profile list. next builds
 * each started activity from its recorded intent. idle advances the main looper so that lists lay
 * out their rows. Results are checked as the JSON text the cloud stores and as the texts of the
 * laid-out rows.
 */
package com.quaveza.iconsole4th.activity.retrainer.profile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.LaunchActivity
import com.quaveza.iconsole4th.activity.retrainer.EgravityProfile
import com.quaveza.iconsole4th.activity.retrainer.training.EGravityQuickstartSettingActivity
import com.quaveza.iconsole4th.activity.retrainer.training.EGravityTrainingActivity
import com.quaveza.iconsole4th.db.UserProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import quaveza.ble4th.retrainer.BleHelper
import stubs.cloud.CloudServer
import stubs.egravitymachine.EGravityMachine
import stubs.egravitymachine.EGravityMachine.Companion.settle
import java.nio.file.Files
import java.time.Duration

/** The profile list from the hub's more menu and the edit screen, against the cloud and machine stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test gets an empty temporary store.
     */
    private val cloud = CloudServer(Files.createTempDirectory("cloud"))
    private lateinit var list: ActivityController<EGravityProfileListActivity>

    @Before
    fun setUp() {
        cloud.start(8787)
        EGravityMachine.start(2, 5.0, 50.0)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The hub is reached only through the launcher's intent, and the list only through the
        // hub's menu dialog.
        val hub = next(Robolectric.buildActivity(LaunchActivity::class.java).setup().get(),
            EGravityQuickstartSettingActivity::class.java).get()
        (hub as AppCompatActivity).supportActionBar!!.customView.findViewById<View>(R.id.ibRight1)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnMyTraining)!!.performClick()
        list = next(hub, EGravityProfileListActivity::class.java)
    }

    @After
    fun tearDown() {
        BleHelper.helper.cancelConnect()
        cloud.stop()
    }

    /**
     * Waits until a start is recorded, consumes the intent, fails on the wrong target and then
     * builds and idles the new activity.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        settle { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    /** Runs what is due on the main looper, and a frame, so that lists lay out their rows. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** The list shown again refetches the profiles. */
    private fun back() {
        // Compared by identity below, so a refetch that returns equal content still ends the wait.
        val shown = list.get().mProflies
        list.resume()
        settle { list.get().mProflies !== shown }
        idle()
    }

    private fun rows(): RecyclerView = list.get().findViewById(R.id.rvProflieList)!!
    /**
     * Only laid-out children are counted, so rows scrolled out of view are absent.
     */
    private fun rowTexts() = (0 until rows().childCount).map { i ->
        rows().getChildAt(i).let { "${it.text(R.id.txvDesc)}: ${it.text(R.id.txvBrief)}" }
    }
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick().also { idle() }
    /**
     * Counts by child position, which matches the set index only while every row is laid out.
     */
    private fun Activity.row(row: Int): View = findViewById<RecyclerView>(R.id.rvSetList)!!.getChildAt(row)

    /** Types into a set's field as the user does: focus, text, focus elsewhere. */
    private fun Activity.type(row: Int, field: Int, text: String) = row(row).findViewById<EditText>(field)!!.apply {
        // Focus is taken before setText and dropped after it, so any handler bound to focus loss
        // runs with the new text in place.
        requestFocus()
        setText(text)
        clearFocus()
        idle()
    }

    /** A set's row dragged onto another, as the screen's ItemTouchHelper reports it. */
    private fun drag(screen: Activity, from: Int, to: Int) {
        val rv = screen.findViewById<RecyclerView>(R.id.rvSetList)!!
        // attachToRecyclerView registers the helper as an item decoration; single() fails unless
        // there is exactly one.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // ItemTouchHelper has no public getter for its callback, so the private field is read by
        // reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val held = rv.findViewHolderForAdapterPosition(from)!!
        // onMove followed by clearView stands for a drag and its release, as the helper reports
        // them.
        callback.onMove(rv, held, rv.findViewHolderForAdapterPosition(to)!!)
        callback.clearView(rv, held)
        idle()
    }

    /**
     * Fails with a cast error if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first and in layout order; returns the first match, or null.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /**
     * Fills the first EditText of the latest dialog and confirms it.
     */
    private fun answer(text: String) {
        find(dialog().window!!.decorView, EditText::class.java)!!.setText(text)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun openEditor(): EGravityProfileEditActivity {
        list.get().supportActionBar!!.customView.findViewById<View>(R.id.ibRight1)!!.performClick()
        // Pausing the list here means that back() resuming it goes through the screen's resume
        // path.
        list.pause()
        return next(list.get(), EGravityProfileEditActivity::class.java).get()
    }

    /** The list opens the edit screen; its sets edited there and saved to the cloud, the list shows it. */
    private fun create(): EGravityProfileEditActivity {
        val edit = openEditor()
        edit.click(R.id.btnAddTrainingSet)
        edit.type(0, R.id.etReps, "12")
        edit.type(0, R.id.etWeight1, "20")
        edit.row(0).findViewById<View>(R.id.txvSet)!!.performClick()
        // Copies the selected first set into a second row, which is then given 30 kg.
        edit.click(R.id.btnCopy)
        edit.type(1, R.id.etWeight1, "30")
        edit.click(R.id.btnAddTrainingSet)
        edit.row(2).findViewById<View>(R.id.txvSet)!!.performClick()
        // Deletes the third row that was just added, leaving two sets.
        edit.click(R.id.btnDelete)
        edit.click(R.id.btnLink)
        edit.type(1, R.id.etWeight2, "25.5")
        // Moves the 30/25.5 set to the top; the run below expects that order.
        drag(edit, 1, 0)
        edit.click(R.id.btnInputDescription)
        answer("Rows")
        edit.click(R.id.txvExerciseName)
        // The first entry of the exercise list leads to the name prompt answered with "Row".
        dialog().listView.performItemClick(null, 0, 0)
        answer("Row")
        // Waits until the exercise is in the cloud before Go is pressed.
        settle { cloud.stored("egravity/exercises") != "[]" }
        return edit
    }

    @Test
    fun profileMadeInTheEditScreenIsListedRunsAndIsDeleted() {
        val edit = create()
        edit.click(R.id.btnGo)
        settle { edit.isFinishing }
        assertTrue(edit.isFinishing)
        assertEquals("""[{"exercise":"Row","id":1}]""", cloud.stored("egravity/exercises"))
        back()
        // volume: 12 x (20 + 20) + 12 x (30 + 25.5)
        assertEquals(listOf("Rows: 2 sets, training volume 1146.0 kg."), rowTexts())

        // Opening a listed profile reuses the edit screen, this time for a run.
        rows().getChildAt(0).performClick()
        list.pause()
        val run = next(list.get(), EGravityProfileEditActivity::class.java).get()
        // Row 0 is the 30/25.5 set after the drag, so it is that set that becomes 8 reps.
        run.type(0, R.id.etReps, "8")
        run.click(R.id.btnGo)
        // The run's Go passes the profile to the training screen as a JSON extra.
        val training = next(run, EGravityTrainingActivity::class.java).get()
        val profile = EgravityProfile.fromJson(training.intent.getStringExtra("EGRAVITY_PROFLIE_JSON_STRING")!!)!!
        assertEquals(listOf("8 30.0 25.5", "12 20.0 20.0"), profile.trainingSets.map { "${it.reps} ${it.weight1} ${it.weight2}" })
        assertEquals("Row", profile.exercise)

        back()
        // A long click asks for confirmation; the positive button deletes the profile in the
        // cloud.
        rows().getChildAt(0).performLongClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { cloud.stored("egravity/profiles") == "[]" }
        assertEquals("[]", cloud.stored("egravity/profiles"))
        // Lets the list lay out again after the removal.
        idle()
        assertEquals(0, rows().childCount)
    }

    @Test
    fun trainingModeWithoutAProfileCloses() {
        // Built without extras, so there is no profile to edit or run.
        val screen = Robolectric.buildActivity(EGravityProfileEditActivity::class.java).setup().get()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun repsOutOfRangeAreMarkedAndNotSaved() {
        val edit = openEditor()
        edit.click(R.id.btnAddTrainingSet)
        edit.click(R.id.btnInputDescription)
        answer("Rows")
        // 21 is one over the upper bound, and type returns the field so that its error can be
        // read.
        assertEquals("[1, 20]", edit.type(0, R.id.etReps, "21").error)
        edit.click(R.id.btnGo)
        // The screen stays open and nothing reaches the cloud.
        assertFalse(edit.isFinishing)
        assertEquals("[]", cloud.stored("egravity/profiles"))
    }

    @Test
    fun imperialSetStartsAtTheMachinesMinimumAndIsSavedInKg() {
        // Saved before the editor opens, so the new set is shown in pounds.
        UserProfile.getUserProfile().apply { unit = UserProfile.UNIT_IMPERIAL }.save()
        val edit = openEditor()
        edit.click(R.id.btnAddTrainingSet)
        // The machine's minimum of 5.0 kg times 2.20462 is about 11.02 lb.
        assertEquals("11 lb", edit.row(0).findViewById<EditText>(R.id.etWeight1)!!.text.toString())
        edit.click(R.id.btnInputDescription)
        answer("Light")
        edit.click(R.id.btnGo)
        settle { edit.isFinishing }
        val set = JsonParser.parseString(cloud.stored("egravity/profiles")).asJsonArray[0].asJsonObject["trainingSets"].asJsonArray[0]
        // Exactly 5.0 is required; converting the displayed 11 lb back would give about 4.99.
        assertEquals(5.0, set.asJsonObject["weight1"].asDouble, 0.0)
    }
}
