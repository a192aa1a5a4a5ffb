/*
 * Shows the summary of a finished workout that arrives as a JSON string in the launching intent,
 * and lets the user pick an effort rating and type a comment before keeping the record. onCreate
 * parses the extra and closes the screen when parsing yields null. It then builds the action bar
 * and two lists: a collapsible per-set volume list and a report grid made of DataItem rows
 * collected in mItems. The five rating buttons share one listener that leaves only the clicked one
 * selected, and getRPE reads that selection when the done button stores the record locally and
 * starts the cloud upload.
 */
package com.quaveza.iconsole4th.activity.retrainer.summary

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.quaveza.iconsole4th.CloudControl
import com.quaveza.iconsole4th.FlowControl
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import com.quaveza.iconsole4th.activity.retrainer.EGravityWorkoutData
import com.quaveza.iconsole4th.databinding.ActivityEgravityWorkoutSummaryBinding
import com.quaveza.iconsole4th.databinding.LayoutCustomActionbarBinding
import com.quaveza.iconsole4th.databinding.LayoutEgravityWorkoutSummaryDataItemBinding
import com.quaveza.iconsole4th.databinding.LayoutEgravityWorktouSummaryTrainingVolumeListItemBinding
import com.quaveza.iconsole4th.db.RDBDatabase
import com.quaveza.iconsole4th.db.UserProfile
import com.quaveza.iconsole4th.interfaces.BSCallback
import com.quaveza.iconsole4th.util.LogoUtil
import com.quaveza.iconsole4th.util.UnitUtil

class EGravityWorkoutSummaryActivity : BaseActivity() {
    private lateinit var binding: ActivityEgravityWorkoutSummaryBinding
    /**
     * Only null before onCreate assigns it. After the check in onCreate, the rest of the class
     * dereferences it with !! and relies on it being set.
     */
    var mWorkoutData: EGravityWorkoutData? = null
    /**
     * Rows of the report grid, filled once by initRecyclerView before the report adapter is
     * attached; the adapter reads rows by position and reports its size as the item count.
     */
    private val mItems =  ArrayList<DataItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEgravityWorkoutSummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra leaves mWorkoutData null, which the following check turns into closing
        // the screen.
        intent.getStringExtra("EGRAVITY_WORKOUT_DATA_JSON_STRING").also {
            mWorkoutData = if (it != null) {
                EGravityWorkoutData.fromJson(it)
            } else {
                null
            }
        }
        // finish() alone does not stop onCreate, so the return is needed; every later step
        // dereferences mWorkoutData with !!.
        if (mWorkoutData == null) {
            finish()
            return
        }

        setupInitActionbar()
        initRecyclerView()

        // The default selection of btnRPE2 below is set directly, not through this listener, so
        // txvRPE keeps its layout text until a button is clicked.
        binding.btnRPE1.setOnClickListener(rpeOnClickListener)
        binding.btnRPE2.setOnClickListener(rpeOnClickListener)
        binding.btnRPE3.setOnClickListener(rpeOnClickListener)
        binding.btnRPE4.setOnClickListener(rpeOnClickListener)
        binding.btnRPE5.setOnClickListener(rpeOnClickListener)

        // set default RPE
        binding.btnRPE2.isSelected = true

