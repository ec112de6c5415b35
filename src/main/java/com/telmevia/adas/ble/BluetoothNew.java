/*
 * Runs Bluetooth LE scanning with the Lollipop scanner API and routes each result by device name.
 * init obtains and enables the adapter, starts a background HandlerThread, and creates the
 * BleDirection and BleLedII helpers; scanLeDevice then starts a low-latency scan filtered by the
 * two service UUIDs after a two-second delay on the main looper. Sensor results are handed as
 * messages to the background thread, which feeds them to BleDirection, while LED bar results are
 * recorded in the manager's list and connected directly from the callback. release stops the scan,
 * joins the background thread and disables the adapter, and the scan-failure path can cycle the
 * adapter or restart the scan.
 */
package com.telmevia.adas.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.telmevia.adas.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressLint("NewApi")
public class BluetoothNew {
    private final String TAG = "BluetoothNew";
    private Logger log = Logger.getLogger(TAG);

    private Context context;
    /**
     * Main-looper handler, used here only to run the delayed start, stop and retry runnables.
     */
    private Handler mHandler;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Set as soon as a scan is requested, before the delayed start actually runs, so a second
     * enable request within those two seconds is ignored.
     */
    private boolean mScanning;
    private BleDirection mBleDirection;
    private BleLedII mBleLedII;

    /**
     * Never reset, so at most eleven retries, one second apart, are made over the instance's life,
     * however many scans are started.
     */
    private int tryScanCount = 0;

    public static final int MGS_PROCESS_SENSOR = 10;
    public static final int MGS_PROCESS_SENSOR_2 = 11;

    private HandlerThread mBackgroundThread;
    /**
     * Null whenever the background thread is not running; sensor results and LED sends are dropped
     * rather than queued while it is null.
     */
    private BleHandler mBackgroundHandler;

    private static BluetoothNew INSTANCE = null;

    private BluetoothNew() {
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    public static BluetoothNew getInstance() {
        if (INSTANCE == null) {
            synchronized (BluetoothNew.class) {
                INSTANCE = new BluetoothNew();
            }
        }
        return INSTANCE;
    }

    private void startBackgroundThread() {
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("Ble Background Thread");
            mBackgroundThread.start();
            mBackgroundHandler = new BleHandler(mBackgroundThread.getLooper());
            log.info("Ble start BackgroundThread~~~");
        }
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages already due run before the looper stops and join waits for
            // them; if join is interrupted the fields stay set, so a later start does not create a
            // new thread.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
                log.info("Ble stop BackgroundThread~~~");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean init(Context context) {
        this.context = context.getApplicationContext();

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);

            if (bluetoothManager == null) {
                log.error("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // The adapter is fetched again on each init, even when the manager is reused.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            log.error("Unable to obtain a BluetoothAdapter.");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // enable is asynchronous, so the adapter may still be turning on when init returns;
            // startLeScan covers this by retrying while the scanner is null.
            bluetoothAdapter.enable();
        }

        startBackgroundThread();

        // A new BleDirection on each init re-reads the bound name from native storage and drops
        // any binding in progress.
        mBleDirection = new BleDirection();
        // The LED bar (JMTFT): connects to the bound name when the scan finds it.
        if (mBleLedII == null) mBleLedII = new BleLedII(this.context, mHandler);
        log.info("bluetoothAdapter init Ok!");
        return true;
    }

    public void release() {
        scanLeDevice(0, false);

        stopBackgroundThread();
        mBleDirection = null;
        if (bluetoothAdapter != null) {
            // Clearing bluetoothAdapter below also ends the restart thread started by
            // onScanFailed, which keeps waiting only while this field still holds the adapter it
            // disabled.
            bluetoothAdapter.disable();
        }
        bluetoothAdapter = null;
        log.info("bluetoothAdapter release Ok!");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startLeScan() {
        if (bluetoothAdapter != null) {
            // With two filters in one list, a result advertising either service UUID is reported.
            ScanSettings ss = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            ScanFilter sf1 = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BluetoothLeManager.UUID_SERVICE))
                    .build();
            ScanFilter sf2 = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BluetoothLeManager.UUID_SERVICE_LED))
                    .build();
            List<ScanFilter> al = new ArrayList<ScanFilter>();
            al.add(sf1);
            al.add(sf2);

