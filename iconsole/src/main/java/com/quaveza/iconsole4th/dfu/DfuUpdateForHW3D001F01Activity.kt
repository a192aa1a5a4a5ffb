/*
 * Offers a choice between a normal firmware update and a model-specific one, then passes the
 * connected device's details to DfuUpdateProgressActivity. Both choices and the back arrow go
 * through closeConnectView. It copies the hwVer, fwVer, macAddress, deviceName and bluetoothDevice
 * extras from the launching intent, sets the result and finishes. Only a RESULT_OK close starts
 * the progress screen. The back arrow first cancels the BLE peripheral connection and returns
 * RESULT_CANCELED. The model-specific button needs confirmation in a warning dialog before it
 * passes a preferred firmware version of "05".
 */
package com.quaveza.iconsole4th.dfu

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import quaveza.ble4th.BLEManager

import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.BaseActivity

import android.content.Intent

class DfuUpdateForHW3D001F01Activity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dfu_update_for_hw3_d001_f01)
        setupActionbar()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // A normal update passes no preferred firmware version, so the progress screen gets no
        // such extra.
        findViewById<Button>(R.id.btnNormalUpdate)?.setOnClickListener {
            closeConnectView(RESULT_OK)
        }

        findViewById<Button>(R.id.btnAdidasAvus10501btC21x)?.setOnClickListener {
            // Only the positive button proceeds. The negative button or dismissing the dialog
            // leaves the user on this screen.
            AlertDialog.Builder(mContext)
                .setTitle(R.string.str_warning)
                .setMessage(getString(R.string.str_reebok_firmware_update__only_apply_to_c_21x_sprint_bike_do_not_update_if_not_the_certain_model))
                .setPositiveButton(getString(R.string.str_reebok_firmware_update__yes_please_let_me_update)) { dialog, which ->
                    closeConnectView(RESULT_OK, "05")
                }
                .setNegativeButton(getString(R.string.str_reebok_firmware_update__no_i_m_good)) { dialog, which -> }
                .show()
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * 安裝 ActionBar
     */
    private fun setupActionbar() {
        // The !! throws if the activity's theme provides no support action bar.
        val actionbar = supportActionBar!!
        actionbar.setDisplayShowHomeEnabled(false)
        actionbar.setDisplayShowTitleEnabled(false)

        val actionBarView = LayoutInflater.from(this).inflate(R.layout.layout_custom_actionbar, null)
        actionbar.customView = actionBarView
        actionbar.setDisplayShowCustomEnabled(true)

        val txvTitle = actionBarView.findViewById<TextView>(R.id.txvTitle)!!
        val ibLeft = actionBarView.findViewById<ImageButton>(R.id.ibLeft)!!
        val ibRight1 = actionBarView.findViewById<ImageButton>(R.id.ibRight1)!!

        //ActionBar 顯示內容
        txvTitle.setText(R.string.pageTitleUpdateDevice)
        ibLeft.setImageResource(R.drawable.ic_arrow_left)
        // INVISIBLE, not GONE, so the right button keeps its layout space while hidden.
        ibRight1.visibility = View.INVISIBLE

        // Disconnects before closing so the device is not left connected when the user backs out.
        ibLeft.setOnClickListener {
            //Disconnect BLE Manager
            BLEManager.getInstance().cancelPeripheralConnection()
            closeConnectView(RESULT_CANCELED)
        }
    }

    /**
     * 關閉此頁面
     */
    private fun closeConnectView(resultCode: Int, preferredFirmwareVersion :String? = null) {
        // Extras are copied as they are, so one missing from the launching intent is passed on as
        // null.
        val dfuUpdateProgressActivity = Intent(mContext, DfuUpdateProgressActivity::class.java)
        dfuUpdateProgressActivity.putExtra("hwVer", intent.getStringExtra("hwVer"))
        dfuUpdateProgressActivity.putExtra("fwVer", intent.getStringExtra("fwVer"))
        dfuUpdateProgressActivity.putExtra("macAddress", intent.getStringExtra("macAddress"))
        dfuUpdateProgressActivity.putExtra("deviceName", intent.getStringExtra("deviceName"))
        dfuUpdateProgressActivity.putExtra("bluetoothDevice", intent.getParcelableExtra<Parcelable>("bluetoothDevice"))
        // Added only when given, so on the normal path the progress screen sees the extra as
        // absent.
        preferredFirmwareVersion?.let {
            dfuUpdateProgressActivity.putExtra("preferredFirmwareVersion", preferredFirmwareVersion)
        }
        setResult(resultCode)
        if (resultCode == RESULT_OK) {
            mContext.startActivity(dfuUpdateProgressActivity)
        }

        // Finishes on every path, so going back from the progress screen does not return here.
        finish()
    }
}
