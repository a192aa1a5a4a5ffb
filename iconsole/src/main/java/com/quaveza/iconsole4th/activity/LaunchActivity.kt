/*
 * Checks the Bluetooth permissions, then asks BleHelper to connect the machine with this activity
 * as its callbacks. onDeviceReady hands over to the quick-start screen and closes this one, while
 * onDeviceDisconnected simply asks for a new connection.
 */
package com.quaveza.iconsole4th.activity

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.retrainer.training.EGravityQuickstartSettingActivity
import quaveza.ble4th.retrainer.BleCallbacks
import quaveza.ble4th.retrainer.BleHelper

/**
 * The start: finds and connects the eGravity machine, then opens the quick-start hub. A failed or
 * lost connection starts the search again.
 */
class LaunchActivity : BaseActivity(), BleCallbacks {
    /**
     * Android 12 and later grant scanning and connecting separately; older versions need fine
     * location for BLE scans.
     */
    private val permissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.str_searching_machine) })
        if (permissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            BleHelper.helper.connectMachine(this, this)
        } else {
            requestPermissions(permissions, 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request gives empty results; a denial leaves the searching text on
        // screen.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            BleHelper.helper.connectMachine(this, this)
        }
    }

    override fun onDeviceReady(device: BluetoothDevice) {
        // Detaching first keeps further BLE events from reaching this finishing activity; ?. skips
        // this when no manager exists.
        BleHelper.helper.bleManager?.setListener(null)
        startActivity(Intent(this, EGravityQuickstartSettingActivity::class.java))
        finish()
    }

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
        // Each disconnect starts another attempt at once, with no count or delay.
        BleHelper.helper.connectMachine(this, this)
    }
}
