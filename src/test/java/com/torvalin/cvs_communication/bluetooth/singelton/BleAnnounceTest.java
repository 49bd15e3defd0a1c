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
        StaticObject.GPSDriverID = "-1";
    }

    /** The in-vehicle unit: named ABC_123456, accepts the connection and records what is written to Write_UUID. */
    private void unitInRange() {
        BluetoothDevice unit = adapter.getRemoteDevice(UNIT_MAC);
        shadowOf(unit).setName("ABC_123456");
        shadowOf(unit).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(BluetoothSingleton.Service_UUID1),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BluetoothSingleton.Write_UUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowGatt.addDiscoverableService(service);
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
                    frames.add(c.getValue().clone());
                    stack.onCharacteristicWrite(g, c, status);
                }
            });
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(UNIT_MAC));
        });
    }

    /** Runs the main looper (and with it the 100 ms steps) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void driverIsAnnouncedToAUnitTheDetectionSees() throws Exception {
        StaticObject.GPSDriverID = "258";
        unitInRange();
        BluetoothSingleton.init(app);
        BluetoothSingleton.getInstance().startBluetoothDetection();

        new BleReceiver().onReceive(app,
                com.torvalin.cvs_communication.bluetooth.BleDetectionTest.scanResultIntent(UNIT_MAC, BluetoothSingleton.Service_UUID1, -60));
        BleDeviceCustom unit = DeviceSingelton.getInstance().deviceExistsMacAddress(UNIT_MAC);
        await(() -> unit.mStatusSent);

        assertEquals(2, frames.size());
        assertArrayEquals(new byte[]{1, '1', '2', '3', '4', '5', '6'}, frames.get(0));
        // 5, driver 258 little-endian, user type 5 (default), rssi -60
        assertArrayEquals(new byte[]{5, 2, 1, 0, 0, 5, (byte) 0xC4}, frames.get(1));
    }

    @Test
    public void scanFailureIsReportedInWords() throws Exception {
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
