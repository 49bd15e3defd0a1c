/*
 * Describes the protected WRITE command on the generic service's command characteristic, together
 * with public byte opcodes for the data to send. The constructor sets no value, so commandValue
 * stays null until setCommandValue or setCommandValueUINT8 fills it, and until then encryptData
 * leaves it untouched.
 */
package com.torvalin.cvs_communication.bluetooth.commands;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.torvalin.cvs_communication.bluetooth.commands.procedures.AGattProcedure;

import java.util.UUID;

public class WriteCommandCmd extends AGattCommand<Void> {

    /**
     * Opcodes are single bytes; 0xF is 15, and no two constants in this class share a value.
     */
    public final static byte CMD_GET_VER = 0xF;
    public final static byte CMD_REBOOT = 7;
    public final static byte CMD_CLEAR_BONDS = 8;
    public static final byte CMD_SET_OUT = 14;

    public final static byte CMD_SET_TIMEOUT_1 = 11;
    public final static byte CMD_SET_TIMEOUT_0 = 17;
    public final static byte CMD_SET_CONN_TIMEOUT_1 = 12;
    public final static byte CMD_SET_CONN_TIMEOUT_0 = 18;
    public final static byte CMD_SET_BITS_OUT = 19;
    public final static byte CMD_SET_BITS_CONN_TIMEOUT = 20;
    public final static byte CMD_SET_BITS_TIMEOUT = 21;

    public final static byte CMD_SET_PERMANENT_1 = 22;
    public final static byte CMD_SET_PERMANENT_0 = 23;
    public final static byte CMD_SET_PERMANENT_OUT = 24;
    public final static byte CMD_SET_PERMANENT_BITS = 25;

    public final static byte CMD_SET_1 = 9;
    public final static byte CMD_SET_0 = 10;
    public final static byte CMD_START_BOOTLOADER = 13;


    public WriteCommandCmd() {
        super(AGattProcedure.CVS_GENERIC_SERVICE_UUID, UUID.fromString("058f0004-97ad-0e97-0000-000024dcca9e"), Action.WRITE, true);
    }

    /**
     * Returns null whatever the device did, so validateAndReadResult gives null on success as well
     * as on a failed check.
     */
    @Override
    public Void readResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return null;
    }

}
