/*
 * A single shared manager that scans for Bluetooth LE devices through the Nordic scanner compat
 * library and wraps each named result in a BLEPeripheral keyed by address. It then reports
 * discovery and connection lifecycle events twice: once to registered BLEManagerListener objects,
 * each call posted through the shared handler, and once to a private EventBus. Two address maps
 * are shared by the scan path and the connection callbacks. mPeripherals holds every known wrapper
 * so callbacks can resolve a BluetoothDevice back to it, and mScannedPeripherals holds what this
 * scan has reported. initialize must run before any scan result arrives. At most one main
 * peripheral and one heart-rate belt are held; a connect call fills the slot, and a cancel or a
 * disconnect callback empties it.
 */
package quaveza.ble4th;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import appdevice.adble.utility.ADLog;

import quaveza.ble4th.events.BleDidDiscoverPeripheral;
import quaveza.ble4th.events.BleOnPeripheralConnected;
import quaveza.ble4th.events.BleOnPeripheralConnecting;
import quaveza.ble4th.events.BleOnPeripheralDisconnected;
import quaveza.ble4th.events.BleOnPeripheralDisconnecting;
import quaveza.ble4th.events.BleOnPeripheralFailedToConnect;
import quaveza.ble4th.events.BleOnPeripheralReady;
import quaveza.ble4th.events.BleOnScanFailed;
import quaveza.ble4th.util.SharedHandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.ble.observer.ConnectionObserver;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.greenrobot.eventbus.EventBus;

public class BLEManager {
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static BLEManager mInstance = null;
    private Context mContext;
    private static String TAG = "BLEManager";
    private static final String BLE_DEVICE_UUID = "0bf669f0-45f2-11e7-9598-0800200c9a66";
    private boolean mToScan;
    /**
     * Main peripheral slot: connectPeripheral fills it only while it is null, and
     * cancelPeripheralConnection or a matching disconnect callback sets it back to null.
     */
    private BLEPeripheral mPeripheral = null;
    /**
     * Belt slot, filled and emptied by the same rules as mPeripheral through the HrBelt methods.
     */
    private BLEPeripheral mHrBeltPeripheral = null;
    /**
     * Set only by initialize; createPeripheral throws while it is false.
     */
    private boolean mInitialized = false;
    /**
     * Copy-on-write, so a listener removed by unregisterListener from inside a posted runnable
     * does not disturb a loop that is still iterating over its own snapshot.
     */
    private CopyOnWriteArrayList<BLEManagerListener> mListeners = null;
    /**
     * Built with throwSubscriberException(true), so an exception in a subscriber propagates out of
     * post on the thread that raised the BLE callback instead of only being logged.
     */
    EventBus mBLEManagerEventBus = null;
    public static Handler shared_handler;

    /**
     * Creates the handler lazily under the class lock, so concurrent first callers build only one,
     * then queues the runnable; every listener notification in this class goes through here.
     */
    public static void post(Runnable r) {
        synchronized (BLEManager.class) {
            if (shared_handler == null) {
                shared_handler = SharedHandlerThread.createMainLooperHandler();
            }
        }
        // Posting happens outside the lock, because once the handler is assigned it is never
        // replaced.
        shared_handler.post(r);
    }

