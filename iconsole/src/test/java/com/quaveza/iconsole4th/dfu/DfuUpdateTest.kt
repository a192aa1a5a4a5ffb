/*
 * Robolectric tests drive the firmware update screens against a CloudServer that serves files from
 * a temporary folder, and against stub Bluetooth devices. Each test first writes firmware with
 * serve, then opens DfuUpdateProgressActivity through progress, which waits until the screen has
 * shown a message. The tests cover the extras the chooser forwards, no update being offered, a
 * Nordic package download that starts DfuService, a download that fails, a FreqChip OTA transfer,
 * and a device without the OTA service. stop destroys every screen opened by progress and then
 * stops the cloud.
 */
package com.quaveza.iconsole4th.dfu

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quaveza.iconsole4th.R
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudServer
import stubs.egravitymachine.EGravityMachine.Companion.settle
import stubs.freqchipota.FreqChipOtaDevice
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DfuUpdateTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so each test's served
     * firmware is gone by the next test; CloudServer is built on its root.
     */
    @get:Rule
    val dataDir = TemporaryFolder()
    private lateinit var cloud: CloudServer
    /**
     * Only progress adds to this list, so the chooser activities in the first test are never
     * destroyed by stop.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun startCloud() {
        cloud = CloudServer(dataDir.root.toPath())
        cloud.start(8787)
    }

    @After
    fun stop() {
        screens.forEach { it.destroy() }
        cloud.stop()
    }

    /**
     * Writes the firmware body as "<version>.<type>" and its metadata as "<version>.json" in the
     * firmware folder. For example, serve("HW3D001F02", "pkg", "nordic", bytes) writes
     * HW3D001F02.pkg and a JSON file naming the chipset "nordic".
     */
    private fun serve(version: String, type: String, chipset: String, bytes: ByteArray) {
        val dir = dataDir.root.toPath().resolve("firmware")
        Files.write(dir.resolve("$version.$type"), bytes)
        // The changelog text is the one later checked in txvVersionInfo.
        Files.writeString(dir.resolve("$version.json"), """{"chipset":"$chipset","changelog":"Smoother resistance"}""")
    }

    /** The extras a caller gives the chooser for a machine at hardware HW3D001F, firmware 01. */
    private fun device(device: BluetoothDevice? = null) = Intent()
        .putExtra("hwVer", "HW3.D001").putExtra("fwVer", "F01")
        .putExtra("macAddress", FreqChipOtaDevice.ADDRESS).putExtra("deviceName", FreqChipOtaDevice.NAME)
        .putExtra("bluetoothDevice", device)

    /**
     * setup runs the activity through its start lifecycle. The controller is kept so that stop can
     * destroy it, and settle returns once txvMessage holds any text, so callers can assert on the
     * screen's first answer.
     */
    private fun progress(intent: Intent): DfuUpdateProgressActivity {
        val controller = Robolectric.buildActivity(DfuUpdateProgressActivity::class.java, intent).setup()
        screens += controller
        val screen = controller.get()
        settle { screen.text(R.id.txvMessage).isNotEmpty() }
        return screen
    }

    /**
     * The !! fails the test at once if the layout has no view with this id.
     */
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * The normal button forwards the four string extras and the device, adds no preferred version,
     * and finishes the chooser. The C21x button only continues after its dialog is confirmed.
     */
    @Test
    fun chooserHandsTheDeviceOnAndTheC21xPathOnlyAfterItsQuestionWithVersion05() {
        val extras = device(FreqChipOtaDevice.start().device)
        val normal = Robolectric.buildActivity(DfuUpdateForHW3D001F01Activity::class.java, Intent(extras)).setup().get()
        normal.findViewById<Button>(R.id.btnNormalUpdate)!!.performClick()
        val opened = shadowOf(normal).nextStartedActivity
        assertEquals(DfuUpdateProgressActivity::class.java.name, opened.component!!.className)
        for (key in listOf("hwVer", "fwVer", "macAddress", "deviceName")) {
            assertEquals(key, extras.getStringExtra(key), opened.getStringExtra(key))
        }
        assertEquals(FreqChipOtaDevice.ADDRESS, opened.getParcelableExtra<BluetoothDevice>("bluetoothDevice")!!.address)
        assertFalse(opened.hasExtra("preferredFirmwareVersion"))
        assertTrue(normal.isFinishing)

        val c21x = Robolectric.buildActivity(DfuUpdateForHW3D001F01Activity::class.java, Intent(extras)).setup().get()
        // Each answer reopens the dialog with the C21x button, presses the given dialog button,
        // and idles the main looper so that work posted by the click has run before the
        // assertions.
        val answer = { button: Int ->
            c21x.findViewById<Button>(R.id.btnAdidasAvus10501btC21x)!!.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        answer(DialogInterface.BUTTON_NEGATIVE)
        // Declining starts nothing, and the chooser stays open for a second try.
        assertNull(shadowOf(c21x).nextStartedActivity)
        assertFalse(c21x.isFinishing)
        answer(DialogInterface.BUTTON_POSITIVE)
        val preferred = shadowOf(c21x).nextStartedActivity
        assertEquals("05", preferred.getStringExtra("preferredFirmwareVersion"))
        assertEquals("HW3.D001", preferred.getStringExtra("hwVer"))
    }

    /**
     * The first served file is for hardware D002, not the device's D001. The second is for D001
     * but at the device's own firmware 01, so neither counts as an update.
     */
    @Test
    fun noUpdateWhenTheCloudHasNoneForThisHardwareOrOnlyTheCurrentVersion() {
        serve("HW3D002F07", "bin", "freqchip", byteArrayOf(1))
        val none = progress(device())
        assertEquals(none.getString(R.string.str_dfu_update_progress__there_are_no_update_available), none.text(R.id.txvMessage))
        // With nothing to download, the download button stays disabled.
        assertFalse(none.findViewById<Button>(R.id.btnDownloadAndUpdate)!!.isEnabled)

        serve("HW3D001F01", "bin", "freqchip", byteArrayOf(1))
        val current = progress(device())
        assertEquals(current.getString(R.string.str_dfu_update_progress__there_are_no_update_available), current.text(R.id.txvMessage))
    }

    @Test
    fun availableUpdateIsDownloadedAndTheNordicDfuStartedOnThatFile() {
        // A 3000-byte repeating pattern lets the file handed to DfuService be compared byte for
        // byte with what was served.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        // Version 01 is the device's current firmware and 02 is the newer one; the
        // preferred-version screen below opens before the default one.
        serve("HW3D001F01", "pkg", "nordic", byteArrayOf(1))
        serve("HW3D001F02", "pkg", "nordic", bytes)
        // the C21x path asks for firmware 05 of the same hardware
        assertEquals("A new version is available: 05", progress(device().putExtra("preferredFirmwareVersion", "05")).text(R.id.txvMessage))

        // Without a preferred version, the newest served version, 02, is offered.
        val screen = progress(device())
        assertEquals("A new version is available: 02", screen.text(R.id.txvMessage))
        assertEquals("Smoother resistance", screen.text(R.id.txvVersionInfo))
        val button = screen.findViewById<Button>(R.id.btnDownloadAndUpdate)!!
        assertTrue(button.isEnabled)
        button.performClick()
        // Waits until the screen has recorded a service start, which comes only after the
        // download.
        settle { shadowOf(screen).peekNextStartedService() != null }
        val service = shadowOf(screen).nextStartedService
        assertEquals(DfuService::class.java.name, service.component!!.className)
        assertEquals(FreqChipOtaDevice.ADDRESS, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        // EXTRA_FILE_PATH names the downloaded copy, and it must hold exactly the served bytes.
        assertArrayEquals(bytes, File(service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)!!).readBytes())
        assertEquals(100, screen.findViewById<ProgressBar>(R.id.progressBar)!!.progress)
        assertEquals(screen.getString(R.string.str_dfu_upadte_progress__updating), screen.text(R.id.txvMessage))
    }

    @Test
    fun firmwareGoneFromTheCloudIsAFailedDownloadAndNotFlashed() {
        serve("HW3D001F02", "pkg", "nordic", byteArrayOf(1, 2, 3))
        val screen = progress(device())
        // The package is deleted after the screen has offered version 02, so only the download
        // step can fail.
        Files.delete(dataDir.root.toPath().resolve("firmware/HW3D001F02.pkg"))
        screen.findViewById<Button>(R.id.btnDownloadAndUpdate)!!.performClick()
        val failed = screen.getString(R.string.str_dfu_update_progress__download_failed)
        // The wait ends on either outcome, so a service started in error is caught by the next
        // assertions instead of a timeout.
        settle { screen.text(R.id.txvMessage) == failed || shadowOf(screen).peekNextStartedService() != null }
        assertEquals(failed, screen.text(R.id.txvMessage))
        assertNull(shadowOf(screen).peekNextStartedService())
    }

    /**
     * BLUETOOTH_CONNECT is granted first, because the FreqChip path talks to the device directly.
     * The test then checks that the device received the whole file.
     */
    @Test
    fun freqChipUpdateSendsTheDownloadToTheDeviceAndClosesWhenItIsDone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val ota = FreqChipOtaDevice.start()
        val bytes = ByteArray(1000) { (it * 13).toByte() }
        serve("HW3D001F02", "bin", "freqchip", bytes)
        val screen = progress(device(ota.device))
        screen.findViewById<Button>(R.id.btnDownloadAndUpdate)!!.performClick()
        val done = screen.getString(R.string.str_dfu_update_progress__update_completed)
        // The longer limit leaves room for the 1000 bytes to reach the stub over its OTA exchange.
        settle(20000) { screen.text(R.id.txvMessage) == done }
        assertArrayEquals(bytes, ota.firmware)
        assertEquals(100, screen.findViewById<ProgressBar>(R.id.progressBar)!!.progress)
        // The screen closes through a delayed main-looper task, which runs within three seconds of
        // simulated time after completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(screen.isFinishing)
    }

    /**
     * With withOta false, the stub lacks the OTA service. The screen shows "Has no OTA support"
     * and ends with the disconnected label.
     */
    @Test
    fun deviceWithoutOtaServiceIsReportedAndDisconnected() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val plain = FreqChipOtaDevice.start(withOta = false)
        serve("HW3D001F02", "bin", "freqchip", byteArrayOf(1, 2, 3))
        val screen = progress(device(plain.device))
        screen.findViewById<Button>(R.id.btnDownloadAndUpdate)!!.performClick()
        settle(10000) { screen.text(R.id.textPercentage) == screen.getString(R.string.disconnected) }
        assertEquals("Has no OTA support", screen.text(R.id.txvMessage))
        assertEquals(screen.getString(R.string.disconnected), screen.text(R.id.textPercentage))
    }
}
