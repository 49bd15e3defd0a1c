package com.torvalin.cvs_communication.bluetooth.models;

import android.content.Context;

import com.torvalin.cvs_communication.bluetooth.BleService;

/**
 * A Bluetooth device seen by the detection: an in-vehicle unit found by the scan (BleReceiver)
 * or a beacon found by ranging (BleService). Devices are kept in DeviceSingelton by MAC address.
 */
public class BleDeviceCustom {

    public String mMacAddress;
    public String mServiceUuid;
    public boolean mIsBeacon;
    public int mLastRssi;
    public long mLastSeenTime;
    /** announce attempts made for this device (BleCommSingelton.sendStatus) */
    public int mNumOfTry = 0;
    /** set once the driver has been announced to this device */
    public boolean mStatusSent = false;

    /** A scanned device: its advertised service UUID and the MAC address of the scan result. */
    public BleDeviceCustom(Context context, String serviceUuid, String macAddress, boolean isBeacon, int rssi) {
        mServiceUuid = serviceUuid;
        mMacAddress = macAddress;
        mIsBeacon = isBeacon;
        mLastRssi = rssi;
    }

    /**
     * A ranged beacon: the MAC address comes from the beacon's first identifier through
     * BleService.getMacAddressFromBeaconUUID, as the lookups do, so they find this device.
     */
    public BleDeviceCustom(Context context, String beaconId1, boolean isBeacon, int rssi) {
        this(context, "", BleService.getMacAddressFromBeaconUUID(beaconId1), isBeacon, rssi);
    }

    /** A copy of another device. */
    public BleDeviceCustom(Context context, BleDeviceCustom other) {
        this(context, other.mServiceUuid, other.mMacAddress, other.mIsBeacon, other.mLastRssi);
        mLastSeenTime = other.mLastSeenTime;
        mNumOfTry = other.mNumOfTry;
        mStatusSent = other.mStatusSent;
    }

    public void setLastRssi(int rssi) {
        mLastRssi = rssi;
    }

    /** The service UUID is kept only when one is given (beacons pass ""). */
    public void setLastSeenTime(long time, String serviceUuid) {
        mLastSeenTime = time;
        if (serviceUuid != null && !serviceUuid.equals("")) {
            mServiceUuid = serviceUuid;
        }
    }
}
