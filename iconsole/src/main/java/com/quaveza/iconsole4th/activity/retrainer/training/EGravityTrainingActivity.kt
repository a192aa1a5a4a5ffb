/*
 * Runs one weight-training session on a machine whose motors are reached over BLE, following a
 * list of sets from a profile passed in as JSON. onCreate builds the profile, the machine weight
 * range and the workout record. prepareUI then wires the controls, and prepareStage sends the
 * current set's weights to the motors. After that, onMeasurement drives the session: it counts
 * reps per motor, adds up calories and samples, and calls nextStage when a set's rep target is
 * met. nextStage opens a timed rest panel that stays until the next rep. Sets with zero reps are
 * open-ended, and their weights change through a picker via addQuickstartStage. stopTraining
 * closes the record, stops the motors, opens the summary if at least 5 reps were done, and
 * finishes the screen.
 */
package com.quaveza.iconsole4th.activity.retrainer.training

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import quaveza.ble4th.retrainer.BenchBleManager
import quaveza.ble4th.retrainer.BleCallbacks
import quaveza.ble4th.retrainer.BleHelper
import quaveza.ble4th.retrainer.Retrainer
import quaveza.ble4th.BLEManager

import com.quaveza.iconsole4th.FlowControl
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import com.quaveza.iconsole4th.activity.retrainer.EGravityWorkoutData
import com.quaveza.iconsole4th.activity.retrainer.EgravityProfile
import com.quaveza.iconsole4th.activity.retrainer.summary.EGravityWorkoutSummaryActivity
import com.quaveza.iconsole4th.databinding.ActivityEgravityTrainingBinding
import com.quaveza.iconsole4th.db.UserProfile
import com.quaveza.iconsole4th.interfaces.OnOptionPickListener
import com.quaveza.iconsole4th.util.CalorieCalculator
import com.quaveza.iconsole4th.util.LogoUtil
import com.quaveza.iconsole4th.util.UnitUtil

import java.util.Timer
import java.util.TimerTask

/**
 * Registers itself as the BenchBleManager listener in onCreate and onStart and clears it in onStop
 * and stopTraining, so it is the listener only while visible and not yet stopped.
 */
class EGravityTrainingActivity: BaseActivity(), BleCallbacks, Retrainer.Callbacks {
    private lateinit var binding: ActivityEgravityTrainingBinding
    /**
     * Parsed from the intent, and the screen finishes at once without it, so later code reads it
     * with !!. For an imperial user its weights are in pounds once onCreate has run.
     */
    var mProflie: EgravityProfile?=null
    /**
     * Machine weight bounds in the user's unit once onCreate has run. They set the picker range
     * and the mapping between picker index and weight.
     */
    private var machineMin = 0.0
    private var machineMax = 0.0
    var mIsSingleMotor = false

    /**
     * Index into mProflie.trainingSets of the set in progress. It can pass the last index once
     * nextStage ends the workout, which onMeasurement checks before indexing.
     */
    var mStage = 0
    /**
     * True for a short window after a set starts or the motors are swapped. While it is set,
     * isStartingStage makes reps read as zero.
     */
    var bStartingStage = false
    /**
     * Runs the rest clock. Being non-null also marks a rest in progress, which isStartingStage
     * treats like a set change.
     */
    var mRefreshUITimer: Timer?=null
    val mWorkoutData = EGravityWorkoutData()

    var mLeftPower = 0.0
    var mLeftSpeed = 0.0
    var mRightPower = 0.0
    var mRightSpeed = 0.0
    /**
     * Reps counted in the current set per side. They reset whenever a set is recorded or the
     * motors are swapped.
     */
    var mLeftCount = 0
    var mRightCount = 0
    /**
     * Totals over recorded sets, added from the per-set distances in addFinishedSet and written to
     * the record in stopTraining.
     */
    var mTotalLeftDistance = 0.0
    var mTotalRightDistance = 0.0
    var mLeftDistance = 0.0
    var mRightDistance = 0.0
    /**
     * Picker labels built once in onCreate. Index i stands for machineMin + i/2 in metric and
     * machineMin + i in imperial.
     */
    private var pickerOptions = mutableListOf<String>()
    /**
     * Weights last shown for each side, in the profile's unit. The picker opens at them, and both
     * are passed to addQuickstartStage.
     */
    private var weight1 = 0.0
    private var weight2 = 0.0

