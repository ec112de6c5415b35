/*
 * Drives a Bluetooth LE display unit over one GATT service: a background thread drains a
 * byte-array queue into the write characteristic, one write at a time, while the GATT callback
 * routes the device's notifications either into app settings or into a firmware upgrade state
 * machine. In normal mode, sendLedData builds an 8-byte status frame and may append one pending
 * "alter" payload (navigation, weather, tyre, params, auth, upgrade request) from alterMsgs. In
 * upgrade mode, set by decodeData from advertising data, connecting loads a .bin file and walks
 * the device through start, per-block frames, block end and a final CRC32, each step triggered by
 * the device's reply. releaseResouce tears the link down and is called on disconnect, on a
 * bind-name change, on upgrade failure and on a stalled upgrade.
 */
package com.telmevia.adas.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.telmevia.adas.bean.AlterInfo;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.FileUtils;
import com.telmevia.adas.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

public class BleLedII {

	private static final String TAG = "BleLedII";
	public static final UUID UUID_SERVICE_LED = UUID.fromString("0000FFA4-0000-1000-8000-00805F9B34FB");
	// characteristic written to the device
	private static final UUID UUID_DESC = UUID.fromString("0000FFA5-0000-1000-8000-00805F9B34FB"); 
	// characteristic notified from the device
	private static final UUID UUID_DATA = UUID.fromString("0000FFA6-0000-1000-8000-00805F9B34FB"); 
	private Logger log = Logger.getLogger(TAG);
	private BluetoothGattService mService;
	private BluetoothGattCharacteristic mCharacteristicWrite;
	private BluetoothGattCharacteristic mCharacteristicRead;
	private BluetoothGatt mGatt;
	private BluetoothDevice mBluetoothDevice;
	/**
	 * Set true in setCharacteristicNotification, not on the raw connect event, so nothing is
	 * queued or written before services are known.
	 */
	private boolean mbConnected = false;
	private String mBindName = null;
	private Handler mHandler;
	private Context mContext;
	private Thread mSendLedDataThread;
	private Object lock = new Object();
	
	 
	/**
	 * Static, so it is shared by every instance; it switches both notification routing and the
	 * setCharacteristicNotification path between normal and upgrade mode.
	 */
	public static boolean isUpdating = false;
	/**
	 * Used as the alter type byte, which is written into ledValue[1] of the frame that carries the
	 * payload.
	 */
	public static int	MSG_ALTER_TYPE_1 = 0xA5;
	public static int	MSG_ALTER_TYPE_2 = 0x01;
	public static int	MSG_ALTER_TYPE_3 = 0x01;	
	public static int	MSG_ALTER_TYPE_4 = 0x05;	
	public static int	MSG_ALTER_TYPE_5 = 0x02;
	public static int	MSG_ALTER_TYPE_6 = 0x03;
	public static int	MSG_ALTER_TYPE_7 = 0x04; 
	public static int 	MSG_ALTER_TYPE_8 = 0xAA; 
	
	/**
	 * Command bytes of the upgrade protocol; each is the first byte of a queued upgrade message
	 * and of the device's reply that proUpgrate switches on.
	 */
	public static final int MSG_START = 0x01;
	public static final int MSG_START_BLOCK = 0x02;
	public static final int MSG_SEND_BLOCK = 0x03;
	public static final int MSG_STOP_BLOCK = 0x04;
	public static final int MSG_STOP = 0x05;
	
	/**
	 * A file is sent in blocks of this size, each split into FRAME_SIZE-byte data frames, which
	 * leaves room for the 0x03 prefix byte in each write.
	 */
	public static int BLOCK_SIZE = 1024 * 8;
	public static int FRAME_SIZE = 19;
	/**
	 * Set from advertising data in decodeData, sent as the last byte of the start message, and
	 * reset to 0 by clearUpdateData.
	 */
	public static byte identifiy = 0x00;
	/**
	 * Only index 1 is written here, with the two-digit version read from the advertised name.
	 */
	public static byte[] verArray = new byte[3];
	
	private byte[] fileArray;
	