            BluetoothLeScanner bls = bluetoothAdapter.getBluetoothLeScanner();
            if (bls != null) {
                try {
                    bls.startScan(al, ss, mLeScanCallback);
                    log.info("startLeScan Ok");
                } catch (Exception e) {
                    mScanning = false;
                    log.error("startLeScan failed", e);
                }
            } else if (tryScanCount <= 10) {
                // scanner not ready yet, retry later
                tryScanCount++;
                // Re-runs the whole method on the main looper, so settings and filters are rebuilt
                // on each try.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLeScan();
                    }
                },1000);
                log.info("BluetoothLeScanner null");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopLeScan() {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
            }
        }
        log.info("stopLeScan Ok");
    }

    private void startScan() {
        try{
            startLeScan();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void stopScan() {
        try{
            stopLeScan();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void scanLeDevice(final int period, final boolean enable) {
        if (enable) {
            if (!mScanning) {
                mScanning = true;
                if (period > 0) {
                    // The stop is timed from this call, not from the actual start two seconds
                    // later; for example, a period of 10000 gives about eight seconds of scanning.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScanning = false;
                            stopScan();
                        }
                    }, period);
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanning = true;
                        startScan();
                    }
                }, 2000);

            }
        } else {
            // The stop takes effect at once, but a start already posted by an earlier enable
            // request is not removed from the handler and still runs after its delay.
            mScanning = false;
            stopScan();
        }
    }

    private void processBleDirection(ScanResult device) {
        // checkDevice must come first, because decodeData may call processData, which compares the
        // bound name with the device name checkDevice just stored.
        mBleDirection.checkDevice(device.getDevice());
        byte[] data = device.getScanRecord().getBytes();
        if (data != null && data.length != 0) {
            mBleDirection.decodeData(data);
        }
    }

    public int resetBleBind() {
        if (mBleDirection != null) {
            mBleDirection.resetBleBind();
            // 1 means binding mode was entered; -1 means no BleDirection exists, as after release.
            return 1;
        }
        return -1;
    }

    public BleDirection getmBleDirection() {
        if(mBleDirection == null){
            // Creates a helper even before init or after release, reading the bound name from
            // native storage.
            mBleDirection = new BleDirection();
        }
        return mBleDirection;
    }

    public void sendLedData(final byte sec, final byte warning) {
        if (mBleLedII != null) {
            if (mBackgroundHandler != null) {
                // The LED write runs on the background thread, in order with sensor processing;
                // with no background thread the data is dropped.
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBleLedII.sendLedData(sec, warning);
                    }
                });
            }
        }
    }

    public BleLedII getmBleLedII() {
        return mBleLedII;
    }

    private ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String dname = device.getName();
            // Logged at error level for every scan report, matched or not.
            Log.e("ble", "BLE_DEVICE_NAME = " + dname);
            if (dname != null) {
                // Prefix match, so any name beginning with SENSOR_NAME is treated as the direction
                // sensor; the whole ScanResult travels to the background thread as the message
                // object.
                if (dname.startsWith(BluetoothLeManager.SENSOR_NAME)) {
                    if (mBackgroundHandler != null) {
                        Message msg = mBackgroundHandler.obtainMessage(MGS_PROCESS_SENSOR, result);
                        msg.sendToTarget();
                    }
                } else if (dname.startsWith(BluetoothLeManager.LEDII_NAME)) {
                    // Listed for LedBindActivity; the bound one is connected.
                    if (!BluetoothLeManager.getInstance().getLedList().contains(dname)) BluetoothLeManager.getInstance().getLedList().add(dname);
                    // connect is called on every report of an LED bar name, on the callback thread
                    // rather than the background thread.
                    if (mBleLedII != null) mBleLedII.connect(device);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            log.error("onScanFailed Code = " + errorCode);
            // Registration failure is handled by cycling the adapter off and on; the scan itself
            // is not restarted on this path.
            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                // restart the adapter once it has been switched off
                if (bluetoothAdapter != null) {
                    final BluetoothAdapter adapter = bluetoothAdapter;
                    // When disable returns false the request was not accepted, so the thread below
                    // sleeps once and exits without enabling.
                    final boolean disabling = adapter.disable();
                    new Thread(new Runnable() {
                        public void run() {
                            // Polls every 500 ms until the adapter reports STATE_OFF, or until
                            // release has cleared the bluetoothAdapter field.
                            do {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } while (disabling && bluetoothAdapter == adapter && adapter.getState() != BluetoothAdapter.STATE_OFF);
                            if (disabling && bluetoothAdapter == adapter) adapter.enable();

                        }
                    }).start();
                }
            } else {
                // Other errors stop and restart the scan after a 500 ms pause on the callback
                // thread; the restart goes through scanLeDevice, so the real start follows two
                // seconds later.
                scanLeDevice(0, false);
                ThreadUtils.sleep(500);
                scanLeDevice(0, true);
            }
        }
    };

    private class BleHandler extends Handler {
        BleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only MGS_PROCESS_SENSOR is handled; other message codes are ignored.
            switch (msg.what) {

                case MGS_PROCESS_SENSOR: {
                    if (msg.obj != null) {
                        processBleDirection((ScanResult) msg.obj);
                    }
                    break;
                }
            }
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public interface DirectionListener {
        public void onDirectionChange(int sendDirection);
    }
}
