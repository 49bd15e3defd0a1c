/*
 * Checks the driver announcement sent over a GATT connection to an in-vehicle unit emulated by
 * Robolectric shadows. unitInRange makes a named unit accept connections, offer Service_UUID1 with
 * a writable Write_UUID characteristic, and record every written frame. await pumps the main
 * looper in 20 ms steps so the library's timed steps run. The tests cover the two frames sent per
 * unit, a send started from a success callback, failures that still free the link, and a scan
 * error message.
 */
package com.torvalin.cvs_communication.bluetooth.singelton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.polidea.rxandroidble2.scan.ScanResult;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.bluetooth.BleReceiver;
import com.torvalin.cvs_communication.bluetooth.models.BleDeviceCustom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library alone, without the chat app
public class BleAnnounceTest {
    private static final String UNIT_MAC = "C0:FF:EE:00:00:02";
    private static final String UNIT2_MAC = "C0:FF:EE:00:00:03";

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    /** every frame the unit received, in order */
    private final List<byte[]> frames = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{BluetoothSingleton.class, DeviceSingelton.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // GPSDriverID is static and set by the tests, so it is put back to -1 to keep later tests
        // from seeing a driver.
        StaticObject.GPSDriverID = "-1";
    }

    /** The in-vehicle unit: named ABC_123456, accepts the connection and records what is written to Write_UUID. */
    private void unitInRange() {
        unitInRange(UNIT_MAC, "ABC_123456");
    }

    private void unitInRange(String mac, String name) {
        BluetoothDevice unit = adapter.getRemoteDevice(mac);
        // The name matters: the first frame carries the digits after the underscore, and a name
        // with none fails the send.
        shadowOf(unit).setName(name);
        // The interceptor runs when the library connects to this device and fills in the GATT
        // server side the unit would provide.
        shadowOf(unit).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(BluetoothSingleton.Service_UUID1),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BluetoothSingleton.Write_UUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowGatt.addDiscoverableService(service);
            // The library's own callback is kept and every event is forwarded to it, so wrapping
            // only adds the recording of writes.
            BluetoothGattCallback stack = shadowGatt.getGattCallback();
            shadowGatt.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    stack.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    stack.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The value is copied, so later writes to the characteristic cannot change a
                    // frame already recorded.
                    frames.add(c.getValue().clone());
                    stack.onCharacteristicWrite(g, c, status);
                }
            });
            // The connection is reported from a task on the main looper, so it reaches the library
            // only after connectGatt has returned and await idles the looper.
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(mac));
        });
    }

    /** Runs the main looper (and with it the 100 ms steps) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor advances the fake clock 20 ms per round so delayed tasks become due; the
            // short real sleep gives other threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Fails the test when the 20 s deadline passes before the condition holds.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void driverIsAnnouncedToAUnitTheDetectionSees() throws Exception {
        // Driver 258 is 0x0102, so it is sent little-endian as 2, 1, 0, 0 in the second frame.
        StaticObject.GPSDriverID = "258";
        unitInRange();
        BluetoothSingleton.init(app);
        BluetoothSingleton.getInstance().startBluetoothDetection();

        // Feeding one scan result for the unit is what triggers the announcement; no send is
        // started directly.
        new BleReceiver().onReceive(app,
                com.torvalin.cvs_communication.bluetooth.BleDetectionTest.scanResultIntent(UNIT_MAC, BluetoothSingleton.Service_UUID1, -60));
        BleDeviceCustom unit = DeviceSingelton.getInstance().deviceExistsMacAddress(UNIT_MAC);
        await(() -> unit.mStatusSent);

        // Exactly two writes happen: the name frame and then the status frame.
        assertEquals(2, frames.size());
        assertArrayEquals(new byte[]{1, '1', '2', '3', '4', '5', '6'}, frames.get(0));
        // 5, driver 258 little-endian, user type 5 (default), rssi -60
        assertArrayEquals(new byte[]{5, 2, 1, 0, 0, 5, (byte) 0xC4}, frames.get(1));
    }

    /** Records the outcome of one sendStatus: "ok", "busy" or the failure text. */
    private static class Outcome implements BleCommSingelton.BTSendStatusListener {
        /**
         * volatile because the callbacks may set it on a thread other than the one polling in
         * await.
         */
        volatile String result;

        @Override
        public void onBusy() {
            result = "busy";
        }

        @Override
        public void onSuccess() {
            result = "ok";
        }

        @Override
        public void onFailure(String error) {
            result = error;
        }
    }

    private BleDeviceCustom device(String mac) {
        return new BleDeviceCustom(app, BluetoothSingleton.Service_UUID1, mac, false, -60);
    }

    @Test
    public void sendStartedFromOnSuccessReachesTheNextUnit() throws Exception {
        StaticObject.GPSDriverID = "258";
        unitInRange();
        unitInRange(UNIT2_MAC, "DEF_654321");
        BluetoothSingleton.init(app);
        Outcome second = new Outcome();
        // The second send is started from inside the first one's onSuccess and must still reach
        // the second unit.
        BleCommSingelton.getInstance().sendStatus(device(UNIT_MAC), new Outcome() {
            @Override
            public void onSuccess() {
                BleCommSingelton.getInstance().sendStatus(device(UNIT2_MAC), second);
            }
        });
        await(() -> second.result != null);

        assertEquals("ok", second.result);
        // Two units times two frames gives four; frame 2 is the second unit's name frame, carrying
        // the digits of DEF_654321.
        assertEquals(4, frames.size());
        assertArrayEquals(new byte[]{1, '6', '5', '4', '3', '2', '1'}, frames.get(2));
    }

    @Test
    public void sendFailsAndFreesTheLinkWithoutDriverOrWithABadUnitName() throws Exception {
        // An empty driver id fails after the name frame, so only one frame is written and the
        // failure text is Wrong id!.
        StaticObject.GPSDriverID = "";
        unitInRange();
        // DEF_ has no digits after the underscore, which the second send reports as a bad name.
        unitInRange(UNIT2_MAC, "DEF_");
        BluetoothSingleton.init(app);
        Outcome noDriver = new Outcome();
        BleCommSingelton.getInstance().sendStatus(device(UNIT_MAC), noDriver);
        await(() -> noDriver.result != null);
        assertEquals("Wrong id!", noDriver.result);
        assertEquals(1, frames.size());

        // A link still held by the failed send would give busy here, so reaching Wrong device
        // name! shows the link was freed.
        StaticObject.GPSDriverID = "258";
        Outcome badName = new Outcome();
        BleCommSingelton.getInstance().sendStatus(device(UNIT2_MAC), badName);
        await(() -> badName.result != null);
        assertEquals("Wrong device name!", badName.result);
    }

    @Test
    public void scanFailureIsReportedInWords() throws Exception {
        // With the adapter off, scanAll reports its failure through onScanFailure as a sentence
        // meant for the user.
        shadowOf(adapter).setEnabled(false);
        BluetoothSingleton.init(app);
        String[] error = new String[1];
        BleCommSingelton.getInstance().scanAll(new BleCommSingelton.BTScanListener() {
            @Override
            public void onScanSuccess(ScanResult bleScanResult) {
            }

            @Override
            public void onScanFailure(String e) {
                error[0] = e;
            }
        });
        await(() -> error[0] != null);
        assertEquals("Bluetooth is off. Please turn it on.", error[0]);
    }
}