	/**
	 * Callbacks run on a Binder thread, not on the sender thread or the handler thread, so the
	 * fields they touch are shared across threads.
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String name = gatt.getDevice().getName();
			log.debug("status = " + status + ", newState = " + newState); 
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				log.info("Connected to GATT server. name = " + name);
				// Attempts to discover services after successful connection.
				log.info("Attempting to start service discovery:" + mGatt.discoverServices());

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				log.info("Disconnected from GATT server.name = " + name);
				releaseResouce();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			String name = gatt.getDevice().getName();
			log.info("onServicesDiscovered " + name + " status=" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				setCharacteristicNotification();
			}
			// Runs even when discovery fails, so the connected device's name becomes the bind name
			// either way.
			mBindName = name;

		
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			String name = gatt.getDevice().getName();
			// Only devices whose name starts with this prefix are handled, and getName is assumed
			// non-null here.
			if (name.startsWith("JMTFT")) {
				byte[] mBytes = characteristic.getValue();
				// In upgrade mode each reply also refreshes lastResposeTime, which feeds the
				// 5-second stall check in the sender thread.
				if (!isUpdating) {
					ledIISetParam(mBytes);
				}else {
					proUpgrate(mBytes);
					lastResposeTime = SystemClock.elapsedRealtime();
				}
			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			byte[] writeData = characteristic.getValue();
			Log.v(TAG, "onCharacteristicWrite  status = " + status + " \t characteristic ="
					+ StringUtils.bytesToHexString(writeData));
			// Wakes the sender thread waiting on lock, so the next queued write starts as soon as
			// this one is reported.
			notifyThread();
		}
	};
	
	private boolean isTemperatureOver = false;
	/**
	 * Zero means no upgrade reply has arrived yet, which keeps the stall check from firing before
	 * the first response.
	 */
	private long lastResposeTime = 0;
	// Sends queued data one write at a time and drops a stalled upgrade
	private Runnable mSendLedThread = new Runnable() {

		@Override
		public void run() {

			// Loops for the life of the process; the thread is started in the constructor and
			// never stopped.
			while (true) {
				if (!adasMsgs.isEmpty() && isConnect()) {
					while (!adasMsgs.isEmpty() && isConnect()) {
						byte[] reqData = adasMsgs.poll();						
						synchronized (lock) {
							sendLedData(reqData);
							try {
								// Waits until onCharacteristicWrite calls notifyThread, or at most
								// 1 s, so writes never overlap on the single characteristic.
								lock.wait(1000);
							} catch (Exception e) {
								log.error("lock.wait()", e);
							}

						}
					}
				} else {
					SystemClock.sleep(100);
					// Example: with the last reply at t=10 s and no reply since, the first idle
					// pass after t=15 s resets the upgrade state and disconnects.
					if(isUpdating && lastResposeTime != 0 && SystemClock.elapsedRealtime() - lastResposeTime > 5000) {
						clearUpdateData();
						releaseResouce();
					}
				}
			}
		}
	};
	
	/**
	 * Starts the sender thread at once; frames are only drained after a connection sets
	 * mbConnected.
	 */
	public BleLedII(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mSendLedDataThread = new Thread(mSendLedThread);
		mSendLedDataThread.start();
		if(GloableConfig.getInstance().getLedName() != null) {
			mBindName = GloableConfig.getInstance().getLedName();
		}
	}

	public boolean isConnect() {
		return mbConnected;
	}

	/**
	 * A null name or one equal to the current name, case ignored, leaves the link alone; a new
	 * name is saved in the config and drops the current link so connect can accept the new device.
	 */
	public void setBindName(String name) {
		if (name != null && !name.equalsIgnoreCase(mBindName)) {
			mBindName = name;
			GloableConfig.getInstance().setLedName(name);
			releaseResouce();
		}
	}

