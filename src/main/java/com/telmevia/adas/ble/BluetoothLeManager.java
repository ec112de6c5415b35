/*
 * Picks the Bluetooth LE backend by platform level and forwards each call to it: BluetoothNew from
 * Lollipop on, BluetoothOld before. Both backends are singletons and the version check is repeated
 * on each call, so every method reaches the same backend instance. It also holds the device-name
 * prefixes and service UUIDs the backends use to filter and route scan results, the list of LED
 * bar names the scans collect, and a single direction listener.
 */
package com.telmevia.adas.ble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

@SuppressLint("NewApi")
public class BluetoothLeManager {
	private final String TAG = "BluetoothLeManager";
	private Logger log = Logger.getLogger(TAG);

	public static final boolean LEDII_ON = false;
	private Context context;
	private DirectionListener directionListener;

	private static BluetoothLeManager INSTANCE = null;

	/**
	 * Scan results whose device name starts with this prefix go to BleDirection; names starting
	 * with LEDII_NAME go to the LED bar.
	 */
	public static final String SENSOR_NAME = "JIMU";
	public static final String LEDII_NAME = "JMTFT";

	/**
	 * Both UUIDs serve as scan filters only in the Lollipop backend; the older backend scans
	 * without a filter.
	 */
	public static final UUID UUID_SERVICE = UUID
			.fromString("0000FFA0-0000-1000-8000-00805F9B34FB");
	public static final UUID UUID_SERVICE_LED = UUID
			.fromString("0000FFA4-0000-1000-8000-00805F9B34FB");

	private BluetoothLeManager() {
	}

	/**
	 * Creates the instance on the first call; later calls return that same instance.
	 */
	public static BluetoothLeManager getInstance() {
		if (INSTANCE == null) {
			synchronized (BluetoothLeManager.class) {
				INSTANCE = new BluetoothLeManager();
			}
		}
		return INSTANCE;
	}

	/**
	 * Returns true whatever the chosen backend's init reports.
	 */
	public boolean init(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BluetoothNew.getInstance().init(context);
		} else {
			BluetoothOld.getInstance().init(context);
		}
		return true;
	}

	public void release() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BluetoothNew.getInstance().release();
		} else {
			BluetoothOld.getInstance().release();
		}
	}

	public void scanLeDevice(final int period, final boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BluetoothNew.getInstance().scanLeDevice(period, enable);
		} else {
			BluetoothOld.getInstance().scanLeDevice(period, enable);
		}
	}

	public int resetBleBind() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? BluetoothNew
				.getInstance().resetBleBind() : BluetoothOld.getInstance()
				.resetBleBind();
	}

	public BleDirection getmBleDirection() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? BluetoothNew
				.getInstance().getmBleDirection() : BluetoothOld.getInstance()
				.getmBleDirection();
	}

	/**
	 * Only sec and warning reach the backend; llane, rlane and man are not forwarded.
	 */
	public void sendLedData(byte llane, byte rlane, byte man, byte sec,
			byte warning) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BluetoothNew.getInstance().sendLedData(sec, warning);
		} else {
			BluetoothOld.getInstance().sendLedData(sec, warning);
		}
	}

	public BleLedII getmBleLedII() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? BluetoothNew
				.getInstance().getmBleLedII() : BluetoothOld.getInstance()
				.getmBleLedII();
	}

	public void setDirectionListener(DirectionListener listener) {
		this.directionListener = listener;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void setDirection(int sendDirection) {
		if (directionListener != null)
			directionListener.onDirectionChange(sendDirection);
	}

	/**
	 * Filled by both backends' scan callbacks with each distinct LED bar name seen; callers get
	 * the live list, not a copy.
	 */
	private List<String> ledNameList = new ArrayList<String>();

	public List<String> getLedList() {
		return ledNameList;
	}

	public interface DirectionListener {
		public void onDirectionChange(int sendDirection);
	}

}