        // Requires workoutData and its sampling to be non-null, since both are dereferenced with
        // !!. The total volume is formatted with floatString1f and followed by the current mass
        // unit.
        binding.txvTrainingVolume.text = String.format(
            "%s %s",
            UnitUtil.floatString1f(mWorkoutData!!.workoutData!!.sampling!!.totalVolume),
            UnitUtil.getMassUnit()
        )
        // The selected state doubles as the expanded flag: selected shows the up arrow and the
        // per-set list, unselected shows the down arrow and hides the list with GONE so it takes
        // no layout space.
        binding.txvTrainingVolume.setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                (it as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up_white, 0)
                binding.rvTrainingVolumeList.visibility = View.VISIBLE
            } else {
                (it as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down_whit, 0)
                binding.rvTrainingVolumeList.visibility = View.GONE
            }
        }
    }

    /**
     * Replaces the default title with a custom view: cancel on the left, done and share on the
     * right, with an empty title text.
     */
    private fun setupInitActionbar() {
        val layActionbar = LayoutCustomActionbarBinding.inflate(layoutInflater)
        supportActionBar!!.apply {
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(false)
            customView = layActionbar.root
            setDisplayShowCustomEnabled(true)
        }

        layActionbar.apply {
            txvTitle.text = ""
            ibLeft.setImageResource(R.drawable.ic_cancel)
            ibRight1.setImageResource(R.drawable.ic_done)
            ibRight2.setImageResource(R.drawable.ic_share)
        }

        // left button to cancel and exit
        layActionbar.ibLeft.setOnClickListener {
            // Discarding needs confirmation. OK finishes without saving anything, and the empty
            // Cancel handler only dismisses the dialog.
            val builder = AlertDialog.Builder(mContext)
                .setMessage(R.string.msgDiscardRecord)
                .setPositiveButton(R.string.strOK) { _, _ ->
                    finish()
                }
                .setNegativeButton(R.string.strCancel) { _, _ -> }
            builder.create().show()
        }

        // right button to save and upload
        layActionbar.ibRight1.setOnClickListener {
            // Comment and rating are written into the data object before toJson, so the local row
            // and the uploaded JSON both carry them.
            mWorkoutData!!.workoutData!!.userComment = binding.etComment.text.toString()
            mWorkoutData!!.workoutData!!.selfRating = getRPE()
            val encodedWorkoutData = mWorkoutData!!.toJson()

            // save to local db
            val db = RDBDatabase.instance()
            // The record is inserted before the upload is attempted, so it is kept locally even
            // when no token exists or the upload fails.
            val dao = db.eGravitDAO()
            dao.insertRecord(mWorkoutData!!)

            // upload to BS cloud server
            FlowControl.getInstance().refreshToken {
                if (UserProfile.getUserProfile()!!.hasToken()) {
                    CloudControl.saveWorkout(UserProfile.getUserProfile()!!.bsToekn, encodedWorkoutData, object : BSCallback() {
                        override fun onSuccess(jsonElement: JsonElement?) {
                        }

                        override fun onError(error: String?) {
                        }
                    })
                }
            }

            // Runs right after starting the token refresh, so the screen closes without waiting
            // for the upload.
            finish()
        }
        layActionbar.ibRight2.setOnClickListener {
        }
    }

    /**
     * Applies the theme colours to the volume header. The tint list picks the first state set that
     * matches, so the not-enabled entry (negative state_enabled) is listed first and gets the
     * secondary colour, while enabled views get the text colour.
     */
    override fun initCustomTheme() {
        super.initCustomTheme()

        LogoUtil.applyThemeColor(binding.layoutTrainingVolume)
        LogoUtil.applyThemeTextColor(binding.txvTrainingVolumeTitle)
        LogoUtil.applyThemeTextColor(binding.txvTrainingVolume)
        binding.txvTrainingVolume.compoundDrawableTintList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(
                Color.parseColor(LogoUtil.getThemeSecondaryColor()),
                Color.parseColor(LogoUtil.getThemeTextColor())
            )
        )
    }

    /**
     * Sets up the per-set volume list and, when workout data and sampling exist, builds the report
     * rows and their adapter.
     */
    private fun initRecyclerView() {
        // init training volume list
        binding.rvTrainingVolumeList.apply {
            layoutManager = LinearLayoutManager(mContext)
            // One row per finished set, read straight from mWorkoutData on each bind.
            adapter = object : RecyclerView.Adapter<VolumeItemViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VolumeItemViewHolder {
                    return VolumeItemViewHolder(
                        LayoutEgravityWorktouSummaryTrainingVolumeListItemBinding.inflate(
                            layoutInflater,
                            parent,
                            false
                        )
                    )
                }

                override fun onBindViewHolder(holder: VolumeItemViewHolder, position: Int) {
                    LogoUtil.applyThemeTextColor(holder.binding.txvVolume)
                    // getOrNull returns null for a position outside finishedSets, in which case
                    // the row's text is left as it was.
                    val set = mWorkoutData!!.workoutData?.sampling?.finishedSets?.getOrNull(position)
                    if (set != null) {
                        // Single weight shows one side. For example, position 2 with reps1 10 and
                        // weight1 20 gives "<set> 3 : 10 <reps> x 20.0 <unit>", with the set
                        // number shown from 1.
                        if (mWorkoutData!!.workoutData!!.sampling!!.isSingleWeight) {
                            holder.binding.txvVolume.text = String.format(
                                "%s %d : %d %s x %s %s",
                                this@EGravityWorkoutSummaryActivity.getString(R.string.str_egravity_profile_edit__set),
                                position + 1,
                                set.reps1,
                                this@EGravityWorkoutSummaryActivity.getString(R.string.str_egravity_profile_edit__reps),
                                UnitUtil.floatString1f(set.weight1),
                                UnitUtil.getMassUnit()
                            )
                        } else {
                            // Dual weight appends the second side after " - ", using reps2 and
                            // weight2 with the same layout as the first side.
                            holder.binding.txvVolume.text = String.format(
                                "%s %d : %d %s x %s %s - %d %s x %s %s",
                                this@EGravityWorkoutSummaryActivity.getString(R.string.str_egravity_profile_edit__set),
                                position + 1,
                                set.reps1,
                                this@EGravityWorkoutSummaryActivity.getString(R.string.str_egravity_profile_edit__reps),
                                UnitUtil.floatString1f(set.weight1),
                                UnitUtil.getMassUnit(),
                                set.reps2,
                                this@EGravityWorkoutSummaryActivity.getString(R.string.str_egravity_profile_edit__reps),
                                UnitUtil.floatString1f(set.weight2),
                                UnitUtil.getMassUnit()
                            )
                        }
                    }
                }
                // Counts finished sets, falling back to 0 whenever any link from mWorkoutData down
                // to finishedSets is null.
                override fun getItemCount(): Int {
                    return if (mWorkoutData != null) {
                        if (mWorkoutData?.workoutData != null) {
                            if (mWorkoutData?.workoutData?.sampling != null) {
                                if (mWorkoutData?.workoutData?.sampling?.finishedSets != null) {
                                    mWorkoutData?.workoutData?.sampling?.finishedSets!!.size
                                } else {
                                    0
                                }
                            } else {
                                0
                            }
                        } else {
                            0
                        }
                    } else {
                        0
                    }
                }
            }
        }

        // Report rows and the report adapter are built only when both workoutData and sampling
        // exist; otherwise rvReports gets no adapter and stays empty.
        val w = mWorkoutData?.workoutData
        val s = w?.sampling
        if (w != null && s != null) {
            var item: DataItem

            // header (no title, only exercise)
            val exercise = s.exercise
            // The header row is added only for a non-empty exercise name and fills only
            // centerText; all its other fields keep their "" defaults.
            if (!exercise.isNullOrEmpty()) {
                item = DataItem(centerText = exercise)
                mItems.add(item)
            }

            // overview
            item = DataItem(
                // row1
                title1 = this@EGravityWorkoutSummaryActivity.getString(R.string.strDuration),
                value1 = UnitUtil.timeString(w.durationInSeconds ?: 0),
                unit1 = "",
                title2 = this@EGravityWorkoutSummaryActivity.getString(R.string.str_egravity__eccentric_factor),
                value2 = String.format("x%.1f", EGravityDefs.loadEccentricFactor()))
            // A null duration is shown as 0 seconds. The eccentric factor uses "x%.1f" in the
            // default locale, so a factor of 1.5 shows as "x1.5".
            mItems.add(item)

            // single-weight & dual-weight data
            item = DataItem(
                // row 1
                title1 = getString(R.string.str_egravity__total_sets),
                value1 = s.finishedSets?.size?.toString() ?: "0",
                unit1 = "",
                title2 = getString(R.string.strAvgHr),
                value2 = w.avgHeartRate.toString(),
                unit2 = getString(R.string.strBpm)
            )
            // A null finishedSets list shows "0" sets. The average heart rate comes from
            // workoutData.
            mItems.add(item)

            // max heart rate
            item = DataItem(
                // row 1
                title1 = getString(R.string.str_stream_summary__max_heart_rate),
                value1 = s.maxHeartRate.toString(),
                unit1 = getString(R.string.strBpm))
            // Unlike the average, the maximum heart rate is read from sampling.
            mItems.add(item)

            // single-weight & dual-weight data (leftside & rightside)
            if (s.isSingleWeight) {
                // single-weight data
                item = DataItem(
                    // row 1
                    title1 = getString(R.string.str_egravity__total_reps),
                    value1 = s.totalRepsLeft.toString())
                // Single-weight rows use only the first-side fields (totalRepsLeft,
                // strengthDistanceInMeter1, the Left getters, avgPower1) and fill only the first
                // column.
                mItems.add(item)

                item = DataItem (
                    // row 2
                    title1 = getString(R.string.str_egravity__strength_distance),
                    value1 = UnitUtil.floatString2f(UnitUtil.meter2FeetIfNeeded(s.strengthDistanceInMeter1)),
                    unit1 = UnitUtil.getDistanceUnit(1),
                )
                // The distance is converted to feet when the unit setting calls for it, then shown
                // with two decimals beside the matching distance unit.
                mItems.add(item)

                item = DataItem (
                    // row 3
                    title1 = getString(R.string.str_egravity__velocity),
                    value1 = UnitUtil.floatString2f(w.getVelocityLeft()),
                    unit1 = getString(R.string.str_meter_second)
                )
                // Velocity comes from workoutData's getVelocityLeft, not from sampling, and is
                // shown with two decimals in metres per second.
                mItems.add(item)

                item = DataItem (
                    // row 4
                    title1 = getString(R.string.strAvgPower),
                    value1 = UnitUtil.floatString1f(s.avgPower1),
                    unit1 = getString(R.string.strWatt)
                )
                mItems.add(item)

                item = DataItem (
                    // row 5
                    title1 = getString(R.string.str_egravity__avg_pull_speed),
                    value1 = UnitUtil.floatString2f(w.getAvgPullSpeedLeft()),
                    unit1 = getString(R.string.str_egravity__reps_minute)
                )
                // Pull speed is shown in reps per minute with two decimals, taken from
                // workoutData's getAvgPullSpeedLeft.
                mItems.add(item)
            } else {
                // dual-weight data
                item = DataItem(
                    // row 1
                    title1 = getString(R.string.str_egravity__total_reps),
                    value1 = s.totalRepsLeft.toString(),
                    unit1 = "",
                    title2 = "",
                    value2 = s.totalRepsRight.toString(),
                    unit2 = ""
                )
                // Dual-weight rows put the first or left side in column one and the second or
                // right side in column two. title2 is "", so one title covers both values.
                mItems.add(item)

                item = DataItem(
                    // row 2
                    title1 = getString(R.string.str_egravity__strength_distance),
                    value1 = UnitUtil.floatString2f(UnitUtil.meter2FeetIfNeeded(s.strengthDistanceInMeter1)),
                    unit1 = UnitUtil.getDistanceUnit(1),
                    title2 = "",
                    value2 = UnitUtil.floatString2f(UnitUtil.meter2FeetIfNeeded(s.strengthDistanceInMeter2)),
                    unit2 = UnitUtil.getDistanceUnit(1),
                )
                // Both sides go through the same feet conversion and use the same distance unit,
                // so the two columns stay comparable.
                mItems.add(item)

                item = DataItem(
                    // row 3
                    title1 = getString(R.string.str_egravity__velocity),
                    value1 = UnitUtil.floatString2f(w.getVelocityLeft()),
                    unit1 = getString(R.string.str_meter_second),
                    title2 = "",
                    value2 = UnitUtil.floatString2f(w.getVelocityRight()),
                    unit2 = getString(R.string.str_meter_second)
                )
                mItems.add(item)

                item = DataItem(
                    // row 4
                    title1 = getString(R.string.strAvgPower),
                    value1 = UnitUtil.floatString1f(s.avgPower1),
                    unit1 = getString(R.string.strWatt),
                    title2 = "",
                    value2 = UnitUtil.floatString1f(s.avgPower2),
                    unit2 = getString(R.string.strWatt)
                )
                mItems.add(item)

                item = DataItem(
                    // row 5
                    title1 = getString(R.string.str_egravity__avg_pull_speed),
                    value1 = UnitUtil.floatString2f(w.getAvgPullSpeedLeft()),
                    unit1 = getString(R.string.str_egravity__reps_minute),
                    title2 = "",
                    value2 = UnitUtil.floatString2f(w.getAvgPullSpeedRight()),
                    unit2 = getString(R.string.str_egravity__reps_minute)
                )
                // Every branch adds the same five rows, so the grid length depends only on whether
                // the exercise header row was added.
                mItems.add(item)
            }

            // init report list
            binding.rvReports.apply {
                layoutManager = LinearLayoutManager(mContext)
                adapter = object : RecyclerView.Adapter<DataItemViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataItemViewHolder {
                        return DataItemViewHolder(
                            LayoutEgravityWorkoutSummaryDataItemBinding.inflate(
                                layoutInflater,
                                parent,
                                false
                            )
                        )
                    }

                    // All seven text fields are set on every bind, so a recycled holder never
                    // keeps text from an earlier row; fields a row does not use show "".
                    override fun onBindViewHolder(holder: DataItemViewHolder, position: Int) {
                        val item = mItems[position]
                        val binding = holder.binding
                        binding.txvTitle1.text = item.title1
                        binding.txvValue1.text = item.value1
                        binding.txvUnit1.text = item.unit1
                        binding.txvTitle2.text = item.title2
                        binding.txvValue2.text = item.value2
                        binding.txvUnit2.text = item.unit2
                        binding.txvCenter.text = item.centerText
                    }
                    override fun getItemCount(): Int {
                        return mItems.size
                    }
                }
            }
        }
    }

    /**
     * Wraps the inflated per-set row binding, which onBindViewHolder uses to reach txvVolume.
     */
    inner class VolumeItemViewHolder(var binding: LayoutEgravityWorktouSummaryTrainingVolumeListItemBinding)
        : RecyclerView.ViewHolder(binding.root)

    /**
     * One report row: two title, value and unit columns plus a centre text. Every field defaults
     * to "", so each row sets only what it shows.
     */
    private data class DataItem (
        val title1: String = "",
        val value1: String = "",
        val unit1: String = "",
        val title2: String = "",
        val value2: String = "",
        val unit2: String = "",
        val centerText: String = ""
    )

    /**
     * Wraps the inflated report row binding, which the report adapter writes all seven texts into.
     */
    inner class DataItemViewHolder(var binding: LayoutEgravityWorkoutSummaryDataItemBinding)
        : RecyclerView.ViewHolder(binding.root)

    /**
     * The lambda reads binding only when a click happens, so creating it during construction,
     * before onCreate assigns the lateinit binding, does not touch that field. It clears all five
     * buttons and then selects the clicked one, so the if chain finds exactly that button and sets
     * its label.
     */
    val rpeOnClickListener = View.OnClickListener { view ->
        binding.btnRPE1.isSelected = false
        binding.btnRPE2.isSelected = false
        binding.btnRPE3.isSelected = false
        binding.btnRPE4.isSelected = false
        binding.btnRPE5.isSelected = false

        view.isSelected = true
        if (binding.btnRPE1.isSelected) {
            binding.txvRPE.setText(R.string.strEasy)
        } else if (binding.btnRPE2.isSelected) {
            binding.txvRPE.setText(R.string.strSomewhatEasy)
        } else if (binding.btnRPE3.isSelected) {
            binding.txvRPE.setText(R.string.strSomewhatHard)
        } else if (binding.btnRPE4.isSelected) {
            binding.txvRPE.setText(R.string.strHard)
        } else if (binding.btnRPE5.isSelected) {
            binding.txvRPE.setText(R.string.strExhausted)
        }
    }

    /**
     * Maps the selected button to a rating from 1 to 5. After onCreate one button is always
     * selected (btnRPE2 by default, then whichever was clicked), so the 0 fallback only applies if
     * no button is selected.
     */
    fun getRPE(): Int {
        return if (binding.btnRPE1.isSelected) {
            1
        }
        else if (binding.btnRPE2.isSelected) {
            2
        }
        else if (binding.btnRPE3.isSelected) {
            3
        }
        else if (binding.btnRPE4.isSelected) {
            4
        }
        else if (binding.btnRPE5.isSelected) {
            5
        }
        else {
            0
        }
    }
}
