/*
 * Base for a single scanned BLE device, built on the Nordic BleManager. It keeps the ScanResult,
 * which supplies the name, the address and the connection target. connect registers an observer
 * and queues an asynchronous connection, and writePacket sends bytes through the write
 * characteristic once a connection exists. reset empties the characteristic slots and the listener
 * together. The GATT callback returned here reports no required service.
 */
package quaveza.ble4th;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import appdevice.adble.utility.ADConverter;
import appdevice.adble.utility.ADLog;

import quaveza.ble4th.util.SharedHandlerThread;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.observer.ConnectionObserver;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import okio.Buffer;

class BasePeripheral extends BleManager {
    protected final static String TAG = "BLEPeripheral";
    protected final static long SEND_COMMAND_INTERVAL = 500;

    protected BLEPeripheralListener mListener = null;
    protected boolean bInitialized = false;
    /**
     * Created only by the scan-result constructor; it stays null when the context-only constructor
     * is used.
     */
    protected Handler mHandler = null;

    protected ScanResult mScanResult;
    protected BluetoothGattCharacteristic mWriteCharacteristic = null;
    protected BluetoothGattCharacteristic mReadCharacteristic = null;
    protected BluetoothGattCharacteristic mNotifyCharacteristic = null;
    protected BluetoothGattCharacteristic mHrmCharacteristic = null;
    protected BluetoothGattCharacteristic mBatteryLevelCharacteristic = null;

    public BasePeripheral(Context context) {
        super(context);
    }

    /**
     * reset runs first so that every characteristic slot and the listener start out null before
     * the scan result is stored.
     */
    public BasePeripheral(Context context, ScanResult result) {
        super(context);
        reset();
        mScanResult = result;
        mHandler = SharedHandlerThread.createHandler();
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new BasePeripheralBleManagerGattCallback();
    }

    public ScanResult getScanResult() {
        return mScanResult;
    }

    /**
     * Does nothing without a device. The observer is set before the request, so the connecting
     * events reach it. The request allows 100000 ms, retries up to 3 times 100 ms apart, and is
     * queued without blocking.
     */
    public void connect(ConnectionObserver observer) {
        if(mScanResult == null || mScanResult.getDevice() == null)
            return;

        setConnectionObserver(observer);
        connect(mScanResult.getDevice())
                .timeout(100000)
                .retry(3, 100)
                .enqueue();
    }

    public void setListener(BLEPeripheralListener listener) {
        this.mListener = listener;
    }

    /**
     * Reads the advertised name from the scan record. It returns ERROR when there is no device and
     * Unnamed when the record or its name is missing or empty.
     */
    public String getName() {
        if(mScanResult == null || mScanResult.getDevice() == null)
            return "ERROR";
        String name = mScanResult.getScanRecord() != null ? mScanResult.getScanRecord().getDeviceName() : null;
        if(name == null || name.length() == 0)
            name = "Unnamed";
        return name;
    }

    /**
     * Returns an empty string when there is no device; BLEManager uses this value as its map key.
     */
    public String getAddress() {
        if(mScanResult == null || mScanResult.getDevice() == null)
            return "";
        return mScanResult.getDevice().getAddress();
    }

    public int getPeripheralState() {
        return getConnectionState();
    }

    public boolean isInitialized() {
        return bInitialized;
    }

    /**
     * Silently drops the packet when not connected, when the buffer is null or empty, or when no
     * write characteristic is set.
     */
    protected void writePacket(final Buffer buffer) {
        if(!this.isConnected() || buffer == null || buffer.size() <= 0 ||
                mWriteCharacteristic == null)
            return;

        // readByteArray drains the buffer, so the caller's Buffer is empty afterwards.
        final byte[] data = buffer.readByteArray();
        ADLog.i(TAG, "SND %s", ADConverter.byteArrayToHexString(data));
        // split lets the library break data longer than one MTU into several writes; the log line
        // prints the whole captured array rather than the sentData argument.
        writeCharacteristic(mWriteCharacteristic, data)
            .split()
            .with((device, sentData) -> {
            ADLog.i(TAG, "SNT %s", ADConverter.byteArrayToHexString(data));
        }).enqueue();
    }

    protected void reset() {
        ADLog.i(TAG, "BasePeripheral: reset()");
        // All five slots and the listener are cleared under one lock, so a thread synchronizing on
        // this object never sees them half reset.
        synchronized (this) {
            mWriteCharacteristic = null;
            mReadCharacteristic = null;
            mNotifyCharacteristic = null;
            mHrmCharacteristic = null;
            mBatteryLevelCharacteristic = null;
            setListener(null);
        }
    }

    /**
     * Returned for every new connection by getGattCallback. isRequiredServiceSupported always
     * returns false, and invalidation needs no cleanup here.
     */
    private class BasePeripheralBleManagerGattCallback extends BleManagerGattCallback {
        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            return false;
        }

        @Override
        protected void onServicesInvalidated() {

        }
    }
}
