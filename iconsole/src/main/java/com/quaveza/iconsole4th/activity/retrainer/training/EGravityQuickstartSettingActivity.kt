/*
 * Lets the user choose one or two training weights within the connected machine's limits, pick an
 * eccentric factor, and start a training screen with a one-set profile. onCreate reads the
 * single-motor flag and limits from the BenchBleManager, converts the limits to pounds for
 * non-metric users, restores the last weights saved under the machine address, and fills
 * pickerOptions. Tapping a weight opens a picker; calcIndexByWeight and calcWeightByPickerIndex
 * turn weights into picker positions and back, using the same step that built pickerOptions. Go
 * saves both weights and sends the profile as JSON to EGravityTrainingActivity, while onResume
 * asks the machine for control and stop and refreshes the eccentric label.
 */
package com.quaveza.iconsole4th.activity.retrainer.training

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import quaveza.ble4th.retrainer.BenchBleManager
import quaveza.ble4th.retrainer.BleHelper
import quaveza.ble4th.retrainer.Retrainer

import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import com.quaveza.iconsole4th.activity.retrainer.EgravityProfile
import com.quaveza.iconsole4th.activity.retrainer.TrainingSet
import com.quaveza.iconsole4th.activity.retrainer.profile.EGravityProfileListActivity
import com.quaveza.iconsole4th.activity.retrainer.settings.EGravitySettingsActivity
import com.quaveza.iconsole4th.databinding.ActivityEgravityQuickstartSettingBinding
import com.quaveza.iconsole4th.databinding.LayoutCustomActionbarBinding
import com.quaveza.iconsole4th.databinding.LayoutDialogEgravityQuickstartMoreActionBinding
import com.quaveza.iconsole4th.db.UserProfile
import com.quaveza.iconsole4th.interfaces.OnOptionPickListener
import com.quaveza.iconsole4th.util.LogoUtil
import com.quaveza.iconsole4th.util.UnitUtil

class EGravityQuickstartSettingActivity : BaseActivity() {
    /**
     * Held in the user's unit, because onCreate converts the limits before these are loaded; while
     * the link button is selected, picking weight1 also sets weight2.
     */
    var weight1 = 0.0
    var weight2 = 0.0

    /**
     * Holds the BLE address and prefixes the preference keys; when no manager exists it stays
     * null, so weights are neither restored nor saved.
     */
    private var machineName: String? = null
    private var machineMin = 0.0
    private var machineMax = 0.0
    /**
     * Null when there is no manager, in which case onCreate falls back to a 5.0 to 10.0 range.
     */
    private var machineLimit: Retrainer.Limits? = null

    /**
     * True when the feature info is missing or reports a single motor; it goes into the profile
     * built on Go.
     */
    private var isSingleWeight = false

    /**
     * Picker labels in index order; calcWeightByPickerIndex must use the same step as the loop
     * that fills this list.
     */
    private val pickerOptions = mutableListOf<String>()
    /**
     * Widths of layoutCenter for the linked and unlinked states, read once from dimension
     * resources.
     */
    private var pixelWidthLinked = 0
    private var pixelWidthUnLinked = 0

    private lateinit var binding: ActivityEgravityQuickstartSettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEgravityQuickstartSettingBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        setupInitActionbar()

        // configure view for single motor
        val bleMgr = BleHelper.helper.bleManager as BenchBleManager?
        if (bleMgr != null) {
            // without feature info, treat the machine as single motor
            val settings = bleMgr.retrainerSupportFeature
            // A null feature object is handled like a single motor: the second weight and the link
            // button are hidden.
            if (settings == null || settings.isSingleMotor()) {
                // single motor
                binding.txvWeight2.visibility = View.GONE
                binding.btnLink.visibility = View.GONE
                isSingleWeight = true
            }
            machineName = bleMgr.address
            machineLimit = bleMgr.retrainerLimits
        }

        binding.txvUnit.text = "(%s)".format(UnitUtil.getMassUnit())

        pixelWidthLinked = resources.getDimension(R.dimen.egravity_quickstart_setting__center_layout_width_linked).toInt()
        pixelWidthUnLinked = resources.getDimension(R.dimen.egravity_quickstart_setting__center_layout_width_unlink).toInt()

