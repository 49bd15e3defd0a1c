package com.torvalin.cvs_communication.bluetooth.commands;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.torvalin.cvs_communication.bluetooth.commands.procedures.AGattProcedure;

import java.util.UUID;

/**
 * READ command to get the command challenge from the device
 */
public class ReadCommandChallengeCmd extends AGattCommand<byte[]> {


    /**
     * Constructor for ReadCommandChallengeCmd class.
     */
    public ReadCommandChallengeCmd() {
        super(AGattProcedure.CVS_GENERIC_SERVICE_UUID, UUID.fromString("058f0003-97ad-0e97-0000-000024dcca9e"), Action.READ, true);
    }

    /**
     * Reads the result of the Gatt Command response.
     *
     * @param gatt the gatt connection.
     * @param characteristic the characteristic to have the gatt action performed on.
     * @return the result of the gatt command.
     */
    @Override
    public byte[] readResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return characteristic.getValue();
    }
}
