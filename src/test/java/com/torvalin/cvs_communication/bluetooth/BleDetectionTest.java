/*
 * Drives the Bluetooth library's detection path under Robolectric with no chat app. A Bluetooth-on
 * broadcast starts a filtered low-energy scan and the foreground service, and scan results
 * delivered to BleReceiver add, update or drop units in DeviceSingelton. Beacon ranging adds units
 * through BleService. BluetoothSingleton, DeviceSingelton and BleService.beaconManager are static,
 * so setUp clears them before each test. scanResultIntent is also used by BleAnnounceTest to feed
 * fake scan results.
 */
package com.torvalin.cvs_communication.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.PowerManager;

import com.torvalin.cvs_communication.bluetooth.models.BleDeviceCustom;
import com.torvalin.cvs_communication.bluetooth.singelton.BluetoothSingleton;
import com.torvalin.cvs_communication.bluetooth.singelton.DeviceSingelton;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library alone, without the chat app
public class BleDetectionTest {
    private static final String UNIT_MAC = "C0:FF:EE:00:00:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Robolectric replaces the application between tests but not static fields, so a singleton
        // left over from an earlier test would still hold its old devices.
        resetStatic(BluetoothSingleton.class);
        resetStatic(DeviceSingelton.class);
        BleService.beaconManager = null;
        // Grants the runtime permissions Android uses to gate Bluetooth scanning, connecting and
        // fine location.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enabled so that getBluetoothLeScanner returns a scanner and detection can start.
        shadowOf(adapter).setEnabled(true);
    }

    static void resetStatic(Class<?> singleton) throws Exception {
        // Fails with NoSuchFieldException if the class declares no field named mInstance.
        java.lang.reflect.Field f = singleton.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** What the scanner puts into the scan PendingIntent: one result advertising serviceUuid. */
    public static Intent scanResultIntent(String mac, String serviceUuid, int rssi) {
        UUID uuid = UUID.fromString(serviceUuid);
        // One 18-byte AD structure holds length 17 (the type byte plus 16 UUID bytes), type 0x07
        // and the UUID. Advertising stores the UUID little-endian, so the least significant half
        // comes first, and the buffer order byte-reverses each long. A 3-byte flags structure
        // follows, giving 18 + 3 = 21 bytes in all.
        byte[] adv = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 17).put((byte) 0x07) // complete list of 128-bit service UUIDs
                .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits())
                .put((byte) 2).put((byte) 0x01).put((byte) 0x06) // flags
                .array();
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(adv), rssi, 0);
        // Callback type 1 is CALLBACK_TYPE_ALL_MATCHES; the result list travels under the same
        // extras the platform uses for PendingIntent scan delivery.
        return new Intent()
                .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Arrays.asList(result)));
    }

    @Test
    public void bluetoothOnStartsDetectionWhichAddsAndDropsUnits() {
        // Calls the receiver directly with a STATE_ON broadcast, as the system sends when
        // Bluetooth is turned on.
        new BluetoothChangeReceiver().onReceive(app,
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));

        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());
        ShadowBluetoothLeScanner.ScanParams scan = scanner.getActiveScans().get(0);
        assertEquals(new ParcelUuid(UUID.fromString(BluetoothSingleton.Service_UUID1)), scan.scanFilters().get(0).getServiceUuid());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BleService.ACTION_START_BEACON_FOREGROUND_SERVICE, service.getAction());

        BleReceiver receiver = new BleReceiver(); // the scan PendingIntent's target
        // The scan's PendingIntent targets BleReceiver, so calling onReceive directly below stands
        // in for the platform delivering results.
        assertEquals(new ComponentName(app, BleReceiver.class), shadowOf(scan.pendingIntent()).getSavedIntent().getComponent());
        receiver.onReceive(app, scanResultIntent(UNIT_MAC, BluetoothSingleton.Service_UUID1, -70));
        receiver.onReceive(app, scanResultIntent(UNIT_MAC, BluetoothSingleton.Service_UUID1, -60));
        // Two results from the same address update one device: its RSSI is the latest value, -60,
        // and the list holds one entry.
        BleDeviceCustom unit = DeviceSingelton.getInstance().deviceExistsMacAddress(UNIT_MAC);
        assertEquals(-60, unit.mLastRssi);
        assertEquals(1, DeviceSingelton.getInstance().getDevices().size());

        // The same address now advertising Service_UUIDa instead is expected to remove the unit.
        receiver.onReceive(app, scanResultIntent(UNIT_MAC, BluetoothSingleton.Service_UUIDa, -60));
        assertNull(DeviceSingelton.getInstance().deviceExistsMacAddress(UNIT_MAC));
    }

    @Test
    public void beaconRangingKeepsOneDevicePerBeacon() {
        BleService service = Robolectric.buildService(BleService.class).create().get();
        // beaconManager is assigned before onBeaconServiceConnect, which is expected to register
        // the ranging notifier that the lines below fetch as the first one.
        BleService.beaconManager = BeaconManager.getInstanceForApplication(app);
        service.onBeaconServiceConnect();
        // The expected address comes from the first six bytes of id1: a1b2c3d4e5f6 becomes
        // A1:B2:C3:D4:E5:F6.
        Beacon beacon = new Beacon.Builder().setId1("a1b2c3d4-e5f6-4711-8000-000000000001").setId2("1").setId3("2")
                .setRssi(-55).build();
        Region region = new Region("myRangingUniqueId", null, null, null);

        // Ranging the same beacon twice must still leave one device, so repeated ranging rounds do
        // not duplicate it.
        BleService.beaconManager.getRangingNotifiers().iterator().next().didRangeBeaconsInRegion(Arrays.asList(beacon), region);
        BleService.beaconManager.getRangingNotifiers().iterator().next().didRangeBeaconsInRegion(Arrays.asList(beacon), region);

        assertEquals(1, DeviceSingelton.getInstance().getDevices().size());
        assertNotNull(DeviceSingelton.getInstance().deviceExistsMacAddress("A1:B2:C3:D4:E5:F6"));
    }

    @Test
    public void beaconServiceGoesForegroundOnItsChannel() {
        ComponentName launcher = new ComponentName(app, "com.torvalin.mobilechat.Launcher");
        // A launcher activity is registered so the notification can find the app's launch intent;
        // its content intent is expected to open that activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        // startCommand(0, 1) passes no flags and start id 1, running the foreground-start action
        // as the system would.
        BleService service = Robolectric.buildService(BleService.class,
                new Intent().setAction(BleService.ACTION_START_BEACON_FOREGROUND_SERVICE)).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("bleServiceChannel", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("bleServiceChannel"));
        assertEquals(launcher, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void unitNotSeenForAMinuteIsDropped() {
        BleDeviceCustom gone = new BleDeviceCustom(app, BluetoothSingleton.Service_UUID1, UNIT_MAC, false, -60);
        // Last seen 61 000 ms ago, one second past a minute, so the unit counts as stale.
        gone.setLastSeenTime(System.currentTimeMillis() - 61_000, BluetoothSingleton.Service_UUID1);
        DeviceSingelton.getInstance().addDevice(gone);

        BluetoothSingleton.init(app);
        BluetoothSingleton.getInstance().startBluetoothDetection();
        // Idling the main looper runs the work posted when detection starts, which is expected to
        // sweep out the stale unit at once.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DeviceSingelton.getInstance().deviceExistsMacAddress(UNIT_MAC));
    }

    @Test
    public void wakeLockIsHeldOnceUntilReleased() {
        WakeLocker.acquire(app);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // A second acquire replaces the lock: the first is no longer held and the second is, so
        // only one lock is held at a time.
        WakeLocker.acquire(app);
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());
        // release frees the latest lock, leaving none held.
        WakeLocker.release();
        assertFalse(second.isHeld());
    }
}
