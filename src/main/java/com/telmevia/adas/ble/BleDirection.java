/*
 * Tracks the binding to one steering-direction BLE sensor and passes its advertised payloads to
 * native code through JniInterface. The bound name is read from native storage at construction.
 * resetBleBind enters binding mode, in which checkDevice captures the name of each scanned sensor
 * and processData commits that name once the native send returns 3. Scan records reach decodeData,
 * which extracts the vendor-specific section and forwards it to processData only when its sequence
 * byte differs from the last one seen. checkDevice must run before decodeData for the same result,
 * because processData compares the bound name with the device name checkDevice stored.
 */
package com.telmevia.adas.ble;

import android.bluetooth.BluetoothDevice;

import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.utils.StringUtils;
import com.telmevia.jmqx.manager.DirectSensorManager;

import org.apache.log4j.Logger;

public class BleDirection {

    private Logger log = Logger.getLogger(BleDirection.class);

    /**
     * True from resetBleBind until the native send returns 3; while set, every sensor payload is
     * sent to native code, whichever device it came from.
     */
    private boolean mInBindingProcessing = false;
    private String mBleName = null; //方向盘名称
    private String mTempBleName = null;
    /**
     * Name of the device most recently passed to checkDevice; outside binding, processData
     * forwards data only when this equals the bound name.
     */
    private String mFindDeviceName = "";

    private int checkCount = 0;
    private boolean checkOver = false;
    /**
     * Static, so duplicate suppression by sequence byte is shared by all BleDirection instances,
     * including the fresh one that each backend init creates.
     */
    private static int advertSeq = 0;

    public BleDirection() {
        getBleName();
    }

    private void getBleName() {
        byte [] name = new byte[50];
        int ret = JniInterface.GetBleName(name);
        if (ret == 0) {
            mBleName = "";
            // Every zero byte is skipped, not only a trailing terminator, and each remaining byte
            // becomes one char; a non-zero return leaves mBleName null, which reads as unbound.
            for (byte b : name) {

                if (b != 0) {
                    mBleName += (char) b;
                }
            }
            mBleName = mBleName.trim();
            log.info("Bind Driection Name = " + mBleName.trim());
        }
    }

    public String getmBleName() {
        return mBleName;
    }

    public void checkDevice(BluetoothDevice device) {
        mFindDeviceName = device.getName();

        if (mInBindingProcessing || mBleName != null) {
            if (mInBindingProcessing) {
                mTempBleName = device.getName();
                JniInterface.SetBleName(mTempBleName);
            }
        }
    }

    public void checkBlePower() {
        if (!StringUtils.isBlank(mBleName) && !checkOver) {
            int power = JniInterface.GetBlePower();
            if (power > 0) {
                if (power < Constants.LOWER_BLE_POWER) {
                    // The counter is compared before it is incremented, so the alarm fires on the
                    // eleventh low reading (count values 0 through 10); it is never reset, so the
                    // low readings need not be consecutive.
                    if (checkCount++ == 10) {
                        AlarmEventListener.getInstance().post(206);
                        checkOver = true;
                    }
                }
            }
        }
    }

    public boolean isBindDirect() {
        return !StringUtils.isBlank(mBleName);
    }

    public void resetBleBind() {
        JniInterface.SetBleState(-1);
        mBleName = null;
        mTempBleName = null;
        // From here checkDevice records each scanned sensor name as the binding candidate, until
        // processData sees the native send return 3.
        mInBindingProcessing = true;
        log.info("resetBleBind()");
    }

    public void processData(byte[] data) {
        if (mInBindingProcessing || (mBleName != null && mBleName.equals(mFindDeviceName))) {

            int ret = JniInterface.SendBleData(data, data.length);

            if (mInBindingProcessing) {

                // During binding, the native result is reported when it is non-zero, or when it is
                // 0 and the payload starts with 0x5a; a 0 with any other first byte is not
                // reported.
                if (ret == 0 && data[0] == 0x5a) {
                    DirectSensorManager.getInstance().bleCountEventPost(ret);
                } else if (ret != 0) {
                    DirectSensorManager.getInstance().bleCountEventPost(ret);
                }
            }

            if (mInBindingProcessing && ret == 3) {
                mBleName = mTempBleName;
                mInBindingProcessing = false;

                JniInterface.SetBleState(4);

                AlarmEventListener.getInstance().post(203);
                log.info("Ble direction bind Ok!");
            }

            // Check Low Power
            checkBlePower();
        }
    }

    public void decodeData(byte[] data) {
        int seq = 0;
        byte[] msg = null;
        int i = 0;
        int total_length = data.length;

        // Walks the record as length-prefixed sections, where data[i] counts the type byte plus
        // the payload; a length of 0 or 1, or a byte above 127 (negative as a Java byte), ends the
        // walk.
        while (i < total_length - 2 && data[i] > 1) {

            if ((data[i + 1]) != ((byte) 0xFF)) {
                //not vendor data, skip this datatype section
                i += data[i] + 1;
                continue;
            }

            // only the first vendor data section is decoded
            if (data[i] < 3 || !((i + data[i]) < total_length)) {
                break;
            }

            // Worked example: a section at i=0 with length 5 and type 0xFF puts the sequence byte
            // at index 2 and copies indices 3 to 5 into a three-byte msg; the bounds check above
            // keeps i+5 inside the record.
            msg = new byte[data[i] - 2];//section length minus the type flag and the sequence byte
            seq = data[i + 2];

            for (int j = 0; j < msg.length; j++) {
                msg[j] = data[3 + i++];
            }
            if (advertSeq != seq)//exclude advertising data with same seq
            {
                //process valid direction data
                if (msg[0] <= 1) {
                    // A first byte of 1 or less, including values that are negative as a signed
                    // byte, is forwarded as 0.
                    msg[0] = (byte) 0;
                    processData(msg);
                } else {
                    processData(msg);
                }
                advertSeq = seq;
            }
            break;
        }
    }
}
