package com.torvalin.cvs_communication.bluetooth.singelton;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import androidx.core.content.ContextCompat;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.bluetooth.BleReceiver;
import com.torvalin.cvs_communication.bluetooth.BleService;
import com.torvalin.cvs_communication.bluetooth.BluetoothChangeReceiver;
import com.torvalin.cvs_communication.bluetooth.models.BleDeviceCustom;

import java.util.Arrays;
import java.util.List;

/**
 * Bluetooth detection: a background scan whose results BleReceiver takes, the beacon ranging
 * service BleService, both filling DeviceSingelton, and a loop that announces the driver to each
 * device seen (BleCommSingelton.sendStatus). Call init(Context) once, then
 * getInstance().startBluetoothDetection(); BluetoothChangeReceiver restarts it when Bluetooth turns
 * on and after a locked boot.
 */
public class BluetoothSingleton {
    private static final String TAG = BluetoothSingleton.class.getSimpleName();

    /** Service advertised by the in-vehicle units (lower case, as ParcelUuid.toString gives it). */
    public static String Service_UUID1 = "dda80d3d-a75e-4030-a1d6-8ee0ba925243";
    /** Service advertised by a unit that shuts down. */
    public static String Service_UUIDa = "74603662-fa00-4558-a812-f265ea6fa5e0";
    /** Characteristic of the unit that takes the authentication and user frames. */
    public static String Write_UUID = "011986f7-182d-4fdb-8168-be3c0716703d";

    static final int SCAN_REQUEST_CODE = 43;
    static final long ANNOUNCE_PERIOD = 1000;
    /** A device not seen for this long is dropped, so it is announced again when it comes back. */
    static final long DEVICE_TIMEOUT = 60 * 1000;

    private static BluetoothSingleton mInstance;
    private Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized BluetoothSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new BluetoothSingleton();
        }
        return mInstance;
    }

    /**
     * Keeps the application context, builds BleCommSingelton and watches the adapter state (a
     * manifest receiver no longer gets it). Repeated calls only keep the context.
     */
    public static synchronized void init(Context context) {
        BluetoothSingleton instance = getInstance();
        if (instance.mContext == null) {
            instance.mContext = context.getApplicationContext();
            new BleCommSingelton.Builder().setContext(instance.mContext).buildSingleton();
            ContextCompat.registerReceiver(instance.mContext, new BluetoothChangeReceiver(),
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public void startBluetoothDetection() {
        BluetoothAdapter adapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            StaticObject.saveToLog(mContext, TAG, "Bluetooth is off, no detection");
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<ScanFilter> filters = Arrays.asList(
                        new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(Service_UUID1)).build(),
                        new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(Service_UUIDa)).build());
                ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
                // The system adds the results to this intent, so it must stay mutable.
                PendingIntent scanIntent = PendingIntent.getBroadcast(mContext, SCAN_REQUEST_CODE,
                        new Intent(mContext, BleReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                adapter.getBluetoothLeScanner().startScan(filters, settings, scanIntent);
            }

            // AltBeacon refuses a second start while the service is bound to it.
            if (BleService.beaconManager == null || !BleService.beaconManager.isAnyConsumerBound()) {
                ContextCompat.startForegroundService(mContext, new Intent(mContext, BleService.class)
                        .setAction(BleService.ACTION_START_BEACON_FOREGROUND_SERVICE));
            }
        } catch (SecurityException e) {
            StaticObject.saveToLog(mContext, TAG, "No Bluetooth permission: " + e.getMessage());
            return;
        }
        StaticObject.saveToLog(mContext, TAG, "Bluetooth detection started");
        mHandler.removeCallbacks(mAnnounce);
        mHandler.post(mAnnounce);
    }

    /**
     * Drops devices not seen for DEVICE_TIMEOUT and announces the logged-in driver to each device
     * not yet told; BleCommSingelton runs one at a time and answers the rest with onBusy, which
     * are tried again on the next round.
     */
    private final Runnable mAnnounce = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            String driverId = StaticObject.GPSDriverID;
            boolean loggedIn = driverId != null && !driverId.equals("") && !driverId.equals("-1");
            for (BleDeviceCustom device : DeviceSingelton.getInstance().getDevices()) {
                if (now - device.mLastSeenTime > DEVICE_TIMEOUT) {
                    StaticObject.saveToLog(mContext, TAG, "Device " + device.mMacAddress + " out of range");
                    DeviceSingelton.getInstance().removeDeviceMacAddress(device.mMacAddress);
                    BleCommSingelton.getInstance().clearConnectingStatus(device);
                } else if (loggedIn && !device.mStatusSent) {
                    BleCommSingelton.getInstance().sendStatus(device, new BleCommSingelton.BTSendStatusListener() {
                        @Override
                        public void onBusy() {
                        }

                        @Override
                        public void onSuccess() {
                            device.mStatusSent = true;
                        }

                        @Override
                        public void onFailure(String error) {
                            device.mNumOfTry++;
                        }
                    });
                }
            }
            mHandler.postDelayed(this, ANNOUNCE_PERIOD);
        }
    };
}