        // The link starts selected, so only weight1 can be picked until the user unlinks.
        binding.btnLink.isSelected = true
        binding.btnLink.setOnClickListener {
            // Linking narrows layoutCenter and raises weight1 above weight2; unlinking only widens
            // it.
            it.isSelected = !it.isSelected

            var layoutParams = binding.layoutCenter.layoutParams
            if (it.isSelected) {
                layoutParams.width = pixelWidthLinked
                binding.txvWeight1.bringToFront()
                binding.txvWeight1.translationZ = 10.0f
                binding.txvWeight2.translationZ = 0.0f
            } else {
                layoutParams.width = pixelWidthUnLinked
            }
            binding.layoutCenter.layoutParams = layoutParams
            binding.layoutCenter.invalidate()
        }

        binding.btnGo.setOnClickListener {
            // Without a BLE manager nothing is saved or started; a dialog is shown instead.
            if (BleHelper.helper.bleManager == null) {
                showSimpleDialog("", getString(R.string.str_no_connection), null)
                return@setOnClickListener
            }

            // save as last
            machineName?.let {
                // Keys are the address followed by "weight1" or "weight2"; commit writes
                // synchronously, so the values are stored before the next screen starts.
                getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                    .putFloat("${it}weight1", weight1.toFloat())
                    .putFloat("${it}weight2", weight2.toFloat())
                    .commit()
            }

            // go quick training activity.
            val profile =
                EgravityProfile(0, "", "", isSingleWeight, ArrayList<TrainingSet>(), 0, UserProfile.getUserProfile()?.unit ?: 0)

            // The profile carries exactly one set, holding both weights.
            profile.addSet(0, weight1, weight2)

            val intent = Intent(mContext, EGravityTrainingActivity::class.java)
            // The extra key is used as spelled here.
            intent.putExtra("EGRAVITY_PROFLIE_JSON_STRING", profile.toJson())
            startActivity(intent)
        }

        // fetch machine data
        machineMin = machineLimit?.minWeight ?: 5.0
        // Fallback limits when the manager gave no limits.
        machineMax = machineLimit?.maxWeight ?: 10.0

        // display weight in Kg/Lb
        val profile = UserProfile.getUserProfile()
        if (!profile!!.isMetric) {
            // Min is rounded to the nearest whole pound and max is moved down, e.g. a converted
            // min of 11.7 gives 12, and a max of 22.4 gives 21 while 22.6 gives 22.
            machineMin = (UnitUtil.kg2lbs(machineMin) + 0.5).toInt().toDouble()
            machineMax = (UnitUtil.kg2lbs(machineMax) - 0.5).toInt().toDouble()
        }

