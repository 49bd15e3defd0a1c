/*
 * Reads the response characteristic of the generic service as a protected READ command and returns
 * its bytes without parsing them.
 */
package com.torvalin.cvs_communication.bluetooth.commands;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.torvalin.cvs_communication.bluetooth.commands.procedures.AGattProcedure;

import java.util.UUID;

/**
 * Gatt command for getting the response after writing a command to the device
 */
public class ReadResponseCmd extends AGattCommand<byte[]> {

    public ReadResponseCmd() {
        super(AGattProcedure.CVS_GENERIC_SERVICE_UUID, UUID.fromString("058f0005-97ad-0e97-0000-000024dcca9e"), Action.READ, true);
    }

    /**
     * Runs only after validateAndReadResult has matched the characteristic UUID.
     */
    @Override
    protected byte[] readResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return characteristic.getValue();
    }
}
