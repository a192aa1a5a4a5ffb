package com.quaveza.iconsole4th.dfu.freqchip;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipDoneUpgradeEvent;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipFoundServiceEvent;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipHasNoServiceEvent;
import com.quaveza.iconsole4th.dfu.freqchip.events.FreqChipProgressEvent;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.CRC32;

import no.nordicsemi.android.ble.BleManager;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

/**
 * Firmware update (OTA) of a FreqChip device over BLE. The device offers the OTA service with a
 * control characteristic (write, notify) and a data characteristic (write). An update is the
 * control command START with the image size, the image written to data in packets of the link's
 * size, and the control command END with the image's CRC-32 (both u32, little endian); the device
 * answers END with the notification {END, status}, status 0 when it has taken the image.
 * Posts on EventBus.getDefault(): FoundService or HasNoService once the services are discovered
 * (the link stays up either way), Progress (0-100) while sending, DoneUpgrade when the device has
 * taken the image.
 */
public class FreqChipOtaManager extends BleManager {
    private static final String TAG = "FreqChipOtaManager";

    public static final UUID OTA_SERVICE = UUID.fromString("6e4a0001-5b2c-4d1e-9f30-7a8b9c0d1e2f");
    public static final UUID OTA_CONTROL = UUID.fromString("6e4a0002-5b2c-4d1e-9f30-7a8b9c0d1e2f");
    public static final UUID OTA_DATA = UUID.fromString("6e4a0003-5b2c-4d1e-9f30-7a8b9c0d1e2f");
    public static final byte OP_START = 1;
    public static final byte OP_END = 2;
    public static final byte STATUS_OK = 0;

    private BluetoothGattCharacteristic controlChar;
    private BluetoothGattCharacteristic dataChar;

    public FreqChipOtaManager(@NonNull Context context) {
        super(context);
    }

    @Override
    protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(OTA_SERVICE);
        if (service != null) {
            controlChar = service.getCharacteristic(OTA_CONTROL);
            dataChar = service.getCharacteristic(OTA_DATA);
        }
        EventBus.getDefault().post(controlChar != null && dataChar != null
                ? new FreqChipFoundServiceEvent() : new FreqChipHasNoServiceEvent());
        return true;
    }

    @Override
    protected void initialize() {
        if (controlChar != null) {
            enableNotifications(controlChar).enqueue();
        }
    }

    @Override
    protected void onServicesInvalidated() {
        controlChar = null;
        dataChar = null;
    }

    /** Sends the firmware file at path to the device. */
    public void startOTA(String path) {
        if (controlChar == null || dataChar == null) {
            return;
        }
        final byte[] image;
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            image = source.readByteArray();
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + path, e);
            return;
        }
        CRC32 crc = new CRC32();
        crc.update(image);
        final int[] sent = {0, -1}; // bytes sent, last percentage posted

        writeCharacteristic(controlChar, command(OP_START, image.length),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).enqueue();
        writeCharacteristic(dataChar, image, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                .split((device, packet, index) -> {
                    sent[0] += packet == null ? 0 : packet.length;
                    int percent = (int) (sent[0] * 100L / Math.max(1, image.length));
                    if (percent != sent[1]) {
                        sent[1] = percent;
                        EventBus.getDefault().post(new FreqChipProgressEvent(percent));
                    }
                })
                .enqueue();
        waitForNotification(controlChar)
                .trigger(writeCharacteristic(controlChar, command(OP_END, (int) crc.getValue()),
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT))
                .with((device, answer) -> {
                    if (answer.size() >= 2 && answer.getByte(0) == OP_END && answer.getByte(1) == STATUS_OK) {
                        EventBus.getDefault().post(new FreqChipDoneUpgradeEvent());
                    } else {
                        Log.e(TAG, "the device refused the firmware: " + answer);
                    }
                })
                .enqueue();
    }

    private static byte[] command(byte op, int value) {
        return new byte[]{op, (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