    /**
     * Protected so that instances normally come from getInstance; each one starts with an empty
     * listener list and its own EventBus.
     */
    protected BLEManager() {
        mListeners = new CopyOnWriteArrayList<BLEManagerListener>();
        mBLEManagerEventBus = EventBus.builder().throwSubscriberException(true).build();
    }

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists.
     */
    public static BLEManager getInstance() {
        if (mInstance == null) {
            synchronized (BLEManager.class) {
                if (mInstance == null) {
                    mInstance = new BLEManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must be called before scanning, because createPeripheral needs the stored context to build a
     * new BLEPeripheral.
     */
    public void initialize(Context context) {
        mContext = context;
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public BLEPeripheral getPeripheral() {
        return mPeripheral;
    }

    public boolean isPeripheralConnected() {
        return mPeripheral != null && mPeripheral.isConnected();
    }

    public BLEPeripheral getHrBeltPeripheral() { return mHrBeltPeripheral; }
    /**
     * True as soon as connectHrBeltPeripheral assigns the slot, before the link is actually up,
     * and false again only after a cancel or a disconnect callback for that belt.
     */
    public boolean isBleHrmConnected() {
        return mHrBeltPeripheral != null;
    }

    /**
     * Both maps are emptied so that every device is reported as discovered again in this scan. The
     * held main peripheral and belt are put back so their connection callbacks still resolve by address.
     */
    public void scanPeripherals() {
        mToScan = true;
        mPeripherals.clear();
        mScannedPeripherals.clear();
        if(mPeripheral != null)
            mPeripherals.put(mPeripheral.getAddress(), mPeripheral);
        if(mHrBeltPeripheral != null)
            mPeripherals.put(mHrBeltPeripheral.getAddress(), mHrBeltPeripheral);
        try {
            // A null filter list asks for every advertiser. Hardware batching, filtering and
            // callback types are turned off so the compat scanner does this work in software, and
            // results arrive one by one through mScanCallback.
            BluetoothLeScannerCompat.getScanner().startScan(
                    null, new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .setUseHardwareBatchingIfSupported(false).setUseHardwareFilteringIfSupported(false)
                    .setUseHardwareCallbackTypesIfSupported(false).build(), mScanCallback
            );
        } catch (IllegalArgumentException e) {
            // If the scanner rejects the call, the scan never starts but mToScan stays true.
            e.printStackTrace();
        }
    }

    public void stopScanPeripherals() {
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(mScanCallback);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mToScan = false;
    }

    /**
     * Single and batched results both funnel into createPeripheral, so both get the same filtering
     * and once-per-scan discovery rule.
     */
    ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            createPeripheral(result);
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            super.onBatchScanResults(results);
           
            for (final ScanResult result : results) {
                createPeripheral(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            ADLog.e(TAG, "onScanFailed errorCode: %d", errorCode);
            // Each listener gets its own posted runnable. One that throws a RuntimeException is
            // unregistered and receives no later callbacks, while the others are unaffected.
            for (final BLEManagerListener listener : mListeners) {
                BLEManager.post(()->{
                    try {
                        listener.bleOnScanFailed(errorCode);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onScanFailed");
                        unregisterListener(listener);
                    }
                });
            }
            // The EventBus post runs synchronously on the scanner's callback thread, so
            // subscribers may see the event before the queued listener runnables have run.
            mBLEManagerEventBus.post(new BleOnScanFailed(errorCode));
        }
    };

    /**
     * Handed to each peripheral by the connect methods. Every callback looks the device up by
     * address in mPeripherals and returns after only the log line when the address is unknown.
     */
    ConnectionObserver mConnectionObserver = new ConnectionObserver() {
        @Override
        public void onDeviceConnecting(BluetoothDevice device) {
            ADLog.e(TAG, "onDeviceConnecting, deviceName: %s, macAddress: %s",
                    device.getName(), device.getAddress());
            final BLEPeripheral peripheral = mPeripherals.get(device.getAddress());
            if (peripheral == null)
                return;

            for (final BLEManagerListener listener : mListeners) {
                BLEManager.post(()->{
                    try {
                        listener.bleOnPeripheralConnecting(peripheral);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onDeviceConnecting");
                        unregisterListener(listener);
                    }
                });
            }
            mBLEManagerEventBus.post(new BleOnPeripheralConnecting(peripheral));
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            ADLog.e(TAG, "onDeviceConnected, deviceName: %s, macAddress: %s",
                    device.getName(), device.getAddress());
            final BLEPeripheral peripheral = mPeripherals.get(device.getAddress());
            if (peripheral == null)
                return;

            // Two runnables are queued per listener, connected and then didConnect, on the same
            // handler, so they run in that order. If the first throws, the listener is
            // unregistered, but the second runnable is already queued and still runs.
            for (final BLEManagerListener listener : mListeners) {
                BLEManager.post(()->{
                    try {
                        listener.bleOnPeripheralConnected(peripheral);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onDeviceConnected");
                        unregisterListener(listener);
                    }
                });
                BLEManager.post(()->{
                    try {
                        listener.bleDidConnectPeripheral(peripheral);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onDeviceConnected");
                        unregisterListener(listener);
                    }
                });
            }
            mBLEManagerEventBus.post(new BleOnPeripheralConnected(peripheral));
        }

        @Override
        public void onDeviceFailedToConnect(BluetoothDevice device, int reason) {
            ADLog.e(TAG, "onDeviceFailedToConnect, deviceName: %s, macAddress: %s",
                    device.getName(), device.getAddress());
            final BLEPeripheral peripheral = mPeripherals.get(device.getAddress());
            if (peripheral == null)
                return;

            for (final BLEManagerListener listener : mListeners) {
                BLEManager.post(()->{
                    try {
                        listener.bleOnPeripheralFailedToConnect(peripheral);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onDeviceFailedToConnect");
                        unregisterListener(listener);
                    }
                });
            }
            mBLEManagerEventBus.post(new BleOnPeripheralFailedToConnect(peripheral));
        }

        @Override
        public void onDeviceReady(BluetoothDevice device) {
            ADLog.e(TAG, "onDeviceReady, deviceName: %s, macAddress: %s", device.getName(),
                    device.getAddress());
            final BLEPeripheral peripheral = mPeripherals.get(device.getAddress());
            if (peripheral == null)
                return;

            for (final BLEManagerListener listener : mListeners) {
                BLEManager.post(()->{
                    try {
                        listener.bleOnPeripheralReady(peripheral);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onDeviceReady");
                        unregisterListener(listener);
                    }
                });
            }
            mBLEManagerEventBus.post(new BleOnPeripheralReady(peripheral));
        }

        @Override
        public void onDeviceDisconnecting(BluetoothDevice device) {
            ADLog.e(TAG, "onDeviceDisconnecting, deviceName: %s, macAddress: %s",
                    device.getName(), device.getAddress());
            final BLEPeripheral peripheral = mPeripherals.get(device.getAddress());
            if (peripheral == null)
                return;

            for (final BLEManagerListener listener : mListeners) {
                BLEManager.post(()->{
                    try {
                        listener.bleOnPeripheralDisconnecting(peripheral);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onDeviceDisconnecting");
                        unregisterListener(listener);
                    }
                });
            }
            mBLEManagerEventBus.post(new BleOnPeripheralDisconnecting(peripheral));
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device, int reason) {
            ADLog.e(TAG, "onDeviceDisconnected, deviceName: %s, macAddress: %s",
                    device.getName(), device.getAddress());
            final BLEPeripheral peripheral = mPeripherals.get(device.getAddress());
            if (peripheral == null)
                return;

            // Empties whichever slot held this peripheral so a new connect call is accepted. A
            // known but unheld peripheral leaves both slots alone and is still reported below.
            if(mPeripheral != null && mPeripheral.equals(peripheral)) {
                mPeripheral = null;
            } else if(mHrBeltPeripheral != null && mHrBeltPeripheral.equals(peripheral)) {
                mHrBeltPeripheral = null;
            }

            for (final BLEManagerListener listener : mListeners) {
                BLEManager.post(()->{
                    try {
                        listener.bleOnPeripheralDisconnected(peripheral);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onDeviceDisconnected");
                        unregisterListener(listener);
                    }
                });
                BLEManager.post(()->{
                    try {
                        listener.bleDidDisconnectPeripheral(peripheral);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onDeviceDisconnected");
                        unregisterListener(listener);
                    }
                });
            }
            mBLEManagerEventBus.post(new BleOnPeripheralDisconnected(peripheral));
        }
    };

    /**
     * Addresses already reported in the current scan; scanPeripherals clears it so each device is
     * reported once per scan.
     */
    private final ConcurrentHashMap<String, BLEPeripheral> mScannedPeripherals = new ConcurrentHashMap<>();
    /**
     * Every wrapper known since the last scan start, kept so repeated results and connection
     * callbacks for one address reuse the same object.
     */
    private final ConcurrentHashMap<String, BLEPeripheral> mPeripherals = new ConcurrentHashMap<>();
    /**
     * Drops results with no device, no address or no device name, creates a wrapper the first time
     * an address is seen, and announces it only the first time in this scan. For example, a device
     * that advertises ten times in one scan yields one BLEPeripheral and one discovery callback;
     * after scanPeripherals runs again it is announced once more.
     */
    private void createPeripheral(final ScanResult result) {
        if (result == null)
            return;

        if(result.getDevice() == null) {
            ADLog.d(TAG, "Ble device is null: " + result.toString());
            return;
        }

        ADLog.e(TAG, "onScanResult, deviceName: %s, scanResult: %s",
                result.getDevice().getName(), result.toString());

        final String address = result.getDevice().getAddress();
        final String deviceName = result.getDevice().getName();
        BLEPeripheral peripheral = mPeripherals.get(address);
        if(address == null || address.length() == 0) {
            ADLog.d(TAG, "Ble device address is null: " + result.toString());
            return;
        }

        // The filter uses BluetoothDevice.getName, whereas the peripheral's getName reads the scan
        // record name, so the two can differ.
        if(deviceName == null || deviceName.length() == 0) {
            ADLog.d(TAG, "Ignored Un-Named Device: " + address + "  scanresult:" + result.toString());
            return;
        }

        if (peripheral == null) {
            if (!mInitialized || mContext == null) {
                // Thrown on the scanner's callback thread when initialize has not run or was given
                // a null context.
                throw new IllegalArgumentException("applicationContext = null");
            }else {
                peripheral = new BLEPeripheral(mContext, result);
                mPeripherals.put(address, peripheral);
            }
        }
        if (!mScannedPeripherals.containsKey(address)) {
            mScannedPeripherals.put(address, peripheral);
            for (final BLEManagerListener listener : mListeners){
                // Copied into a final local because peripheral is reassigned above and a lambda
                // can only capture an effectively final variable.
                final BLEPeripheral aPeripheral = peripheral;
                BLEManager.post(()->{
                    try {
                        listener.bleDidDiscoverPeripheral(aPeripheral);
                    } catch (RuntimeException e) {
                        ADLog.e(TAG, "Unexpected exception in onScanResult:createPeripheral");
                        unregisterListener(listener);
                    }
                });
            }
            mBLEManagerEventBus.post(new BleDidDiscoverPeripheral(peripheral));
        }
    }

    /**
     * Returns a fresh list on each call, so callers can change it freely; its order follows the
     * map's iteration and is not defined.
     */
    public ArrayList<BLEPeripheral> getDiscoveredPeripherals() {
        if (mScannedPeripherals != null)
            return new ArrayList<>(mScannedPeripherals.values());

        return null;
    }

    /**
     * A peripheral is kept only if one of its advertised service UUIDs, upper-cased, equals the
     * filter exactly, so the filter must be given upper-case. For example, an advertised
     * 0bf669f0-45f2-11e7-9598-0800200c9a66 matches only the filter
     * 0BF669F0-45F2-11E7-9598-0800200C9A66. Devices without a scan record or without service UUIDs
     * are skipped, and a null filter returns everything.
     */
    public ArrayList<BLEPeripheral> getDiscoveredPeripherals(String filterUuidString) {
        if (mScannedPeripherals != null){
            if(filterUuidString == null)
                return new ArrayList<>(mScannedPeripherals.values());

            ArrayList<BLEPeripheral> result = new ArrayList<>();
            for(BLEPeripheral p: mScannedPeripherals.values()) {
                if(p.getScanResult() == null || p.getScanResult().getScanRecord() == null ||
                        p.getScanResult().getScanRecord().getServiceUuids() == null) {
                    continue;
                }
                for(ParcelUuid uuid: p.getScanResult().getScanRecord().getServiceUuids()) {
                    if(uuid.toString().toUpperCase().equals(filterUuidString)) {
                        result.add(p);
                        break;
                    }
                }
            }
            return result;
        }

        return null;
    }

    /**
     * Ignored while a main peripheral is already held. The slot is set before the asynchronous
     * connect, so isPeripheralConnected stays false until the library reports a connection.
     */
    public void connectPeripheral(BLEPeripheral peripheral) {
        if(mPeripheral != null || peripheral == null) {
            ADLog.d(TAG, "Try to connect to null peripheral");
            return;
        }
        mPeripheral = peripheral;
        mPeripheral.connect(mConnectionObserver);
    }

    public void connectHrBeltPeripheral(BLEPeripheral peripheral) {
        if(mHrBeltPeripheral != null || peripheral == null)
            return;
        mHrBeltPeripheral = peripheral;
        mHrBeltPeripheral.connect(mConnectionObserver);
    }

    /**
     * The slot is cleared at once, without waiting for the queued disconnect. The later
     * onDeviceDisconnected still finds the wrapper in mPeripherals and notifies listeners, but
     * finds no slot to clear.
     */
    public void cancelPeripheralConnection() {
        if(mPeripheral != null)
            mPeripheral.disconnect().enqueue();
        mPeripheral = null;
    }

    public void cancelHrBeltPeripheralConnection() {
        if(mHrBeltPeripheral != null)
            mHrBeltPeripheral.disconnect().enqueue();
        mHrBeltPeripheral = null;
    }

    /**
     * A listener already in the list is not added a second time, so it never receives duplicate
     * callbacks.
     */
    public void registerListener(BLEManagerListener listener) {
        if (listener != null && !mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unregisterListener(BLEManagerListener listener) {
        if (listener != null && mListeners.contains(listener))
            mListeners.remove(listener);
    }

    /**
     * Subscribers receive the Ble* event objects posted above. The isRegistered check matters
     * because EventBus throws when the same subscriber is registered twice.
     */
    public void registerEventBus(Object listener) {
        if(!mBLEManagerEventBus.isRegistered(listener))
            mBLEManagerEventBus.register(listener);
    }

    public void unregisterEventBus(Object listener) {
        if(mBLEManagerEventBus.isRegistered(listener))
            mBLEManagerEventBus.unregister(listener);
    }
}
