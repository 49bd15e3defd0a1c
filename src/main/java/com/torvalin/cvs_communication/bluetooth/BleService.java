/*
 * Foreground service that runs AltBeacon ranging and feeds every ranged beacon into the
 * DeviceSingelton registry. The start action builds a notification, sets BeaconManager up for
 * continuous foreground scanning and binds to it. The library then calls onBeaconServiceConnect,
 * which installs a range notifier and starts ranging over a region that matches any beacon. Each
 * beacon's first identifier is turned into a MAC-style key, and the matching BleDeviceCustom is
 * either refreshed or created. The stop action drops the notification and stops the service, and
 * onDestroy unbinds and cancels the 30-second logging timer started in onCreate.
 */
package com.torvalin.cvs_communication.bluetooth;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torvalin.cvs_communication.R;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.bluetooth.models.BleDeviceCustom;
import com.torvalin.cvs_communication.bluetooth.singelton.DeviceSingelton;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class BleService extends Service implements BeaconConsumer {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Matched against the intent action in onStartCommand, so callers must send exactly these
     * strings.
     */
    public static final String ACTION_START_BEACON_FOREGROUND_SERVICE = "ACTION_START_BEACON_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_BEACON_FOREGROUND_SERVICE = "ACTION_STOP_BEACON_FOREGROUND_SERVICE";

    /**
     * Static and public, assigned only in startForegroundService, so it is null until the start
     * action has run; onDestroy checks for that.
     */
    public static BeaconManager beaconManager;
    private BackgroundPowerSaver backgroundPowerSaver;
    private Context mContext;

    private long mLastReset = 0;
    //timer
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Cancelling any existing timer first keeps repeated calls from stacking several schedules.
     * The first run comes after 1 s, then one every millis ms.
     */
    public void startTimer(long millis){
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timerTask = new MyTimerTask();
        timer.scheduleAtFixedRate( timerTask, 1000, millis);
    }
    private class MyTimerTask extends TimerTask {
        public void run() {
            // The "(30s)" label matches the 30 * 1000 interval that onCreate passes to startTimer.
            StaticObject.saveToLog(mContext, TAG, "Timer ble service event (30s)");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Kept so the timer task and the range notifier, which run outside the service's own
        // callbacks, can log and build devices.
        mContext = this;

        StaticObject.saveToLog(this, TAG, "onCreate BleService");

        // 30 * 1000 = 30 000 ms, so a log line is written every 30 seconds for the life of the
        // service.
        startTimer(30 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a system restart caused by START_STICKY the intent is null; in that case no action
        // runs, and scanning is not restarted by this method.
        if (intent != null) {
            String action = intent.getAction();

            // An action other than the two constants matches no case and does nothing.
            switch (action) {
                case ACTION_START_BEACON_FOREGROUND_SERVICE:
                    startForegroundService();
                    StaticObject.saveToLog(mContext, TAG, "Ble service is started.");
                    break;
                case ACTION_STOP_BEACON_FOREGROUND_SERVICE:
                    stopForegroundService();
                    StaticObject.saveToLog(mContext, TAG, "Ble service is stopped.");
                    break;
            }
        }

        // by returning this we make sure the service is restarted if the system kills the service
        return START_STICKY;
    }

    /* Used to build and start foreground service. */
    private void startForegroundService() {
        StaticObject.saveToLog(mContext, TAG, "startForegroundService BleService");

        beaconManager = BeaconManager.getInstanceForApplication(this);

        // The notification opens the app (its launch activity) when tapped and keeps the
        // foreground scanning service visible to the user.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Request code 0 with FLAG_IMMUTABLE, which newer Android versions require when creating a
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, and the channel id here must match the
            // one given to the builder below.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("bleServiceChannel", getString(R.string.ble_service_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, "bleServiceChannel")
                .setContentTitle("Scanning for beacons")
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setContentIntent(pendingIntent)
                .build();

        final int desiredNotificationId = 456;
        // The library posts this notification under id 456 for its own scanning service.
        beaconManager.enableForegroundServiceScanning(notification, desiredNotificationId);

        // For the above foreground scanning service to be useful, scheduled scan jobs must be disabled
        beaconManager.setEnableScheduledScanJobs(false);


        // A between-scan period of 0 with a 1000 ms scan period gives back-to-back 1-second scan
        // cycles while in the background.
        beaconManager.setBackgroundBetweenScanPeriod(0);
        beaconManager.setBackgroundScanPeriod(1000);
        // Binding is asynchronous; ranging starts only once the library calls
        // onBeaconServiceConnect.
        beaconManager.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This service also moves itself to the foreground with id 1, reusing the same
            // notification.
            startForeground(1, notification);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        StaticObject.saveToLog(mContext, TAG, "onTaskRemoved BleService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (beaconManager != null) {
            // Unbinding stops the library from delivering further callbacks to this consumer.
            beaconManager.unbind(this);
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (timerTask!= null) {
            timerTask.cancel();
            timerTask = null;
        }

        StaticObject.saveToLog(mContext, TAG, "onDestroy BleService");
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);
    }

    /* Used to stop/destroy foreground service. */
    private void stopForegroundService() {
        StaticObject.saveToLog(mContext, TAG, "stopForegroundService BleService");

        // Stop foreground service and remove the notification.
        Log.d(TAG, "Stop ble service.");
        stopForeground(true);

        // Stop the foreground service.
        stopSelf();
    }

    /**
     * Builds a MAC-style string from the start of a UUID string. It takes four character pairs
     * from indices 0–7, skips index 8 (the hyphen in the standard UUID text form), then takes two
     * pairs from 9–12. For example, "a1b2c3d4-e5f6-…" becomes "A1:B2:C3:D4:E5:F6". The input needs
     * at least 13 characters.
     */
    public static String getMacAddressFromBeaconUUID(String beaconUUID) {
        String mac_address = beaconUUID.substring(0, 2) + ":"
                + beaconUUID.substring(2, 4) + ":"
                + beaconUUID.substring(4, 6) + ":"
                + beaconUUID.substring(6, 8) + ":"
                + beaconUUID.substring(9, 11) + ":"
                + beaconUUID.substring(11, 13);

        // Upper case matches the form returned by BluetoothDevice.getAddress, which BleReceiver
        // uses as the same registry key.
        return mac_address.toUpperCase();
    }

    @Override
    public void onBeaconServiceConnect() {

        // Clearing earlier notifiers keeps repeated service connections from registering duplicate
        // handlers.
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, final Region region) {
                for (Iterator<Beacon> iterator = beacons.iterator(); iterator.hasNext();) {
                    Beacon beacon = iterator.next();

                    // The registry is keyed by MAC, so the beacon's first identifier is converted
                    // before the lookup.
                    BleDeviceCustom ble = DeviceSingelton.getInstance().deviceExistsMacAddress(getMacAddressFromBeaconUUID(beacon.getId1().toString()));

                    if(ble != null){
                        // device is found
                        ble.setLastRssi(beacon.getRssi());
                        // Beacons pass an empty UUID string here, unlike the scan-result path in
                        // BleReceiver.
                        ble.setLastSeenTime(Calendar.getInstance().getTime().getTime(),"");
                    }else {

                        // add to list
                        ble = new BleDeviceCustom(mContext, beacon.getId1().toString(), true, beacon.getRssi());
                        // New beacons are registered with the full identifier string and a true
                        // flag, where BleReceiver passes false.
                        DeviceSingelton.getInstance().addDevice(ble);
                        ble.setLastRssi(beacon.getRssi());
                        ble.setLastSeenTime(Calendar.getInstance().getTime().getTime(),"");
                    }
                }
            }
        });

        try {
            // A region with all three identifiers null matches every beacon; the string only names
            // the region.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {    }
    }
}
