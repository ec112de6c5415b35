/*
 * Runs Bluetooth LE scanning with the pre-Lollipop adapter API, mirroring BluetoothNew: init
 * enables the adapter, starts a background HandlerThread and creates the BleDirection and BleLedII
 * helpers. Scans start at once and carry no service filter, so the callback checks every reported
 * device by name prefix. Sensor results are packed with their scan record into a Bundle and
 * processed on the background thread, while LED bar names are recorded in the manager's list and
 * connected from the callback. release stops the scan, joins the thread and disables the adapter.
 */
package com.telmevia.adas.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.apache.log4j.Logger;

@SuppressLint("NewApi")
public class BluetoothOld {
	private final String TAG = "BluetoothOld";
	private Logger log = Logger.getLogger(TAG);

	private Context context;
	private Handler mHandler;

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Keeps a second enable request from starting another scan while one is running; cleared by
	 * the timed stop or by a disable request.
	 */
	private boolean mScanning;
	private BleDirection mBleDirection;
	private BleLedII mBleLedII;

	public static final int MGS_PROCESS_SENSOR = 10;
	public static final int MGS_PROCESS_SENSOR_2 = 11;

	private HandlerThread mBackgroundThread;
	private BleHandler mBackgroundHandler;

	private static BluetoothOld INSTANCE = null;

	private BluetoothOld() {
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	public static BluetoothOld getInstance() {
		if (INSTANCE == null) {
			synchronized (BluetoothOld.class) {
				INSTANCE = new BluetoothOld();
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
			// quitSafely lets already-due messages finish before join returns; if join is
			// interrupted the fields stay set.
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
			bluetoothManager = (BluetoothManager) this.context
					.getSystemService(Context.BLUETOOTH_SERVICE);

			if (bluetoothManager == null) {
				log.error("Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			log.error("Unable to obtain a BluetoothAdapter.");
			return false;
		}
		if(!bluetoothAdapter.isEnabled()){
			bluetoothAdapter.enable();
		}

		startBackgroundThread();

		// Re-reads the bound name from native storage and drops any binding in progress.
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
			bluetoothAdapter.disable();
		}
		bluetoothAdapter = null;
		log.info("bluetoothAdapter release Ok!");
	}

	private void startOldLeScan() {
		if (bluetoothAdapter != null) {
			// The same callback object is passed to stopLeScan, which is how that call finds and
			// ends this scan.
			bluetoothAdapter.startLeScan(mScanCallback);
			log.info("startLeScan Ok");
		}
	}

	private void stopOldLeScan() {
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(mScanCallback);
		}
		log.info("stopLeScan Ok");
	}

	private void startScan() {
		startOldLeScan();
	}

	private void stopScan() {
		stopOldLeScan();
	}

	public void scanLeDevice(final int period, final boolean enable) {
		if (enable) {
			if (!mScanning) {
				// The stop is scheduled before the scan starts and timed from this call; for a
				// period of 10000 the scan runs about ten seconds.
				if (period > 0) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mScanning = false;
							stopScan();
						}
					}, period);
				}
				mScanning = true;
				startScan();
			}
		} else {
			mScanning = false;
			stopScan();
		}
	}

	/**
	 * checkDevice runs first so that processData, reached through decodeData, compares the bound
	 * name with this device's name.
	 */
	private void processBleDirection(BluetoothDevice device, byte[] scanRecord) {
		mBleDirection.checkDevice(device);
		byte[] data = scanRecord;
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

	public void sendLedData(final byte sec, final byte warning) {
		if (mBleLedII != null) {
			if (mBackgroundHandler != null) {
				// The LED write is dropped when the background thread is not running.
				mBackgroundHandler.post(new Runnable() {
					@Override
					public void run() {
						mBleLedII.sendLedData(sec, warning);
                    }
				});
			}
		}
	}

	public BleDirection getmBleDirection() {
        if(mBleDirection == null){
            mBleDirection = new BleDirection();
        }
		return mBleDirection;
	}

	public BleLedII getmBleLedII() {
		return mBleLedII;
	}

	private BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
			String dname = device.getName();
			Log.e("BluetoothOld", "onLeScan name=" + dname);
			if (dname != null) {
				if (dname.startsWith(BluetoothLeManager.SENSOR_NAME)) {
					if (mBackgroundHandler != null) {
						// The device and raw record travel in a Bundle, and the background handler
						// reads them back under the same keys "device" and "data".
						Message msg = mBackgroundHandler.obtainMessage();
						android.os.Bundle b = new android.os.Bundle();
						b.putParcelable("device", device);
						b.putByteArray("data", scanRecord);
						msg.setData(b);
						msg.what = MGS_PROCESS_SENSOR_2;
						mBackgroundHandler.sendMessage(msg);
					}
				} else if (dname.startsWith(BluetoothLeManager.LEDII_NAME)) {
					// Listed for LedBindActivity; the bound one is connected.
					if (!BluetoothLeManager.getInstance().getLedList().contains(dname)) BluetoothLeManager.getInstance().getLedList().add(dname);
					// Called on every report of an LED bar name, from the scan callback thread.
					if (mBleLedII != null) mBleLedII.connect(device);
				}
			}
		}
	};

	private class BleHandler extends Handler {
		BleHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The only message code handled here; this class never sends MGS_PROCESS_SENSOR.
			case MGS_PROCESS_SENSOR_2: {
				Bundle b = msg.getData();
				if (b != null) {
					processBleDirection(
							(BluetoothDevice) b.getParcelable("device"),
							b.getByteArray("data"));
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
