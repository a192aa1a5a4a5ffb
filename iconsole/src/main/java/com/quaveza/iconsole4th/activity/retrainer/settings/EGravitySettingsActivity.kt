/*
 * Machine settings screen with a custom action bar that has only a back arrow and a title. It
 * shows the stored machine ratio as "x 1" or "x 0.5" and lets the user change it through a
 * single-choice dialog that saves 1.0 or 0.5. It also links to the eccentric exercise settings and
 * to the machine activation screen.
 */
package com.quaveza.iconsole4th.activity.retrainer.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import com.quaveza.iconsole4th.databinding.ActivityEgravitySettingsBinding
import com.quaveza.iconsole4th.databinding.LayoutCustomActionbarBinding

class EGravitySettingsActivity : BaseActivity() {
    private lateinit var binding: ActivityEgravitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEgravitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupInitActionbar()
        val items = arrayOf("x 1", "x 0.5")
        // A stored ratio below 0.6 counts as "x 0.5", so 0.5 gives "x 0.5" and 1.0 gives "x 1".
        // The threshold lies between the two values the dialog saves.
        if (EGravityDefs.loadMachineRatio() < 0.6) {
            binding.txvRatio.text = items[1]
        } else {
            binding.txvRatio.text = items[0]
        }
        binding.layoutMachineRatio.setOnClickListener {
            // Uses the same threshold to preselect the option, so the dialog matches the label.
            val defValue = if (EGravityDefs.loadMachineRatio() < 0.6) 1 else 0
            AlertDialog.Builder(mContext)
                    .setTitle(R.string.str_egravity_settings__machine_ratio)
                    .setSingleChoiceItems(items, defValue, ({ dialog, which ->
                        when (which) {
                            0 -> {
                                EGravityDefs.saveMachineRatio(1.0)
                                binding.txvRatio.text = items[0]
                            }
                            1 -> {
                                EGravityDefs.saveMachineRatio(0.5)
                                binding.txvRatio.text = items[1]
                            }
                        }
                        // Closing on selection makes a single tap confirm the choice.
                        dialog.dismiss()
                    })).show()
        }
        binding.layoutExercieSettings.setOnClickListener {
            startActivity(Intent(mContext, EGravityEccentricSettingActivity::class.java))
        }
        binding.layoutReactivationMachine.setOnClickListener {
            // Reopens the activation flow so the grip motors can be assigned again.
            startActivity(Intent(mContext, EGravityMachineActivtionActivity::class.java))
        }
    }

    private fun setupInitActionbar() {
        val actionBarBinding = LayoutCustomActionbarBinding.inflate(layoutInflater)
        // The !! throws if the theme supplies no action bar.
        val actionBar = supportActionBar!!
        actionBar.setDisplayShowHomeEnabled(false)
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.customView = actionBarBinding.root
        actionBar.setDisplayShowCustomEnabled(true)
        // INVISIBLE keeps both right buttons' space, so the title stays where it is.
        actionBarBinding.ibRight2.visibility = View.INVISIBLE
        actionBarBinding.ibRight1.visibility = View.INVISIBLE
        actionBarBinding.txvTitle.text = mContext.getString(R.string.str_egravity_settings__machine_setting)
        actionBarBinding.ibLeft.setImageResource(R.drawable.selector_btn_left_arrow)
        // The left arrow acts the same as the system back.
        actionBarBinding.ibLeft.setOnClickListener {
            onBackPressed()
        }
    }
}
