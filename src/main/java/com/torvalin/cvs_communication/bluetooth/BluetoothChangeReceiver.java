/*
 * Reacts to Bluetooth adapter state broadcasts and to locked-boot completion by logging the event
 * and, when scanning is possible, restarting detection. Each adapter state is logged under its own
 * message. Only STATE_ON, and locked boot completed, call startBluetoothDetection.
 * BluetoothSingleton is initialised with the receiver's context on every broadcast before
 * getInstance is used.
 */
package com.torvalin.cvs_communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.bluetooth.singelton.BluetoothSingleton;

public class BluetoothChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before any getInstance call, because the receiver can be started in a fresh
        // process, for example at boot, where the singleton has not been set up yet.
        BluetoothSingleton.init(context);
        final String action = intent.getAction();

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields ERROR, which matches no case, so nothing is logged or
            // started.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    StaticObject.saveToLog(context, "Bluetooth state", "Bluetooth state OFF");

                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    StaticObject.saveToLog(context, "Bluetooth state", "Bluetooth state: Turning Off");

                    break;
                case BluetoothAdapter.STATE_ON:
                    StaticObject.saveToLog(context, "Bluetooth state", "Bluetooth state: ON");

                    // Detection restarts only once the adapter is fully on; the transitional
                    // states are just logged.
                    BluetoothSingleton.getInstance().startBluetoothDetection();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    StaticObject.saveToLog(context, "Bluetooth state", "Bluetooth state: Turning On");

                    break;
            }
        }else if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            StaticObject.saveToLog(context, "Boot", "Locked boot completed");

            // Locked boot completed is delivered before the user unlocks the device, so detection
            // starts as early as possible after boot.
            BluetoothSingleton.getInstance().startBluetoothDetection();
        }

    }
}