    // strength workout data
    var mPreviousTick = 0L
    /**
     * mCalories and mBai are running totals over measurement intervals, and mPreviousTick is the
     * end of the last interval counted, with 0 meaning none yet. stopTraining stores the totals
     * truncated to ints.
     */
    var mCalories = 0.0
    var mBai = 0.0

    // tints
    private var mAppTintColor = Color.parseColor("#ff541e")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityEgravityTrainingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //get proflie
        var str = intent.getStringExtra("EGRAVITY_PROFLIE_JSON_STRING")
        // A missing extra, or a null from fromJson, ends the screen before any BLE or UI setup.
        mProflie = if (str!=null) EgravityProfile.fromJson(str) else null
        if (mProflie==null) {
            finish()
            return
        }

        if (!UserProfile.getUserProfile()!!.isMetric) {
            // Runs before the limits are read, so profile weights and machine limits end up in the
            // same unit.
            mProflie?.makeImperial()
        }

        //get machine min/max
        if (BleHelper.helper.bleManager!=null) {
            // The cast expects the shared manager to be a BenchBleManager. The limits default to 5
            // and 10 when none are reported; they are in kg at this point.
            val bm = BleHelper.helper.bleManager as BenchBleManager
            bm.setListener(this)
            mIsSingleMotor = bm.getRetrainerSupportFeature()?.isSingleMotor ?: false
            machineMin = bm.getRetrainerLimits()?.minWeight ?: 5.0
            machineMax = bm.getRetrainerLimits()?.maxWeight ?: 10.0
        }
        if (!UserProfile.getUserProfile()!!.isMetric) {
            // The minimum is rounded to the nearest whole number, and the maximum becomes the
            // whole number below max - 0.5. For example, 11.02 becomes 11 and 22.05 becomes 21.
            machineMin = (UnitUtil.kg2lbs(machineMin)+0.5).toInt().toDouble()
            machineMax = (UnitUtil.kg2lbs(machineMax)-0.5).toInt().toDouble()
        }
        // Adds each whole value from min to max, plus a half step after every value but the last
        // in metric. A range of 5 to 10 kg gives 5, 5.5, ..., 9.5, 10, which is eleven entries.
        for (i in machineMin.toInt()..machineMax.toInt()) {
            pickerOptions.add(UnitUtil.intString(i))
            if (UserProfile.getUserProfile()!!.isMetric &&
                i!=machineMax.toInt()) {
                pickerOptions.add(String.format("%d.5", i))
            }
        }

        //init workout data
        mWorkoutData.clientID = BleHelper.helper.bleManager?.clientId ?: 0
        mWorkoutData.meterID = BleHelper.helper.bleManager?.meterId ?: 0
        mWorkoutData.protocol = "BLE"
        mWorkoutData.osVersion = Build.VERSION.RELEASE
        mWorkoutData.mobileDeviceModel = Build.MODEL
        mWorkoutData.os = "Android"
        mWorkoutData.workoutSource = "ic"
        mWorkoutData.workoutVersion = 3
        mWorkoutData.markStarted()

        mWorkoutData.workoutData.workoutType = "Egravity"
        mWorkoutData.workoutData.heartrateSource = 2
        mWorkoutData.workoutData.caloriesSource = 2
        mWorkoutData.workoutData.sampling.samplingInfo.bleHrName = BleHelper.helper.bleManager?.name ?: ""

        mWorkoutData.workoutData.sampling.exercise = mProflie?.exercise!!
        mWorkoutData.workoutData.sampling.isSingleWeight = mProflie?.isSingleWeight!!
        // The record gets deepClone().makeMetric() of the profile, while mProflie keeps the
        // display unit for the rest of the screen.
        mWorkoutData.workoutData.sampling.egravityProfile = mProflie?.deepClone()?.makeMetric()
        mWorkoutData.workoutData.sampling.egravityEccentricFactor = EGravityDefs.loadEccentricFactor()

