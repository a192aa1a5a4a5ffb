/*
 * Walks the user through telling the left grip motor from the right one. On creation it stops the
 * bench, sends the minimum weight to motor 0 and, if a second motor is reported, to motor 1, then
 * starts the bench and listens for measurements. The first motor to report a repetition is taken
 * as the left one. A repetition from any other motor ends the activation, stops the bench and
 * shows the Done button. Done saves the left motor number and opens the quickstart settings; back
 * or Cancel saves 0 instead.
 */
package com.quaveza.iconsole4th.activity.retrainer.settings

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast

import quaveza.ble4th.retrainer.BenchBleManager
import quaveza.ble4th.retrainer.BleCallbacks
import quaveza.ble4th.retrainer.BleHelper
import quaveza.ble4th.retrainer.Retrainer

import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity
import com.quaveza.iconsole4th.activity.retrainer.EGravityDefs
import com.quaveza.iconsole4th.activity.retrainer.training.EGravityQuickstartSettingActivity
import com.quaveza.iconsole4th.databinding.ActivityEgravityMachineActivtionBinding
import com.quaveza.iconsole4th.util.LogoUtil

class EGravityMachineActivtionActivity : BaseActivity(), BleCallbacks, Retrainer.Callbacks {
    lateinit var binding: ActivityEgravityMachineActivtionBinding
    /**
     * -1 means no motor has been identified yet, and onMeasurement relies on that to tell the
     * first pull from the second.
     */
    var leftMotor = -1
    var rightMotor = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEgravityMachineActivtionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnDone.setOnClickListener {
            // Only the motor number from the first pull is stored. This screen then finishes, so
            // it does not stay under the quickstart settings screen.
            EGravityDefs.setLeftGripMotorNumber(leftMotor)
            startActivity(Intent(mContext, EGravityQuickstartSettingActivity::class.java))
            finish()
        }
        binding.btnCancel.setOnClickListener {
            onBackPressed()
        }
        startWorkout()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back stores 0 rather than the captured number, so cancelling drops whatever motor was
        // found here, then reopens the quickstart settings.
        EGravityDefs.setLeftGripMotorNumber(0)
        startActivity(Intent(mContext, EGravityQuickstartSettingActivity::class.java))
    }

    override fun onStart() {
        super.onStart()
        BleHelper.helper.bleManager?.setListener(this)
    }

    override fun onStop() {
        super.onStop()
        // Detaches this screen so measurements stop arriving once it is no longer visible;
        // onStart attaches it again.
        BleHelper.helper.bleManager?.setListener(null)
    }

    private fun startWorkout() {
        doStartWorkoutWork()
    }

    private fun doStartWorkoutWork() {
        (BleHelper.helper.bleManager as BenchBleManager?)?.let {
            // Halts any running session before the target weights are changed.
            stopBench()
            // Falls back to 5 when the manager reports no limits.
            val minWeight = it.retrainerLimits?.minWeight ?: 0x05.toDouble()
            // 將最小重量傳入馬達中
            it.requestSetTargetWeight(0, minWeight)
            it.retrainerSupportFeature?.let { feature ->
                val motorCount = feature.numberOfMoters
                // Motor index 1 gets the same minimum weight only when the feature reports a second
                // motor.
                if (motorCount > 1) {
                    it.requestSetTargetWeight(1, minWeight)
                }
            }

            // Starts only after every target weight has been sent, then registers this screen for
            // measurements, which onStart also does.
            it.requestStart(1)
            it.setListener(this)
        }
    }

    override fun onMeasurement(data: Retrainer.MeasurementData) {
        // 若重覆次數大於 0 次才開始計算
        if (data.repetitionCount > 0) {
            // Example: the first pull reports motor 2 with a count of 1, so leftMotor becomes 2
            // and the user is asked to pull the right grip. More reports from motor 2 change
            // nothing, and a report from motor 3 sets rightMotor and finishes.
            if (leftMotor == -1) {
                leftMotor = data.motorNumber
                binding.txvDescription.text = getString(R.string.str_egravity_activation__pull_your_right_grip)
            } else if (data.motorNumber != leftMotor) {
                rightMotor = data.motorNumber
                binding.txvDescription.text = getString(R.string.str_egravity_activation__activation_finished)
                (BleHelper.helper.bleManager as BenchBleManager?)?.let {
                    // 拉完後結束
                    stopBench()
                }
                binding.btnDone.visibility = View.VISIBLE
            }
        }
    }

    private fun stopBench() {
        // Checks for null before the cast, then asks for control before sending stop.
        if (BleHelper.helper.bleManager != null) {
            (BleHelper.helper.bleManager as BenchBleManager).let {
                it.requestControlPermission()
                it.requestStop()
            }
        }
    }

    override fun onError(motorId: Int, errorCode: Int) {
        // Shows the motor and the code, e.g. motor 1 with error 7 shows "1: 7".
        val msg = "%d: %d".format(motorId, errorCode)
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show()
    }

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
        // Leaves the screen when the device disconnects, since the activation cannot go on without
        // it.
        finish()
    }

    override fun initCustomTheme() {
        super.initCustomTheme()
        // Both buttons get the theme colour, and Done also gets the theme text colour.
        LogoUtil.applyThemeColor(binding.btnCancel)
        LogoUtil.applyThemeColor(binding.btnDone)
        binding.btnDone.setTextColor(Color.parseColor(LogoUtil.getThemeTextColor()))
    }
}
