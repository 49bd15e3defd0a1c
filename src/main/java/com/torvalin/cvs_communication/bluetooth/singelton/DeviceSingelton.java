package com.torvalin.cvs_communication.bluetooth.singelton;

import com.torvalin.cvs_communication.bluetooth.models.BleDeviceCustom;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth devices seen by the detection, one per MAC address. Filled from the scan-result
 * receiver (main thread) and from beacon ranging callbacks, so every access is synchronized.
 */
public class DeviceSingelton {
    private static DeviceSingelton mInstance;
    private final List<BleDeviceCustom> mDevices = new ArrayList<>();

    public static synchronized DeviceSingelton getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceSingelton();
        }
        return mInstance;
    }

    /** The device with this MAC address, or null. */
    public synchronized BleDeviceCustom deviceExistsMacAddress(String macAddress) {
        for (BleDeviceCustom device : mDevices) {
            if (device.mMacAddress != null && device.mMacAddress.equals(macAddress)) {
                return device;
            }
        }
        return null;
    }

    public synchronized void addDevice(BleDeviceCustom device) {
        mDevices.add(device);
    }

    public synchronized void removeDeviceMacAddress(String macAddress) {
        BleDeviceCustom device = deviceExistsMacAddress(macAddress);
        if (device != null) {
            mDevices.remove(device);
        }
    }

    /** A copy of the list, safe to walk while the detection adds or removes devices. */
    public synchronized List<BleDeviceCustom> getDevices() {
        return new ArrayList<>(mDevices);
    }
}
