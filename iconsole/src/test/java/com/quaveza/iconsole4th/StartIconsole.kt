/*
 * Runs the app's launch path under Robolectric. Activities started by other activities are not run
 * on their own in Robolectric, so the test takes each recorded intent and builds its activity
 * itself. The launcher class is looked up from the package manager rather than named. The test
 * then waits for the launcher to hand off, checks the target and prints the visible texts of both
 * screens. tearDown cancels the BleHelper singleton's scan and connection so that no manager
 * carries over into another test.
 */
package com.quaveza.iconsole4th

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quaveza.iconsole4th.activity.retrainer.training.EGravityQuickstartSettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quaveza.ble4th.retrainer.BleHelper
import stubs.egravitymachine.EGravityMachine

/**
 * The start (README): the eGravity machine stand-in is switched on (-Degravity.motors=1 or 2,
 * -Degravity.minWeight, -Degravity.maxWeight in kg), the launcher of the manifest's MAIN/LAUNCHER
 * entry runs and connects it, and the screen it opens is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartIconsole {
    @After
    fun tearDown() = BleHelper.helper.cancelConnect()

    @Test
    fun start() {
        EGravityMachine.start(
            Integer.getInteger("egravity.motors", 2),
            System.getProperty("egravity.minWeight", "5.0").toDouble(),
            System.getProperty("egravity.maxWeight", "100.0").toDouble()
        )
        val app = RuntimeEnvironment.getApplication()
        // Granted before the launcher is built, because the launcher scans and connects.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Fails here with a NullPointerException when the manifest has no launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        println("launcher: " + text(launcher.window.decorView))
        // Peeks instead of consuming, so the intent is still there for nextStartedActivity below.
        EGravityMachine.settle { shadowOf(launcher).peekNextStartedActivity() != null }

        val next: Intent = shadowOf(launcher).nextStartedActivity
        assertEquals(EGravityQuickstartSettingActivity::class.java.name, next.component!!.className)
        // Built from the launcher's own intent so that the hub gets the same extras.
        val hub = Robolectric.buildActivity(EGravityQuickstartSettingActivity::class.java, next).setup().get()
        EGravityMachine.settle(500)
        // The !! fails when the hub's action bar has no custom view.
        println("hub: " + text((hub as AppCompatActivity).supportActionBar!!.customView) + " | " + text(hub.window.decorView))
    }

    /** The texts of the visible views, in layout order. */
    private fun text(v: View): String = when {
        // A view that is INVISIBLE or GONE hides its whole subtree.
        v.visibility != View.VISIBLE -> ""
        // Buttons and EditTexts are TextViews, so they are read here and not searched as groups.
        v is TextView -> v.text.toString()
        // Blank children are dropped, so no empty " |  | " separators appear.
        v is ViewGroup -> (0 until v.childCount).map { text(v.getChildAt(it)) }.filter { it.isNotBlank() }.joinToString(" | ")
        else -> ""
    }
}
