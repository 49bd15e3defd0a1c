package com.torvalin.cvs_communication.bluetooth.models;

import android.content.Context;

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
     * A ranged beacon: the MAC address comes from the beacon's first identifier, the same way
     * BleService.getMacAddressFromBeaconUUID derives it, so later lookups find this device.
     */
    public BleDeviceCustom(Context context, String beaconId1, boolean isBeacon, int rssi) {
        this(context, "", getMacAddressFromBeaconUUID(beaconId1), isBeacon, rssi);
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

    /** Characters 0-8 and 9-13 of the beacon UUID as "AA:BB:CC:DD:EE:FF". */
    private static String getMacAddressFromBeaconUUID(String beaconUUID) {
        String mac_address = beaconUUID.substring(0, 2) + ":"
                + beaconUUID.substring(2, 4) + ":"
                + beaconUUID.substring(4, 6) + ":"
                + beaconUUID.substring(6, 8) + ":"
                + beaconUUID.substring(9, 11) + ":"
                + beaconUUID.substring(11, 13);

        return mac_address.toUpperCase();
    }
}