        // With no saved value, or no address, the weight starts at machineMin.
        weight1 = machineMin
        machineName?.let {
            weight1 = getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).getFloat("${it}weight1", machineMin.toFloat()).toDouble()
        }

        weight2 = machineMin
        machineName?.let {
            weight2 = getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).getFloat("${it}weight2", machineMin.toFloat()).toDouble()
        }
        // Only values above the maximum are reset; a value below machineMin is kept, and
        // calcIndexByWeight maps it to index 0.
        if (weight1 > machineMax) weight1 = machineMin
        if (weight2 > machineMax) weight2 = machineMin

        // Metric example with min 5 and max 10: "5", "5.5", and so on up to "9.5" and "10", 11
        // labels; imperial gives whole numbers only.
        var v = machineMin.toInt()
        while (v <= machineMax.toInt()) {
            val str = "%d".format(v)
            pickerOptions.add(str)
            // metric weights also offer half steps
            if (UserProfile.getUserProfile()!!.isMetric && v != machineMax.toInt()) {
                pickerOptions.add("%d.5".format(v))
            }
            v++
        }

        binding.txvWeight1.also {
            it.text = getWeightWithUserUnit(weight1)
            it.setOnClickListener {
                binding.txvWeight1.bringToFront()
                binding.txvWeight1.translationZ = 10.0f
                binding.txvWeight2.translationZ = 0.0f
                // The picker opens on the current weight's position; the chosen index, not the
                // label text, is turned back into a weight.
                showWeightPicker(calcIndexByWeight(weight1), object : OnOptionPickListener() {
                    override fun onOptionPicked(index: Int, option: String?) {
                        weight1 = calcWeightByPickerIndex(index)
                        // While linked, weight2 follows weight1 so both sides match.
                        if (binding.btnLink.isSelected) {
                            weight2 = weight1
                        }
                        displayWeight()
                    }
                })
            }
        }

        binding.txvWeight2.also {
            it.text = getWeightWithUserUnit(weight2)
            it.setOnClickListener {
                // Taps on weight2 do nothing while linked.
                if (binding.btnLink.isSelected) {
                    // link, sync left-right
                    return@setOnClickListener
                }

                binding.txvWeight2.bringToFront()
                binding.txvWeight2.translationZ = 10.0f
                binding.txvWeight1.translationZ = 0.0f
                showWeightPicker(calcIndexByWeight(weight2), object : OnOptionPickListener() {
                    override fun onOptionPicked(index: Int, option: String?) {
                        weight2 = calcWeightByPickerIndex(index)
                        displayWeight()
                    }
                })
            }
        }

        binding.layoutEccentricRatio.setOnClickListener {
            // The dialog index selects the factor; checkedItem -1 opens it with nothing
            // preselected.
            val eccentricRatios = arrayOf<CharSequence>("x 1", "x 1.2", "x 1.3", "x 1.5", "x 2.0") // 0,1,2,3,4
            AlertDialog.Builder(mContext)
                .setTitle(R.string.str_egravity_quickstart_setting__eccentric_ratio)
                .setSingleChoiceItems(eccentricRatios, -1,
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        run {
                            // Each choice stores its factor, then the label is refreshed from the
                            // stored value and the dialog closes.
                            if (i == 0) {
                                EGravityDefs.saveEccentricFactor(1.0) // factor
                            } else if (i == 1) {
                                EGravityDefs.saveEccentricFactor(1.2) // factor
                            } else if (i == 2) {
                                EGravityDefs.saveEccentricFactor(1.3) // factor
                            } else if (i == 3) {
                                EGravityDefs.saveEccentricFactor(1.5) // factor
                            } else if (i == 4) {
                                EGravityDefs.saveEccentricFactor(2.0) // factor
                            }

                            // show
                            displayEccentriRatio()

                            dialogInterface.dismiss()
                        }
                    }).show()
        }
    }


    override fun onResume() {
        super.onResume()
        val bleMgr = (BleHelper.helper.bleManager as BenchBleManager?)
        if (bleMgr != null) {
            // Runs every time the screen comes to the front, including when returning from
            // training or settings.
            bleMgr.requestControlPermission()
            bleMgr.requestStop()
        }

        // Re-reads the stored factor, so the label matches it after other screens have run.
        displayEccentriRatio()
    }

    override fun initCustomTheme() {
        super.initCustomTheme()

        LogoUtil.applyThemeColor(binding.btnLink)
        LogoUtil.applyThemeColor(binding.btnGo)
        // Theme colours are strings; Color.parseColor throws IllegalArgumentException on text it
        // cannot parse.
        binding.btnGo.setTextColor(Color.parseColor(LogoUtil.getThemeTextColor()))

        binding.layoutEccentricRatio.background.setTint(Color.parseColor(LogoUtil.getThemeColor()))

        LogoUtil.applyThemeColor(binding.txvEccentricRatioTitle)
        LogoUtil.applyThemeColor(binding.txvEccentricRatioValue)
        LogoUtil.applyThemeColor(binding.img1)
    }

    private fun setupInitActionbar() {
        // This local binding shadows the activity's binding, so inside this method binding means
        // the action bar layout.
        val binding = LayoutCustomActionbarBinding.inflate(layoutInflater)
        // Set up custom action bar
        supportActionBar!!.also {
            it.setDisplayShowHomeEnabled(false) // disable the default title element here (for centered title)
            it.setDisplayShowTitleEnabled(false) // remove the left-aligned title
            it.customView = binding.root
            it.setDisplayShowCustomEnabled(true) // enable the use of the custom title

            binding.ibRight2.visibility = View.INVISIBLE

            binding.txvTitle.text = getString(R.string.str_retrainer__egravity)
            binding.ibLeft.setImageResource(R.drawable.selector_btn_left_arrow)
            binding.ibRight1.setImageResource(R.drawable.ai_training_todaysreceipt_ic_navbar_more)

            // home button
            binding.ibLeft.setOnClickListener {
                // The back arrow cancels the BLE connection before leaving the screen.
                BleHelper.helper.cancelConnect()
                onBackPressed()
            }
            // more button
            binding.ibRight1.setOnClickListener {
                btnSettingsClicked(binding.ibRight1)
            }
        }
    }

    private fun btnSettingsClicked(view: View) {
        // Shadows the activity's binding with the more-actions dialog layout.
        val binding = LayoutDialogEgravityQuickstartMoreActionBinding.inflate(layoutInflater)
        val dialog = Dialog(mContext, R.style.AppTheme)

        binding.let {
            dialog.setContentView(it.getRoot())
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // apply theme
            binding.btnSettings.also { btn ->
                LogoUtil.applyThemeColor(btn)
            }
            binding.btnReset.also { btn ->
                LogoUtil.applyThemeColor(btn)
            }
            binding.btnMyTraining.also { btn ->
                LogoUtil.applyThemeColor(btn)
            }

            // ColorStateList uses the first state that matches; the negated attribute matches
            // views that are disabled, which get the secondary colour.
            val tintList = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled), // disabled
                    intArrayOf(android.R.attr.state_enabled)  // enabled
                ),
                intArrayOf(
                    Color.parseColor(LogoUtil.getThemeSecondaryColor()), // disabled
                    Color.parseColor(LogoUtil.getThemeTextColor())  // enabled
                )
            )
            binding.btnSettings.compoundDrawableTintList = tintList
            binding.btnReset.compoundDrawableTintList = tintList
            binding.btnMyTraining.compoundDrawableTintList = tintList
            binding.btnSettings.setTextColor(Color.parseColor(LogoUtil.getThemeTextColor()))
            binding.btnReset.setTextColor(Color.parseColor(LogoUtil.getThemeTextColor()))
            binding.btnMyTraining.setTextColor(Color.parseColor(LogoUtil.getThemeTextColor()))

            // Tapping the dialog background outside the buttons closes it.
            binding.root.setOnClickListener {
                dialog.dismiss()
            }

            // Both weights return to machineMin whether or not they are linked; nothing is saved
            // until Go is pressed.
            binding.btnReset.setOnClickListener {
                dialog.dismiss()

                // reset to default
                weight1 = machineMin
                weight2 = machineMin
                displayWeight()
            }

            binding.btnMyTraining.setOnClickListener(View.OnClickListener {
                dialog.dismiss()

                // my training activity
                startActivity(Intent(mContext, EGravityProfileListActivity::class.java))
            })

            binding.btnSettings.setOnClickListener(View.OnClickListener {
                dialog.dismiss()
                startActivity(Intent(mContext, EGravitySettingsActivity::class.java))
            })

            dialog.show()
        }
    }

    /**
     * Redraws both labels from the fields; call it after any change to weight1 or weight2.
     */
    fun displayWeight() {
        binding.txvWeight1.text = getWeightWithUserUnit(weight1)
        binding.txvWeight2.text = getWeightWithUserUnit(weight2)
    }

    // display weight with kg/lbs unit: weight1/weight2 and the limits are already in the user's
    // unit (onCreate converts the limits for imperial users), so no second conversion here
    fun getWeightWithUserUnit(weight: Double): String {
        // Formats the value as given, with no conversion of its own.
        return EGravityDefs.getWeightString(weight)
    }


    private fun showWeightPicker(sel: Int, l: OnOptionPickListener) {
        showOptionsPicker("", pickerOptions, sel, l)
    }

    /**
     * Metric example with min 5: weight 7.5 gives (7.5 - 5) * 2 = 5, the index of "7.5". Imperial
     * with min 11: weight 15 gives 4. Fractions are cut off and negative results become 0.
     */
    private fun calcIndexByWeight(weight: Double): Int {
        var i = weight - machineMin
        if (UserProfile.getUserProfile()!!.isMetric) // half steps in metric
            i *= 2
        if (i < 0) i = 0.0
        return i.toInt()
    }

    /**
     * Inverse of calcIndexByWeight: metric index 5 with min 5 gives 7.5; imperial index 4 with min
     * 11 gives 15.
     */
    fun calcWeightByPickerIndex(index: Int): Double {
        if (UserProfile.getUserProfile()!!.isMetric) // kg
            return machineMin + index.toDouble() * 0.5
        else
            return machineMin + index.toDouble()
    }


    private fun displayEccentriRatio() {
        val eccentricFactor = EGravityDefs.loadEccentricFactor()
        // One decimal place, so a factor of 2.0 shows as "x 2.0", matching the dialog labels.
        binding.txvEccentricRatioValue.text = "x %.1f".format(eccentricFactor)
    }
}
