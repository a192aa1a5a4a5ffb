/*
 * Wraps one scanned device for BasePeripheral's GATT connection. Service discovery never rejects a
 * device; it only notes the Heart Rate Measurement characteristic when the Heart Rate service is
 * present. Initialisation then subscribes to that characteristic, and each notification is parsed
 * and pushed into the WorkoutStatus singleton. mHrmCharacteristic carries the characteristic from
 * discovery to initialisation, and bInitialized follows the connection, set on initialise and
 * cleared when services are invalidated.
 */
package quaveza.ble4th;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A peripheral found by BLEManager's scan. Any device can be connected; a heart-rate belt
 * (Heart Rate service) reports its heart rate into WorkoutStatus.
 */
public class BLEPeripheral extends BasePeripheral {
    /**
     * The Bluetooth SIG 16-bit assignments 0x180D and 0x2A37, written in the base UUID.
     */
    static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    public BLEPeripheral(Context context, ScanResult result) {
        super(context, result);
    }

    /**
     * Each call builds a new callback object.
     */
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new PeripheralGattCallback();
    }

    /**
     * Heart Rate Measurement: flags, then the rate as uint8, or uint16 when flag bit 0 is set.
     */
    static int parseHeartRate(Data data) {
        // A null here means the packet is empty, which is reported as no heart rate.
        Integer flags = data.getIntValue(Data.FORMAT_UINT8, 0);
        if (flags == null) {
            return 0;
        }
        // Bytes 00 48 give flags 0 and a uint8 rate of 72; bytes 01 2C 01 set bit 0 and give a
        // uint16 rate of 0x012C, which is 300. If the rate bytes are missing, the result is 0.
        Integer hr = data.getIntValue((flags & 1) != 0 ? Data.FORMAT_UINT16_LE : Data.FORMAT_UINT8, 1);
        return hr == null ? 0 : hr;
    }

    private class PeripheralGattCallback extends BleManagerGattCallback {
        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            BluetoothGattService hrs = gatt.getService(HEART_RATE_SERVICE);
            if (hrs != null) {
                mHrmCharacteristic = hrs.getCharacteristic(HEART_RATE_MEASUREMENT);
            }
            // Returning true keeps the connection for devices without the heart-rate service as
            // well.
            return true;
        }

        @Override
        protected void initialize() {
            BluetoothGattCharacteristic hrm = mHrmCharacteristic;
            if (hrm != null) {
                // The handler is set before the enable request is queued, so each notification
                // that follows arrives as a parsed rate, 0 when malformed.
                setNotificationCallback(hrm).with((device, data) ->
                        WorkoutStatus.getInstance().setBleHrBeltValue(parseHeartRate(data)));
                enableNotifications(hrm).enqueue();
            }
            // Set even when no heart-rate characteristic was found.
            bInitialized = true;
        }

        @Override
        protected void onServicesInvalidated() {
            bInitialized = false;
            reset();
        }
    }
}
