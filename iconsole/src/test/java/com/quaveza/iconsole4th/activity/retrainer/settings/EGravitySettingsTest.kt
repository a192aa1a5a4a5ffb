/*
 * Checks that choices made on the eGravity settings screens are stored and read back. One is a
 * machine ratio picked from a dialog; the other is an eccentric factor picked on a screen opened
 * from a settings row. Each value is checked through EGravityDefs right after its click. Fresh
 * instances of both activities are then built, to show the stored values come back into their
 * views and outlive the activity that set them.
 */
package com.quaveza.iconsole4th.activity.retrainer.settings

import android.app.AlertDialog
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class EGravitySettingsTest {
    @Test
    fun machineRatioAndEccentricFactorAreKept() {
        val settings = Robolectric.buildActivity(EGravitySettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.layoutMachineRatio)!!.performClick()
        // Item 1 of the ratio dialog is the entry the next line expects to be stored as 0.5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        assertEquals(0.5, EGravityDefs.loadMachineRatio(), 0.0)

        // the eccentric screen, opened from its row
        settings.findViewById<TextView>(R.id.layoutExercieSettings)!!.performClick()
        // Robolectric only records the started Intent, so the eccentric screen is built from it by
        // hand.
        val intent = shadowOf(settings).nextStartedActivity
        val ecc = Robolectric.buildActivity(EGravityEccentricSettingActivity::class.java, intent).setup().get()
        ecc.findViewById<TextView>(R.id.rbEnhance)!!.performClick()
        ecc.findViewById<TextView>(R.id.btn15)!!.performClick()
        assertEquals(1.5, EGravityDefs.loadEccentricFactor(), 0.0)

        // opened again, both screens show what was kept
        val again = Robolectric.buildActivity(EGravitySettingsActivity::class.java).setup().get()
        // The new instance formats the stored ratio 0.5 as "x 0.5".
        assertEquals("x 0.5", again.findViewById<TextView>(R.id.txvRatio)!!.text.toString())
        val ecc2 = Robolectric.buildActivity(EGravityEccentricSettingActivity::class.java).setup().get()
        assertTrue(ecc2.findViewById<TextView>(R.id.btn15)!!.isSelected)
        assertEquals(1.5, EGravityDefs.loadEccentricFactor(), 0.0)
    }
}
