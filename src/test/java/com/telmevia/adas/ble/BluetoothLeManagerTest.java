/*
 * Drives BluetoothLeManager against Robolectric's shadow Bluetooth stack. startScan initialises
 * the manager, starts a scan and returns the ScanCallback registered on the shadow scanner, and
 * the tests feed fake ScanResults straight into it. One test binds a steering sensor from three
 * adverts. The other binds an LED bar, supplies its GATT service, simulates the connection and
 * then sends engine LED data through JniInterface, checking the bytes written to the GATT. The
 * manager is a shared instance, so it is released after every test.
 */
package com.telmevia.adas.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.qx.wz.TestPop;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.config.GloableConfig;

import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeManagerTest {

    @After
    public void release() {
        // Without this, the next test's init would find state left by the previous test's scan and
        // devices.
        BluetoothLeManager.getInstance().release();
    }

    /** Starts BLE and its scan as the home screen does; returns the scan's callback. */
    private static ScanCallback startScan() {
        BluetoothLeManager ble = BluetoothLeManager.getInstance();
        assertTrue(ble.init(RuntimeEnvironment.getApplication()));
        ble.scanLeDevice(0, true);
        // Advances the main looper's clock by three seconds, so any task the scan start posted,
        // delayed or not, has run before the callback is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BluetoothAdapter adapter = BluetoothNew.getInstance().getBluetoothAdapter();
        // Takes the first registered callback. If the scan never registered one, next() throws and
        // the test fails here.
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    @Test
    public void steeringSensorBindsInThreeCalibrationSteps() throws Exception {
        ScanCallback scan = startScan();
        BluetoothLeManager ble = BluetoothLeManager.getInstance();
        // The binding is reset before any advert arrives, so the sensor below must be bound from
        // scratch.
        assertEquals(1, ble.resetBleBind());
        BluetoothDevice sensor = ShadowBluetoothDevice.newInstance("22:33:44:55:66:77");
        shadowOf(sensor).setName("JIMU01");
        // Three adverts with sequence numbers 11, 12 and 13, one for each calibration step named
        // by the test.
        for (int seq = 11; seq <= 13; seq++) {
            // The sensor's manufacturer record: sequence number, then its data.
            byte[] advert = {4, (byte) 0xFF, (byte) seq, 0x5a, 0x01};
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(sensor, ScanRecord.parseFromBytes(advert), -50, 0));
        }
        assertTrue(TestPop.await(() -> ble.getmBleDirection().isBindDirect()));
        assertEquals("JIMU01", ble.getmBleDirection().getmBleName());
        // The level is read from the shared GloableConfig, so the binding is expected to write it
        // there.
        assertEquals(2, GloableConfig.getInstance().getUserLevel()); // binding unlocks level 2
    }

    @Test
    public void boundLedBarIsConnectedAndGetsTheEngineWarningFrames() throws Exception {
        ScanCallback scan = startScan();
        BluetoothLeManager ble = BluetoothLeManager.getInstance();
        // The bind name is set before the scan result arrives, so the device with this name is
        // treated as the bound bar.
        ble.getmBleLedII().setBindName("JMTFT01");

        BluetoothDevice led = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
        shadowOf(led).setName("JMTFT01");
        // The scan record is null, so the bar can be matched only by its name.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(led, null, -50, 0));
        assertEquals("[JMTFT01]", ble.getLedList().toString());
        // Runs the posted work, which must include opening the GATT, because get(0) below needs
        // one connection to exist.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(led).getBluetoothGatts().get(0);
        // The LED service gets two characteristics: FFA5, which is written without response, and
        // FFA6, which notifies. Both are given permissions 0.
        BluetoothGattService service = new BluetoothGattService(BleLedII.UUID_SERVICE_LED,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString("0000FFA5-0000-1000-8000-00805F9B34FB"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString("0000FFA6-0000-1000-8000-00805F9B34FB"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        // The service is made discoverable before the connection change, so service discovery
        // after connecting can find it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(led).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(TestPop.await(() -> ble.getmBleLedII().isConnect()));

        // The engine reports a left lane departure (warning bit 0) with no car ahead.
        JniInterface.SendLedData((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0x01);
        // Waits until any bytes have been written to the GATT.
        assertTrue(TestPop.await(() -> shadowOf(gatt).getLatestWrittenBytes() != null));
        byte[] frame = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(4, frame[3]); // LDW, left
        // The first frame carries the pending auth message: type 0xA5, then "JIMU".
        assertEquals((byte) 0xA5, frame[1]);
        // Bytes 8 to 11 of the first frame are read as ASCII.
        assertEquals("JIMU", new String(frame, 8, 4, "US-ASCII"));

        // While that write is pending, a left departure and then a clear road are queued: the
        // departure frame must still carry its warning when it is sent.
        JniInterface.SendLedData((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0x01);
        JniInterface.SendLedData((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0x00);
        // The comparison is by reference, so it waits for a written array that is not the first
        // frame's.
        assertTrue(TestPop.await(() -> shadowOf(gatt).getLatestWrittenBytes() != frame));
        // Byte 3 still reads 4 even though the last data queued was a clear road.
        assertEquals(4, shadowOf(gatt).getLatestWrittenBytes()[3]);
    }
}
