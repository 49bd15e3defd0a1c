/*
 * Handles broadcasts carrying batches of BLE scan results and keeps the shared device registry in
 * DeviceSingelton up to date from them. Each result is looked up by MAC address first, then sorted
 * by the first service UUID it advertises. If it matches Service_UUID1, the device's RSSI and
 * last-seen time are refreshed, a new BleDeviceCustom is created and registered if the device is
 * unknown, and StaticObject.mLatestBleDevice is replaced. If it matches Service_UUIDa, a known
 * device is logged and removed.
 */
package com.torvalin.cvs_communication.bluetooth;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.bluetooth.models.BleDeviceCustom;
import com.torvalin.cvs_communication.bluetooth.singelton.BluetoothSingleton;
import com.torvalin.cvs_communication.bluetooth.singelton.DeviceSingelton;

import java.util.ArrayList;
import java.util.Calendar;

public class BleReceiver extends BroadcastReceiver {
    private final String TAG = this.getClass().getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // The -1 default marks an intent without the scanner's callback-type extra; such
        // broadcasts are ignored entirely.
        int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        if (callbackType != -1) {
            ArrayList<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            for (ScanResult result : results) {

                // Null entries, or entries without a device, are skipped because the MAC address
                // is the registry key.
                if(result != null && result.getDevice() != null) {
                    // The lookup runs before the UUID check so both branches below share it; null
                    // means the MAC is not yet registered.
                    BleDeviceCustom ble = DeviceSingelton.getInstance().deviceExistsMacAddress(result.getDevice().getAddress());

                    // Only the first advertised UUID is compared, so a result with no scan record,
                    // or whose first UUID matches neither constant, changes nothing.
                    if(result.getScanRecord() != null
                            && result.getScanRecord().getServiceUuids() != null
                                && result.getScanRecord().getServiceUuids().get(0).toString().equals(BluetoothSingleton.Service_UUID1)) {


                        if(ble != null) {
                            // device is found
                            ble.setLastRssi(result.getRssi());
                            // The matched UUID string is passed along with the timestamp in
                            // milliseconds since the epoch.
                            ble.setLastSeenTime(Calendar.getInstance().getTime().getTime(), result.getScanRecord().getServiceUuids().get(0).toString());
                        }else {

                            // add to list

                            ble = new BleDeviceCustom(context, result.getScanRecord().getServiceUuids().get(0).toString(), result.getDevice().getAddress(),false, result.getRssi());
                            // give to list
                            DeviceSingelton.getInstance().addDevice(ble);
                            // A newly created device gets the same RSSI and time update as a known
                            // one, so both paths leave ble in the same state.
                            ble.setLastRssi(result.getRssi());
                            ble.setLastSeenTime(Calendar.getInstance().getTime().getTime(), result.getScanRecord().getServiceUuids().get(0).toString());
                        }

                        // Built from ble through a constructor and replaced on every matching
                        // result, so the field reflects only the most recent advertiser.
                        StaticObject.mLatestBleDevice = new BleDeviceCustom(context, ble);

                    }else if(result.getScanRecord() != null
                            && result.getScanRecord().getServiceUuids() != null
                            && result.getScanRecord().getServiceUuids().get(0).toString().equals(BluetoothSingleton.Service_UUIDa)){
                        // remove a device that announced its shutdown
                        if(ble != null){
                            // drop the device reference
                            StaticObject.saveToLog(context, TAG, "Device " + result.getDevice().getAddress() + " removed");

                            // Removal is by MAC address rather than by the ble object found above.
                            DeviceSingelton.getInstance().removeDeviceMacAddress(result.getDevice().getAddress());
                        }
                    }
                }
            }
        }
    }
}