	public void connect(BluetoothDevice device) {
		// Only the first matching scan result is accepted; later calls are ignored until
		// releaseResouce clears mBluetoothDevice.
		if (mBluetoothDevice == null && mBindName != null && mBindName.equalsIgnoreCase(device.getName())) {
			mBluetoothDevice = device;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mBluetoothDevice != null) {
						// Uses autoConnect true, so the stack may keep trying to reach the device
						// after this call returns.
						mGatt = mBluetoothDevice.connectGatt(mContext, true, mGattCallback);
					}
				}
			});
		}
	}

	private void notifyThread() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Marks the link usable as soon as mGatt exists, even if the service lookup below returns
	 * null.
	 */
	public void setCharacteristicNotification() {
		if (mGatt != null) {
			mbConnected = true;
			mService = mGatt.getService(UUID_SERVICE_LED);
			if (mService != null) {
				mCharacteristicRead = mService.getCharacteristic(UUID_DATA);
				if (mCharacteristicRead != null) {
					mGatt.setCharacteristicNotification(mCharacteristicRead, true);
				}
				mCharacteristicWrite = mService.getCharacteristic(UUID_DESC);
				if (mCharacteristicWrite != null) {
					mCharacteristicWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					log.info("setCharacteristicNotification WRITE_TYPE_NO_RESPONSE");
				}
				// Normal mode queues the auth payload, which only leaves once sendLedData is
				// called; upgrade mode goes straight to loading the firmware file.
				if (!isUpdating) {
					sendParamData(true);
				}else {
					checkUpdateFile(identifiy);
				}
				// Computes macXOR, which upgrade() puts into byte 4 of its request.
				parseLedName(mGatt.getDevice());				
			}
		}
	}

	/**
	 * Reads both fields into locals once, so a concurrent releaseResouce nulling them cannot fail
	 * this write partway.
	 */
	private void sendLedData(byte[] ledData) {
		BluetoothGattCharacteristic characteristic = mCharacteristicWrite;
		BluetoothGatt gatt = mGatt;
		if (characteristic != null && mbConnected) {
			characteristic.setValue(ledData);
			if (gatt != null) {
				boolean b = gatt.writeCharacteristic(characteristic);
				// A false return, for example while a write is still in flight, gets one immediate
				// retry; a second failure drops the frame after logging it.
				if (!b) {
					if (!gatt.writeCharacteristic(characteristic)) {
						log.error("Send data failed!!!!!!!!!!!!!!!" + StringUtils.bytesToHexString(ledData));
					}
				}
			}
		}
	}

	/**
	 * Resets connection and upgrade-mode state but keeps blockIndex, fileArray and the CRC; those
	 * are cleared only by clearUpdateData.
	 */
	public void releaseResouce() {
		mbConnected = false;
		if (mGatt != null) {
			mCharacteristicRead = null;
			mCharacteristicWrite = null;
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
		if (mBluetoothDevice != null) {
			mBluetoothDevice = null;
		}
		if(mService != null){
			mService = null;
		}
		// Zeroes ledValue, including the frame counter in byte 0, so the next link starts counting
		// from 1.
		clearValue();
		macXOR = 0;
		isUpdating = false;
		Log.e(TAG, "releaseResouce");
	}

	/**
	 * Example: a stored volume of 80 gives 80/16 = 5, and warning level 1 gives driveType 2.
	 */
	public void sendParamData(boolean isAuth){
		int vol = GloableConfig.getInstance().getWarningVoiceVolume() / 16;
		int driveType = GloableConfig.getInstance().getWarningLevel() + 1;
		if(isAuth) {
			sendAuthData(ledIILight, vol, driveType);
		}else {
			setParam(ledIILight, vol, driveType);
		}
		
	}
	
	/**
	 * Unpacks the device's reply: byte 1 holds light in the high nibble and volume in the low
	 * nibble, so 0x35 gives light 3 and volume 5, stored as 80; volumes of 7 and up are ignored.
	 * The low nibble of byte 2 minus one is the warning level, and 0 leaves it unchanged.
	 */
	public void ledIISetParam(byte[] mBytes) {
		if (mBytes != null && mBytes.length >= 4) {
			int lightVol = mBytes[1] & 0xff;
			ledIILight = lightVol >> 4;
			int vol = lightVol & 0x0f;
			if(vol < 7){
				SystemAPI.instance().setWarningVoiceVolume(vol * 16);
			}
			int driveType = mBytes[2] & 0xff;
			Log.v(TAG, "driveType = " + driveType);
			int warningLevel = driveType & 0x0f;
			if(warningLevel > 0){
				SystemAPI.instance().setWarningLevel(warningLevel - 1);
			}
		}
	}

	/**
	 * Status frame layout: [0] counter, [1] alter type, [2] forward-collision value, [3]
	 * lane-departure bits, [4] alarm bits, [5] car speed, [6] speed limit, [7] obstacle.
	 */
	byte[] ledValue = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	public int ledIILight = 0x00;

	public void clearValue(){
		for (int i = 0; i < ledValue.length; i++) {
			ledValue[i] = 0x00;
		}
	}
	
	byte[] alterArray = new byte[10];
	/**
	 * Packs the values little-endian: time as 16 bits, crossing and distance as 24 bits; higher
	 * bits are dropped and byte 1 is always 0.
	 */
	public void setNaviInfo(int naviIcon, int naviLeftDistance, int naviLeftTime, int naviNextCrossing) {
		naviArray[0] = 		(byte) 	naviIcon;
		naviArray[1] = (byte) 	0;
		naviArray[2] = 	(byte) naviLeftTime;
		naviArray[3] = (byte) (naviLeftTime >> 8);
		naviArray[4] = 	(byte) naviNextCrossing;
		naviArray[5] =	(byte) (naviNextCrossing >> 8);
		naviArray[6] =	(byte) (naviNextCrossing >> 16);
		naviArray[7] = (byte) naviLeftDistance;
		naviArray[8] = (byte) (naviLeftDistance >> 8);
		naviArray[9] = (byte) (naviLeftDistance >> 16);
		alterMsgs.offer(new AlterInfo(MSG_ALTER_TYPE_2, naviArray));
	}
	
	byte[] naviArray = new byte[10];
	/**
	 * Zeroes both the navigation and the traffic-bar buffers, then queues the cleared navigation
	 * payload.
	 */
	public void clearNaviInfo() {
		if (naviArray != null) {
			for (int i = 0; i < naviArray.length; i++) {
				naviArray[i] = 0x00;
				naviBarArray[i] = 0x00;
			}
		}
		alterMsgs.offer(new AlterInfo(MSG_ALTER_TYPE_3, naviArray));
	}
	
	byte[] naviBarArray = new byte[10];
	byte[] weatherArray = new byte[2];
	public void setWeatherInfo(int weatherIcon, int temperature){
		weatherArray[0] = (byte) weatherIcon;
		weatherArray[1] = (byte) temperature;
		alterMsgs.offer(new AlterInfo(MSG_ALTER_TYPE_5, weatherArray));
	}
	
	byte[] tyrePressArray = new byte[4];
	public void setTirePressure(int leftFront, int rightFront, int leftTail, int rightTail){
		tyrePressArray[0] = (byte) leftFront;
		tyrePressArray[1] = (byte) rightFront;
		tyrePressArray[2] = (byte) leftTail;
		tyrePressArray[3] = (byte) rightTail;
		alterMsgs.offer(new AlterInfo(MSG_ALTER_TYPE_6, tyrePressArray));
	}
	
	/**
	 * Needs at least 32 entries: every four 2-bit statuses become one byte, lowest first, so
	 * 1,2,0,3 give 1 + 8 + 0 + 192 = 0xC9. Only the first 8 of the 10 bytes are filled.
	 */
	public void setTrafficStatus(byte[] staus) {
		for (int i = 0; i < 8; i++) {
			byte tmp = 0;
			for (int j = 0; j < 4; j++) {				
				tmp += staus[i * 4 + j] << j * 2;
			}
			naviBarArray[i] = tmp;
		}
		alterMsgs.offer(new AlterInfo(MSG_ALTER_TYPE_4, naviBarArray));
	}
	
	byte[] setParamArray = new byte[3];
	/**
	 * Same nibble packing that ledIISetParam reads back: light 3, volume 5 becomes 0x35; byte 2 of
	 * the payload stays 0.
	 */
	private void setParam(int light, int vol, int driveType){
		int tempLightVol = (light << 4)&0xf0 | vol & 0x0f;
		setParamArray[0] = (byte) tempLightVol;
		setParamArray[1] = (byte) driveType;
		alterMsgs.offer(new AlterInfo(MSG_ALTER_TYPE_7, setParamArray));
	}
	
	byte[] upgradeArray = new byte[10];
	/**
	 * Four ASCII header bytes, the packed light/volume byte, driveType and four fixed bytes make
	 * the 10-byte auth payload.
	 */
	private void sendAuthData(int light, int vol, int driveType){
		alterArray[0] = (byte) 'J';
		alterArray[1] = (byte) 'I';
		alterArray[2] = (byte) 'M';
		alterArray[3] = (byte) 'U';
		int tempLightVol = (light << 4)&0xf0 | vol & 0x0f;
		alterArray[4] = (byte) tempLightVol;
		alterArray[5] = (byte) driveType;
		alterArray[6] = (byte) 0;
		alterArray[7] = (byte) 10;
		alterArray[8] = (byte) 8;
		alterArray[9] = (byte) 6;
		alterMsgs.offer(new AlterInfo(MSG_ALTER_TYPE_1, alterArray));
	}
	
	/**
	 * The request only reaches the device inside the next status frame from sendLedData, which
	 * needs mbConnected true and isUpdating false.
	 */
	public void upgrade(int mainVer, int softVer, int dataVer, int type){
		upgradeArray[0] = (byte) 'J';
		upgradeArray[1] = (byte) 'I';
		upgradeArray[2] = (byte) 'M';
		upgradeArray[3] = (byte) 'U';
		upgradeArray[4] = (byte) macXOR;
		upgradeArray[5] = (byte) type;
		upgradeArray[6] = (byte) mainVer;
		upgradeArray[7] = (byte) softVer;
		upgradeArray[8] = (byte) dataVer;
		alterMsgs.offer(new AlterInfo(MSG_ALTER_TYPE_8, upgradeArray));
		log.info("Led upgrade start!!!");
	}
	
	private int turnLight = 0;
	
	public void setDirection(int turnLight){
		this.turnLight = turnLight;
	}

	public void setTemperatureOver(boolean isOver){
		isTemperatureOver = isOver;
	}
	
	private boolean isOpenCam = false;
	
	/**
	 * The flag drives bit 0x40 in setAlarm and is cleared by a handler task 30 s later.
	 */
	public void setOpenCam(boolean open){
		isOpenCam = true;
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isOpenCam = false;
			}
		}, 30 * 1000);
		
	}
	
	/**
	 * The limit stays in byte 6 for 60 s; each call posts its own reset.
	 */
	public void setLimitSpeed(int speed){
		setAlterableType(0x00);
		ledValue[6] = (byte) speed;
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ledValue[6] = 0;
			}
		}, 60 * 1000);
	}
	
	public void setAlterableType(int type) {
		ledValue[1] = (byte) type; 
	}
	
	private void setFcw(int arg){
		ledValue[2] = (byte) arg;
	}
	
	/**
	 * lane-departure kind in the low bits, warning kind from bit 2 up: ldw 0 with ldwWarn 3 gives
	 * 0x0C.
	 */
	private void setLdw(int ldw, int ldwWarn){
		byte temp = (byte) ldw;
		temp |= ldwWarn << 2;
		ledValue[3] = temp;
	}
	
	/**
	 * Bits: 0x40 camera, 0x20 voice, 0x10 over-temperature, pedestrian from bit 2, turn light ORed
	 * into the low bits; over-temperature with turn light 1 gives 0x11.
	 */
	public void setAlarm(boolean hasVoice, boolean temperatureOver,
			int pedestrain, int turnLight,
			boolean openCam){
		
		byte temp = 0x00;
		if(openCam){
			temp |= 0x40;
		}
		if(hasVoice){
			temp |= 0x20;
		}
		if(temperatureOver){
			temp |= 0x10;
		}
		temp |= (byte) (pedestrain << 2);
		temp |= turnLight;
		ledValue[4] = temp;
	}
	
	private void setCarSpeed(int speed){
		ledValue[5] = (byte) speed;
	}
	
	public void setObstacle(int info){
		ledValue[7] = (byte) info;
	}
	
	private ConcurrentLinkedQueue<byte[]> adasMsgs = new ConcurrentLinkedQueue<byte[]>();
	public ConcurrentLinkedQueue<AlterInfo> alterMsgs = new ConcurrentLinkedQueue<AlterInfo>();
	private ReentrantLock  mLock = new ReentrantLock();
	/**
	 * Builds one frame per call and only queues it; the sender thread does the write. Byte 0
	 * increments each call and wraps from 127 to -128.
	 */
	public void sendLedData(byte sec, byte warning) {
		if (mbConnected && !isUpdating) {
			mLock.lock();			
			ledValue[0]++;
			setAlterableType(0x00);
			
			// A nonzero time below 30 km/h, or any time above 30, is sent as 0x64; otherwise sec
			// passes through as is.
			if(sec != 0 && SystemAPI.instance().getStateInfo().getSpeedKm() < 30){
				setFcw(0x64);
			}else if(sec > 30){
				setFcw(0x64);
			}else {
				setFcw(sec);	
			}
				
			// Bit 0 gives warning kind 1; bit 1 alone gives kind 3; with neither set the lane byte
			// is 0.
			int mLdwType = 0;
			if((warning&0x03) != 0){
				if((warning&0x01) != 0){
					mLdwType = 1;
				}else {
					mLdwType = 3;
				}
			}
			setLdw(0, mLdwType);
			// Bits 3, 4 and 5 are checked in that order and the first one set overrides the
			// collision byte.
			int PriorityWarning = 0x00;
			if((warning&(1<<3)) != 0){
				PriorityWarning = 0xF1;
			}else if((warning&(1<<4)) != 0){
				PriorityWarning = 0xF2;
			}else if((warning&(1<<5)) != 0){
				PriorityWarning = 0xF0;
			}
			if(PriorityWarning != 0){
				setFcw(PriorityWarning);
			}
			setCarSpeed(SystemAPI.instance().getStateInfo().getSpeedKm());
			setAlarm(false, isTemperatureOver, 0, turnLight, isOpenCam);
			byte[] sendArray = ledValue.clone();
			// At most one alter payload is appended per frame, so queued payloads leave one per
			// status frame; with a 10-byte payload the frame is 18 bytes and byte 1 carries its
			// type.
			if(alterMsgs != null && !alterMsgs.isEmpty()){
				AlterInfo mAlterInfo = alterMsgs.poll();
				setAlterableType(mAlterInfo.getType());
				sendArray = byteMerger(ledValue, mAlterInfo.getAlterArray());
			}
			adasMsgs.add(sendArray);
			Log.v("test_", StringUtils.bytesToHexString(sendArray));
			mLock.unlock();
		}
	}
	
	private byte[] byteMerger(byte[] bt1, byte[] bt2){
		byte[] bt3 = new byte[bt1.length+bt2.length];
		System.arraycopy(bt1, 0, bt3, 0, bt1.length);
		System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
		return bt3;
	}

	/**
	 * Example: a 20000-byte file gives 0x01, then 0x20, 0x4E, 0x00, 0x00 (length little-endian),
	 * then the identifier.
	 */
	private void startUpgrate(int fileLen, byte identifiy){
		byte[] startArray = { 0x01, (byte) fileLen, (byte)(fileLen >> 8), (byte)(fileLen >> 16), (byte)(fileLen >> 24), identifiy};
		adasMsgs.add(startArray);
	}
	
	/**
	 * Sends the block index and the current blockSize, each as 16 bits little-endian.
	 */
	private void startBlockSend(int blockIndex){
		byte[] blockArray = { 0x02, (byte) blockIndex,  (byte)(blockIndex >> 8),  (byte)blockSize,  (byte)(blockSize >> 8),};
		adasMsgs.add(blockArray);
	}
	
	private  void sendBlockFile(byte[] array){
		byte[] blockArray = new byte[array.length + 1];
		blockArray[0] = 0x03;
		System.arraycopy(array, 0, blockArray, 1, array.length);
		adasMsgs.add(blockArray);
	}
	
	private void endBlock(int blockIndex){
		byte[] resetArray = { 0x04, (byte) (blockIndex),  (byte)(blockIndex >> 8),};
		adasMsgs.add(resetArray);
	}
	
	/**
	 * The 32-bit CRC of the whole file, little-endian, lets the device check what it received.
	 */
	private void endFile() {
		byte[] endFileArray = {0x05, (byte) crc32Value,  (byte)(crc32Value >> 8), (byte) (crc32Value >> 16), (byte) (crc32Value >> 24), };
		adasMsgs.add(endFileArray);
	}
	
	/**
	 * Example: a full 8192-byte block gives 431 frames of 19 bytes plus one of 3 bytes, 432
	 * frames, followed by the block-end message.
	 */
	private void sendBlockFrame(){
		try {
			byte[] tempBlock;
			// The last block may be short: for a 20000-byte file, block 2 covers bytes 16384 to
			// 20000.
			if(fileLen - blockIndex * BLOCK_SIZE < BLOCK_SIZE){
				tempBlock = Arrays.copyOfRange(fileArray, blockIndex * BLOCK_SIZE, fileLen);
			}else {
				tempBlock = Arrays.copyOfRange(fileArray, blockIndex * BLOCK_SIZE, (blockIndex +1) * BLOCK_SIZE);
			}
			Log.i(TAG, "==============" + blockIndex + "================" + tempBlock.length);
			int k = 0;
			for (int i = 0; i < tempBlock.length; i++) {
				// A new frame starts at every multiple of FRAME_SIZE, and the last one is cut at
				// the block end.
				if(i % FRAME_SIZE ==0){
					k++;
					byte[] temp;
					if(FRAME_SIZE * k > tempBlock.length){
						temp = Arrays.copyOfRange(tempBlock, (k-1) * FRAME_SIZE , tempBlock.length);
					}else {
						temp = Arrays.copyOfRange(tempBlock, (k-1) * FRAME_SIZE , FRAME_SIZE * k);
					}
					sendBlockFile(temp);
				}
				if(i == tempBlock.length-1){
					endBlock(blockIndex);
				}
			}
		} catch (Exception e) {
			log.error("sendBlockFrame error!!!", e);
		}
	}
	
	/**
	 * Upgrade progress shared between the callback thread and the loader thread; all of it is
	 * reset only in clearUpdateData.
	 */
	private int blockIndex = 0;
	private int blockSize = BLOCK_SIZE;
	private long crc32Value = 0;
	private int fileLen = 0;
	private int lossDataCount = 0;
	/**
	 * Each reply is [command, result]; a zero result advances the state machine, a nonzero one
	 * either retries the block or aborts.
	 */
	private void proUpgrate(byte[] rspData){
		if (rspData == null || rspData.length < 2) {
			return;
		}
		log.debug("response = " + StringUtils.bytesToHexString(rspData));
		int type = rspData[0];
		byte result = rspData[1];
		if(result != 0){
			log.error("interupt upgrate LEDII !!! ErrMsg = " + getErrorTitle(result));
			// A lost-packet result (3) rewinds blockIndex to the block just sent and restarts it,
			// up to three times in a row; a fourth loss or any other error aborts and disconnects.
			if(result == 3 && (lossDataCount++) < 3){
				blockIndex --;
				startBlockSend(blockIndex);
			}else{
				lossDataCount = 0;
				clearUpdateData();
				releaseResouce();
			}
		}else {
			lossDataCount = 0;
			switch (type) {
			// Trims blockSize before the first block when the file is smaller than one block.
			case MSG_START:
				if(fileLen - blockIndex * BLOCK_SIZE < BLOCK_SIZE){
					blockSize = fileLen - blockIndex * BLOCK_SIZE; 
				}
				startBlockSend(blockIndex);
				break;
				
			// The index moves on only after the whole block is queued, so the rewind in the loss
			// path returns to this block.
			case MSG_START_BLOCK:
				sendBlockFrame();
				blockIndex++;
				break;
				
			// Example with 20000 bytes: after block 1, 2 x 8192 = 16384 < 20000, so block 2 starts
			// with blockSize 3616; after block 2, 24576 >= 20000, so the CRC message is sent.
			case MSG_STOP_BLOCK:
				if(fileLen - blockIndex * BLOCK_SIZE < BLOCK_SIZE){
					blockSize = fileLen - blockIndex * BLOCK_SIZE; 
				}
				if( (blockIndex * BLOCK_SIZE) >= fileLen){
					endFile();
				}else {
					startBlockSend(blockIndex);
				}				
				break;
				
			// The firmware file is deleted only after this success reply.
			case MSG_STOP:
				log.info("LED II upgrade Success!!!");
				FileUtils.deleteFile(getUpgrateFilePath());
				clearUpdateData();
				break;
			}
		}
		
	}
	
	/**
	 * Walks advertising data as length-prefixed records, [length, type, data...], and stops at any
	 * length of 1 or less.
	 */
	public void decodeData(byte[] data) {
		try {
			// Only the first manufacturer-data record (type 0xFF) is checked: the loop breaks
			// after it whether it matched or not.
			for (int i = 0, max = data.length; i < max -2;) {
				if (data[i] <= 1) {
					break;
				} else if (data[i + 1] == (byte) 0xFF) {
					if (data[i] + i < max && data[i] == 0x04) {
						if (data[i + 2] == 0x5A && (data[i + 3] & 0xFF) == 0xC3) {
							// manufacturer record 0x5A 0xC3 puts the LED into upgrade mode
							identifiy = (byte) ~(data[i + 4] - 0x12);
							log.info("identifiy = " + identifiy);
							isUpdating = true;
						}
					}
					break;
				} else {
					i += (data[i] + 1);
				}
			}
			
			// Looks for the complete local name record (type 0x09) of at least 0x15 bytes and
			// reads two ASCII digits at record offsets 18 and 19, so '1','2' gives version 12.
			for (int i = 0, max = data.length; i < max -2;) {
				if (data[i] <= 1) {
					break;
				} else if (data[i + 1] == 0x09) {
					if (data[i] + i < max && data[i] >= 0x15) {
						// A non-digit character throws NumberFormatException, which the outer
						// catch logs.
						int m = Integer.parseInt(""+((char)data[i+18]));
						int s = Integer.parseInt(""+((char)data[i+19]));
						verArray[1] = (byte) (s + m*10);
						log.debug("find led version = " + verArray[1]);
						
					}
					break;
				} else {
					i += (data[i] + 1);
				}
			}
			
		} catch (Exception e) {
			log.error("decodeData error", e);
		}
	}
	
	/**
	 * If the current path does not exist, the first .bin entry in the list returned by getFileSort
	 * is used instead; with no list the upgrade never starts.
	 */
	private void checkUpdateFile(final byte identifiy) {
		if (!FileUtils.isFileExist(getUpgrateFilePath())) {
			List<File> files = FileUtils.getFileSort(AppUtils.APP_EXT_PATH);
			if (files == null)
				return;
			for (File f : files) {
				if (f.getAbsolutePath().endsWith(".bin")) {
					setUpgrateFilePath(f.getName());
					break;
				}
			}
		}

		if (getUpgrateFilePath() == null) {
			log.debug("is not find upgrate file!!!");
			return;
		}
		
		// The file is read and checksummed off the callback thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				byte[] fileData = FileUtils.readFile(getUpgrateFilePath());
				if(fileData != null && fileData.length > 0){
					fileArray = fileData;
					fileLen = fileArray.length;
					CRC32 mCRC32 = new CRC32();
					mCRC32.update(fileArray);
					crc32Value = mCRC32.getValue();
					log.debug("LED Upgrate File crc32 = " + Long.toHexString(crc32Value) + ", fileLen =" + fileLen);
					// Drops any queued frames so the start message goes out first.
					adasMsgs.clear();
					startUpgrate(fileLen, identifiy);
				}else {
					log.warn("upgrade file is not croect!!!");
				}
			}
		}).start();
	}
	
	private int macXOR = 0;
	/**
	 * Expects a 17-character "XX:XX:..." address; the six parsed bytes are XORed into macXOR, so
	 * 01..06 give 7. Bytes above 0x7F sign-extend, but upgrade() keeps only the low byte.
	 */
	private void parseLedName(BluetoothDevice device){
		String macHex = device.getAddress();
		log.debug("device  mac =" + macHex);
		if(StringUtils.isBlank(macHex) || macHex.length() != 17){
			return;
		}
		byte[] macArray = new byte[6];
		for (int i = 0; i < macArray.length; i++) {
			macArray[i] = Integer.valueOf(macHex.substring(i * 3, i * 3 + 2), 16).byteValue();
			macXOR ^= macArray[i];
		}
		log.debug("macXOR = " + macXOR);
	}
	
	/**
	 * Puts the upgrade state back to its initial values, including the default file path and the
	 * isUpdating flag.
	 */
	private void clearUpdateData() {
		fileArray = null;
		fileLen = 0;
		macXOR = 0;
		crc32Value = 0;
		identifiy = 0;
		blockIndex = 0;
		blockSize = BLOCK_SIZE;
		upgrateFilePath = AppUtils.APP_EXT_PATH + "/upgrade.bin";
		isUpdating = false;
		lastResposeTime = 0;
	}
	
	/**
	 * Turns a reply's error code into log text; codes 0x0B and 0x0C share the same text.
	 */
	private String getErrorTitle(byte code){
		String s = "";
		switch (code) {
		case 0x01:
			s = "FILE ERROR";
			break;
		case 0x02:
			s = "BLOCK PARAM ERROR";
			break;
		case 0x03:
			s = "BLOCK PACKET LOSS";
			break;
		case 0x04:
			s = "BLOCK PACKET OVERFLOW";
			break;
		case 0x05:
			s = "BLOCK UPDATED";
			break;
		case 0x06:
			s = "BLOCKNUM DIFFER";
			break;
		case 0x07:
			s = "FILE SIZE ERROR";
			break;
		case 0x08:
			s = "FILE CRC32 ERROR";
			break;
		case 0x09:
			s = "FILE UPDATE NOT OVER";
			break;
		case 0x0A:
			s = "UNKNOW KEY";
			break;
		case 0x0B:
			s = "PROCESS ERROR";
			break;
		case 0x0C:
			s = "PROCESS ERROR";
			break;
		case 0x0D:
			s = "KEY ERROR";
			break;
		case 0x0E:
			s = "REPEAT UPDATE";
			break;
		default:
			s = "UNKNOW ERROR";
			break;
		}
		return s;
	}
	
	private String upgrateFilePath = AppUtils.APP_EXT_PATH + "/upgrade.bin";
	
	public String getUpgrateFilePath() {
		return upgrateFilePath;
	}

	/**
	 * Takes a bare file name and prefixes it with the app directory.
	 */
	public void setUpgrateFilePath(String upgrateFilePath) {
		this.upgrateFilePath = AppUtils.APP_EXT_PATH + "/" + upgrateFilePath;
		log.debug("setUpgrateFilePath = " + upgrateFilePath);
	}
	
	public byte getIdentifiy() {
		return identifiy;
	}
}