        // prepareUI ends by calling prepareStage, so the motors receive the first set's weights
        // during onCreate.
        prepareUI()
    }

    override fun onStart() {
        super.onStart()
        if (BleHelper.helper.bleManager!=null) {
            val bm = BleHelper.helper.bleManager as BenchBleManager
            // Registers again after onStop cleared the listener.
            bm.setListener(this)
        }
    }

    override fun onStop() {
        super.onStop()
        BleHelper.helper.bleManager?.setListener(null)
    }

    override fun initCustomTheme() {
        super.initCustomTheme()
        // Replaces the default tint, which prepareUI then applies to the weight values.
        mAppTintColor = Color.parseColor(LogoUtil.getThemeColor())

        binding.viewProgressLeft.setProgressColor(LogoUtil.getThemeColor())
        binding.viewProgressRight.setProgressColor(LogoUtil.getThemeColor())

        LogoUtil.applyThemeColor(binding.layoutHrPanel)
        LogoUtil.applyThemeTextColor(binding.ivHrIcon)
        LogoUtil.applyThemeTextColor(binding.txvHrUnit)
        LogoUtil.applyThemeTextColor(binding.txvHr)
        LogoUtil.applyThemeTextColor(binding.txvHrZone)
        LogoUtil.applyThemeTextColor(binding.txvHrZoneTitle)
    }

    fun prepareUI() {
        val s = mProflie!!


        binding.txvHr.text = "0"
        // Shows N/A when no heart-rate monitor is connected. onMeasurement later overwrites it
        // with the value from FlowControl.
        if (!BLEManager.getInstance().isBleHrmConnected) {
            //no HRM connected
            binding.txvHr.text = "N/A"
        }

        binding.txvHrZone.text = UnitUtil.getReadableHrZone(0)

        binding.txvRepsLeft.text = "0"
        binding.txvRepsRight.text = "0"

        // Single-weight profiles use only the left side, so the right reps, right progress and
        // swap button are hidden.
        if (s.isSingleWeight) {
            binding.layoutDataPanelRow1Column2.visibility = View.GONE
            binding.layoutRepsRight.visibility = View.GONE
            binding.viewProgressRight.visibility = View.INVISIBLE
            binding.btnSwitchMotor.visibility = View.GONE
        }

        binding.piece1.txvValue.setTextColor(mAppTintColor)
        binding.piece1.txvUnit.setTextColor(mAppTintColor)
        binding.piece1.txvTitle.text = ""
        binding.piece1.txvUnit.text = UnitUtil.getMassUnit()
        // Only an open-ended first set (zero reps) makes the weight tiles editable. Each pick
        // turns the index back into a weight and passes both weights to addQuickstartStage.
        if (mProflie!!.trainingSets[0].reps==0) {
            binding.piece1.root.setOnClickListener {
                showWeightPicker(calcIndexByWeight(weight1), object : OnOptionPickListener() {
                    override fun onOptionPicked(selectedIndex: Int, selectedOption: String?) {
                        weight1 = calcWeightByPickerIndex(selectedIndex)
                        binding.piece1.txvValue.text = EGravityDefs.getWeightString(weight1)
                        addQuickstartStage(weight1, weight2)
                    }
                })
            }
            binding.piece1.txvValue.compoundDrawablePadding =
                resources.getDimension(R.dimen.egravity_training_edit_pen_padding).toInt()
            binding.piece1.txvValue.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_edit_orange, 0, 0, 0
            )
        }

        binding.piece2.txvValue.setTextColor(mAppTintColor)
        binding.piece2.txvUnit.setTextColor(mAppTintColor)
        binding.piece2.txvTitle.text = ""
        binding.piece2.txvUnit.text = UnitUtil.getMassUnit()
        if (mProflie!!.trainingSets[0].reps==0) {
            binding.piece2.root.setOnClickListener {
                showWeightPicker(calcIndexByWeight(weight2), object : OnOptionPickListener() {
                    override fun onOptionPicked(selectedIndex: Int, selectedOption: String?) {
                        weight2 = calcWeightByPickerIndex(selectedIndex)
                        binding.piece2.txvValue.text = EGravityDefs.getWeightString(weight2)
                        addQuickstartStage(weight1, weight2)
                    }
                })
            }
            binding.piece2.txvValue.compoundDrawablePadding =
                resources.getDimension(R.dimen.egravity_training_edit_pen_padding).toInt()
            binding.piece2.txvValue.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_edit_orange, 0, 0, 0
            )
        }

        // Back is ignored, so this button is the manual way out, and it records the partial set.
        binding.btnStopWorkout.setOnClickListener {
            stopTraining()
        }

        binding.btnSwitchMotor.setOnClickListener {
            showQuestinoDialog(
                getString(R.string.str_egravity_training__swap_left_and_right),
                getString(R.string.str_egravity_training__swap_caution),
                getString(R.string.strOK),
                getString(R.string.strCancel),
                ""
            ){
                // Confirming restarts the current set: counts reset, the weights swap in the
                // profile, the motors are reprogrammed, and reps read as zero for 2 s through
                // bStartingStage.
                if (it.equals(getString(R.string.strOK))) {
                    mLeftCount = 0
                    mRightCount = 0
                    bStartingStage = true
                    mProflie?.switchWeight()
                    prepareStage()
                    mHandler.postDelayed({ bStartingStage = false }, 2000)
                }
            }
        }

        prepareStage()
    }

    /**
     * Shows the current set's weights and the 1-based numbers of this set and up to two following
     * ones, then reprograms the motors. Every set change, swap and quickstart edit passes through
     * here.
     */
    fun prepareStage() {
        val s = mProflie!!
        if (s.isSingleWeight) {
            binding.piece1.txvValue.text = EGravityDefs.getWeightString(s.trainingSets[mStage].weight1)
        } else {
            binding.piece1.txvValue.text = EGravityDefs.getWeightString(s.trainingSets[mStage].weight1)
            binding.piece2.txvValue.text = EGravityDefs.getWeightString(s.trainingSets[mStage].weight2)
        }

        // Keeps the picker's starting weights in step with the set just shown.
        weight1 = s.trainingSets[mStage].weight1
        weight2 = s.trainingSets[mStage].weight2

        // set stage text
        binding.txvCurrentSet.text = UnitUtil.intString(mStage+1)
        // With 4 sets and mStage 2, the labels show 3 and 4, and the third label stays empty.
        if (mStage+1 < mProflie!!.trainingSets.size) {
            binding.txvNextSet.text = UnitUtil.intString(mStage+2)
        } else {
            binding.txvNextSet.text = ""
        }
        if (mStage+2 < mProflie!!.trainingSets.size) {
            binding.txvOneMoreNextSet.text = UnitUtil.intString(mStage+3)
        } else {
            binding.txvOneMoreNextSet.text = ""
        }

        //start machine
        if (BleHelper.helper.bleManager!=null) {
            val bm = BleHelper.helper.bleManager as BenchBleManager

            // Each start is preceded by taking control and stopping, so the motors are
            // reprogrammed from a stopped state.
            bm.requestControlPermission()
            bm.requestStop()


            // below 7 kg the motors run at 7 and the eccentric factor scales the load back down
            if (EGravityDefs.loadEccentricFactor()<=1.0 &&
                toKg(s.trainingSets[mStage].weight1)<7.0) {
                // For example, a 5 kg first weight with factor 1.0 sets both motors to 7 kg and
                // starts mode 2 with 7/5 = 1.4. The check uses only weight1, and single-motor
                // machines skip the right motor.
                bm.requestSetTargetWeight(EGravityDefs.leftGripMotorNumber, 7.0)
                if (!mIsSingleMotor) bm.requestSetTargetWeight(EGravityDefs.righGripMotorNumber, 7.0)
                bm.requestStart(2, 7.0/toKg(s.trainingSets[mStage].weight1))
            } else {
                bm.requestSetTargetWeight(EGravityDefs.leftGripMotorNumber, toKg(s.trainingSets[mStage].weight1))
                if (!mIsSingleMotor) bm.requestSetTargetWeight(EGravityDefs.righGripMotorNumber, toKg(s.trainingSets[mStage].weight2))
                // Factors up to 1.01 count as none, and the motors start in mode 1 without a
                // factor.
                if (EGravityDefs.loadEccentricFactor()>1.01) {
                    bm.requestStart(2, EGravityDefs.loadEccentricFactor())
                } else {
                    bm.requestStart(1)
                }
            }
        }
    }

    // the motors take kg; an imperial profile (made so in onCreate for an imperial user) is in lb
    private fun toKg(weight: Double) = if (mProflie!!.unit == EgravityProfile.UNIT_IMPERIAL) UnitUtil.lbs2kg(weight) else weight

    /**
     * Reps are ignored both in the short window after a set change and for the whole rest, until
     * hideRestDialog clears the timer.
     */
    fun isStartingStage(): Boolean {
        return bStartingStage || (mRefreshUITimer!=null)
    }

    /**
     * Records the set at mStage with its weights, so it must run before mStage moves on. It also
     * adds the set's distances to the totals.
     */
    fun addFinishedSet() {
        mWorkoutData.workoutData.sampling.addFinishedSet(
            mLeftCount, mProflie!!.trainingSets[mStage].weight1,
            mRightCount, mProflie!!.trainingSets[mStage].weight2
        )
        mTotalLeftDistance += mLeftDistance
        mTotalRightDistance += mRightDistance
    }

    /**
     * Called from the weight picker. If reps were already done in the set, it records that set and
     * appends a new open-ended one with each weight raised to at least 5.0, so 3.0 becomes 5.0. If
     * none were done, it only rewrites the current set's weights. Either way the motors are
     * reprogrammed and reps are ignored for 1 s.
     */
    fun addQuickstartStage(left:Double, right:Double) {
        if (mLeftCount!=0 || mRightCount!=0) {
            addFinishedSet()
            mProflie?.addSet(0, if (left>=5.0) left else 5.0, if (right>=5.0) right else 5.0)
            mStage++
        } else {
            mProflie?.trainingSets?.get(mStage)?.weight1 = left
            mProflie?.trainingSets?.get(mStage)?.weight2 = right
        }
        runOnUiThread {
            bStartingStage = true
            prepareStage()
            mHandler.postDelayed({
                bStartingStage = false
            }, 1000)
        }
        // The counters reset after prepareStage, so the next set counts from zero.
        mLeftCount = 0
        mRightCount = 0
        mLeftDistance = 0.0
        mRightDistance = 0.0
    }

    /**
     * Called from onMeasurement when the rep target is met. Past the last set it calls
     * stopTraining(false), since the set is already recorded here. Otherwise it starts the next
     * set and shows rest 1 s later.
     */
    fun nextStage() {
        addFinishedSet()
        mStage++
        if (mStage>=mProflie!!.trainingSets.size) {
            stopTraining(false)
        } else {
            runOnUiThread {
                bStartingStage = true
                prepareStage()
                mHandler.postDelayed({
                    bStartingStage = false
                    showRestDialog()
                }, 1000)
            }
        }
        mLeftCount = 0
        mRightCount = 0
        mLeftDistance = 0.0
        mRightDistance = 0.0
    }

    /**
     * Seconds of the current rest, shown in the rest panel and appended to the recorded set when
     * the rest ends.
     */
    var mRestSeconds = 1
    fun showRestDialog() {
        // This guard prevents a second timer, and a timer once stopTraining has finished the
        // screen. The count starts at 1 and the first increment comes one second later.
        if (mRefreshUITimer!=null || isFinishing) return
        // The task runs on the Timer's own thread, so the view update goes through runOnUiThread.
        mRefreshUITimer = Timer()
        mRefreshUITimer?.schedule(object : TimerTask() {
            override fun run() {
                mRestSeconds++
                runOnUiThread {
                    binding.txvTimer.text = UnitUtil.timeString(mRestSeconds)
                }
            }
        }, 1000, 1000)

        mRestSeconds = 1
        binding.layoutRestPanel.visibility = View.VISIBLE
        binding.txvTimer.text = UnitUtil.timeString(mRestSeconds)
    }

    fun hideRestDialog() {
        // This runs for every measurement with a rep, and the guard keeps a rest from being
        // appended more than once. Clearing the timer lets reps count again.
        if (mRefreshUITimer==null) return
        mRefreshUITimer?.cancel()
        mRefreshUITimer = null
        binding.layoutRestPanel.visibility = View.GONE
        mWorkoutData.workoutData.sampling.appendRestToFinishedSet(mRestSeconds)
    }

    /**
     * manual true means a set is in progress and is recorded as it stands. nextStage passes false
     * because it has already recorded the last set.
     */
    fun stopTraining(manual: Boolean = true) {
        if (manual) {
            addFinishedSet()
        }
        // A rest timer still running would keep updating the views of the finished screen.
        mRefreshUITimer?.cancel()
        if (BleHelper.helper.bleManager!=null) {
            val bm = BleHelper.helper.bleManager as BenchBleManager
            // The listener is cleared before the motors are stopped.
            bm.setListener(null)
            bm.requestControlPermission()
            bm.requestStop()
        }
        mWorkoutData.markEnded()
        mWorkoutData.calcAvgs()

        //strength related
        mWorkoutData.workoutData.calories = mCalories.toInt()
        mWorkoutData.workoutData.bai = mBai.toInt()
        mWorkoutData.workoutData.sampling.strengthDistanceInMeter1 = mTotalLeftDistance
        mWorkoutData.workoutData.sampling.strengthDistanceInMeter2 = mTotalRightDistance

        //if finished reps < 5, don't record it
        if (mWorkoutData.workoutData.sampling.totalRepsLeft+
            mWorkoutData.workoutData.sampling.totalRepsRight>=5) {
            // The summary opens only when left and right totals together reach 5. With 2 + 2 reps
            // the screen just closes.
            val str = mWorkoutData.toJson()
            val i = Intent(mContext, EGravityWorkoutSummaryActivity::class.java)
            i.putExtra("EGRAVITY_WORKOUT_DATA_JSON_STRING", str)
            startActivity(i)
        }

        finish()
    }

    /*** BleCallbacks / Retrainer.Callbacks ***************************/
    override fun onDeviceReady(device: BluetoothDevice) {

    }

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
        // A lost connection ends the workout like the stop button does, recording the partial set.
        stopTraining(true)
    }

    /**
     * Back presses are ignored, so leaving always goes through stopTraining.
     */
    override fun onBackPressed() {
        //do nothing
    }

    override fun onGetTrainingStatus(trainingStatus: Int) {

    }

    override fun onMeasurement(data: Retrainer.MeasurementData) {

        //update hr
        val hr =  FlowControl.getInstance().bleHeartRate
        binding.txvHr.text = hr.toString()
        binding.txvHrZone.text = UnitUtil.getReadableHrZone(hr)

        //get calories and bai
        if (mPreviousTick == 0L) {
            // Intervals of 500 ms or less leave mPreviousTick unchanged, so time builds up until
            // it exceeds 500 ms. Measurements 300 and 600 ms after the last counted one add a
            // single 600 ms interval. Gaps of 10 s or more add nothing.
            mPreviousTick = System.currentTimeMillis()
        } else {
            val currentTick = System.currentTimeMillis()
            val tick: Long = currentTick - mPreviousTick
            if (tick in 501..9999) {
                mCalories += CalorieCalculator.calcCaloriesTick(hr, tick.toInt())
                mBai += CalorieCalculator.calcBaiTick(hr, tick.toInt())

                mPreviousTick = currentTick
            }
        }


        // After the last set, measurements still update heart rate and calories but nothing else.
        if (mStage>=mProflie!!.trainingSets.size) return
        val totalRep = mProflie!!.trainingSets[mStage].reps

        // update distance and power
        if (data.motorNumber == EGravityDefs.leftGripMotorNumber) {
            // Each measurement belongs to one motor, chosen by motorNumber.
            mLeftPower = data.motorPower
            mLeftSpeed = data.repetitionRate
            mLeftDistance = data.processDistance
        } else if (data.motorNumber == EGravityDefs.righGripMotorNumber) {
            mRightPower = data.motorPower
            mRightSpeed = data.repetitionRate
            mRightDistance = data.processDistance
        }

        if (!isStartingStage()) {
            // Samples taken during a set change or a rest pass true as the last argument.
            mWorkoutData.addSamplingData(hr, mLeftPower, mRightPower, mStage+1, false)
        } else {
            mWorkoutData.addSamplingData(hr, mLeftPower, mRightPower, mStage+1, true)
        }

        //hide rest dialog if any rep triggered.
        if (data.repetitionCount>0) {
            // Runs before the counts below, so once the rest timer is gone the first rep after a
            // rest already counts, unless bStartingStage is still set.
            hideRestDialog()
        }


        //check if we need more sets?
        if (mIsSingleMotor) {
            // A single motor serves the only side, so its count goes to the left whatever its
            // number. A target of 0 is open-ended and never advances the set.
            if (!isStartingStage()) mLeftCount = data.repetitionCount
            else mLeftCount = 0
            mLeftDistance = data.processDistance
            binding.txvRepsLeft.text = "${getDisplayCount(totalRep, mLeftCount)}"
            if (totalRep > 0 && mLeftCount >= totalRep && !isStartingStage()) {
                nextStage()
            }
            binding.txvPowerLeft.text = UnitUtil.floatString1f(data.motorPower)
            binding.txvSpeedLeft.text = UnitUtil.floatString1f(data.repetitionRate)
        } else {
            // Each side keeps the last count its own motor reported, and the set ends only when
            // both reach the target. With a target of 10, left at 10 and right at 9 keeps waiting.
            if (data.motorNumber == EGravityDefs.leftGripMotorNumber) {
                if (!isStartingStage()) mLeftCount = data.repetitionCount
                else mLeftCount = 0
                mLeftDistance = data.processDistance
                binding.txvPowerLeft.text = UnitUtil.floatString1f(data.motorPower)
                binding.txvSpeedLeft.text = UnitUtil.floatString1f(data.repetitionRate)

            } else if (data.motorNumber == EGravityDefs.righGripMotorNumber) {
                if (!isStartingStage()) mRightCount = data.repetitionCount
                else mRightCount = 0
                mRightDistance = data.processDistance
                binding.txvPowerRight.text = UnitUtil.floatString1f(data.motorPower)
                binding.txvSpeedRight.text = UnitUtil.floatString1f(data.repetitionRate)
            }
            binding.txvRepsLeft.text = "${getDisplayCount(totalRep, mLeftCount)}"
            binding.txvRepsRight.text = "${getDisplayCount(totalRep, mRightCount)}"

            if (totalRep > 0 && mLeftCount>=totalRep && mRightCount>=totalRep && !isStartingStage()) {
                nextStage()
            }
        }
    }

    override fun onError(motorId: Int, errorCode: Int) {
        // Shows the motor id and error code as "id: code", and the workout carries on.
        Toast.makeText(mContext, "%d: %d".format(motorId, errorCode), Toast.LENGTH_LONG).show()
    }

    override fun onActionStatusChanged(motorId: Int, actionStatus: Retrainer.ActionStatus) {
    }

    override fun onMotorMotionNotified(motorId: Int, motion: Int, range: Int) {
        if (motorId == EGravityDefs.leftGripMotorNumber) {
            // The percentage is truncated, so motion 30 of range 120 gives 25.
            binding.viewProgressLeft.motionProgress = (motion.toDouble()/range*100).toInt()
        } else if (motorId == EGravityDefs.righGripMotorNumber) {
            binding.viewProgressRight.motionProgress = (motion.toDouble()/range*100).toInt()
        }
    }

    /*** UI Utils ***********************************************/
    private fun showWeightPicker(sel: Int, listener: OnOptionPickListener) {
        // The picker opens at index sel.
        showOptionsPicker("", pickerOptions, sel, listener)
    }

    /**
     * The inverse of calcWeightByPickerIndex, with weights below min clamped to index 0. With
     * metric min 5, weight 7.5 gives (7.5 - 5) * 2 = 5.
     */
    private fun calcIndexByWeight(weight: Double): Int {
        var i = (weight-machineMin)
        if (UserProfile.getUserProfile()!!.isMetric) {
            i *= 2
        }
        if (i<0) i = 0.0
        return i.toInt()
    }

    /**
     * With metric min 5, index 5 gives 7.5. With imperial min 11, index 5 gives 16.
     */
    fun calcWeightByPickerIndex(index: Int): Double {
        return if (UserProfile.getUserProfile()!!.isMetric) {
            machineMin + index*0.5
        } else {
            machineMin + index
        }
    }

    /*** Misc ***************************************************/
    fun getDisplayCount(totalReps:Int, currRep: Int): Int {
        // With a target, counts down the reps left and never goes below 0: target 10 with 7 done
        // shows 3, and with 12 done shows 0. With target 0 it shows the reps done.
        if (totalReps==0) return currRep
        val r = totalReps - currRep
        return if (r<0) 0 else r
    }

}
