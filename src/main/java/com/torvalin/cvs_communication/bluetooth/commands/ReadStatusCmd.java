/*
 * Decodes the status characteristic into device readings and lock states. readResult walks the
 * byte array and stores values in fields of this same object, which it then returns: little-endian
 * 16-bit values from the first ten bytes, and single signed bytes after them. The lock getters map
 * the stored bytes through lockValueToLockStatus, and the combined getters reduce both channels to
 * one status.
 */
package com.torvalin.cvs_communication.bluetooth.commands;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.torvalin.cvs_communication.bluetooth.commands.procedures.AGattProcedure;
import com.torvalin.cvs_communication.bluetooth.commands.procedures.LockUnlockProcedure;

import java.util.UUID;

public class ReadStatusCmd extends AGattCommand<ReadStatusCmd> {

    /**
     * Output state codes as found in the status bytes; lockValueToLockStatus maps each of them to
     * a lock status.
     */
    private static final int OUT_STATE_0 = 0;
    private static final int OUT_STATE_1 = 1;
    private static final int OUT_STATE_TIMEOUT_0 = 4;
    private static final int OUT_STATE_TIMEOUT_1 = 2;
    private static final int OUT_STATE_CONN_TIMEOUT_0 = 5;
    private static final int OUT_STATE_CONN_TIMEOUT_1 = 3;
    private static final int OUT_STATE_UNKNOWN_0 = 6;
    private static final int OUT_STATE_UNKNOWN_1 = 7;
    private static final int OUT_STATE_UNKNOWN_X = 8;
    private static final int OUT_STATE_PERMANENT_0 = 9;
    private static final int OUT_STATE_PERMANENT_1 = 10;

    /**
     * Filled by readResult. A later read overwrites only the fields whose byte positions the new
     * value reaches, so a shorter value leaves earlier readings in place.
     */
    private int AIN_1_mV;
    private int AIN_2_mV;
    private int VIN_mV;
    private int VCC;
    private int RLY;
    private int outStatus_0;
    private int outStatus_1;
    private int temperature;
    private int powerUpCounter;
    private int previousLockStatus_0;
    private int previousLockStatus_1;

    public ReadStatusCmd() {
        super(AGattProcedure.CVS_GENERIC_SERVICE_UUID, UUID.fromString("058f0006-97ad-0e97-0000-000024dcca9e"),
                Action.READ, false);
    }

    /**
     * Returns this same object, so the caller reads the decoded values through its getters.
     */
    @Override
    protected ReadStatusCmd readResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();

        for (int valuePos = 0; valuePos < value.length; valuePos++) {
            byte currentValue = value[valuePos];
            int valueNext = 0;
            // Positions up to 8 read their byte and the next one as a pair, so the array must
            // extend one byte past each such position. Bytes 34 12 at positions 0 and 1 give
            // AIN_1_mV 0x1234, which is 4660.
            if (valuePos <= 8) {
                // little-endian 16-bit value
                valueNext = ((value[valuePos+1] & 0xFF) << 8) | (currentValue & 0xFF);
            }

            switch (valuePos) {
                case 0:
                    AIN_1_mV = valueNext;
                    break;
                case 2:
                    AIN_2_mV = valueNext;
                    break;
                case 4:
                    VIN_mV = valueNext;
                    break;
                case 6:
                    VCC = valueNext;
                    break;
                case 8:
                    RLY = valueNext;
                    break;
                case 10:
                    // Single bytes are stored sign-extended: 0xFF becomes -1, and 0xF6 in the
                    // temperature position gives -10.
                    outStatus_0 = currentValue;
                    break;
                case 11:
                    outStatus_1 = currentValue;
                    break;
                case 12:
                    temperature = currentValue;
                    break;
                case 13:
                    powerUpCounter = currentValue;
                    break;
                case 14:
                    previousLockStatus_0 = currentValue;
                    break;
                case 15:
                    previousLockStatus_1 = currentValue;
                    break;
                default:
                    break;
            }

            // Skips the high byte of each pair, so the visit order is 0, 2, 4, 6, 8, 9, 10 and on.
            // Position 8 does not skip, so 9 is visited but matches no case.
            if (valuePos <= 6) {
                valuePos += 1;
            }
        }

        return this;
    }

    public int getAIN_1_mV() {
        return AIN_1_mV;
    }

    public int getAIN_2_mV() {
        return AIN_2_mV;
    }

    public int getVIN_mV() {
        return VIN_mV;
    }

    public int getVCC() {
        return VCC;
    }

    public int getRLY() {
        return RLY;
    }

    public int getOutStatus_0() {
        return outStatus_0;
    }

    public int getOutStatus_1() {
        return outStatus_1;
    }

    public int getTemperature() {
        return temperature;
    }

    /**
     * Both channels must agree; LOCKED on channel 0 with UNLOCKED on channel 1 reports UNKNOWN.
     */
    public LockUnlockProcedure.LockStatus getPreviousLockStatus() {
        LockUnlockProcedure.LockStatus previousLockStatus_0 = getPreviousLockStatus(0);
        LockUnlockProcedure.LockStatus previousLockStatus_1 = getPreviousLockStatus(1);

        if (previousLockStatus_0 == previousLockStatus_1) {
            return previousLockStatus_0;
        }

        return LockUnlockProcedure.LockStatus.UNKNOWN;
    }

    /**
     * Any channel other than 0 or 1 keeps the -1 sentinel, which the default branch of
     * lockValueToLockStatus maps to UNKNOWN.
     */
    public LockUnlockProcedure.LockStatus getPreviousLockStatus(int channel) {
        int status = -1;
        switch (channel) {
            case 0:
                status = previousLockStatus_0;
                break;
            case 1:
                status = previousLockStatus_1;
                break;
        }
        return lockValueToLockStatus(status);
    }

    /**
     * Applies the same agreement rule to the current out status bytes.
     */
    public LockUnlockProcedure.LockStatus getLockStatus() {
        LockUnlockProcedure.LockStatus status_0 = getLockStatus(0);
        LockUnlockProcedure.LockStatus status_1 = getLockStatus(1);

        if (status_0 == status_1) {
            return status_0;
        }

        return LockUnlockProcedure.LockStatus.UNKNOWN;
    }

    public LockUnlockProcedure.LockStatus getLockStatus(int channel) {
        int status = -1;
        switch (channel) {
            case 0:
                status = outStatus_0;
                break;
            case 1:
                status = outStatus_1;
                break;
        }

        return lockValueToLockStatus(status);
    }

    /**
     * Codes 0, 4, 5 and 6 mean LOCKED; 1, 2, 3 and 7 mean UNLOCKED; 10 means PERMANENT_UNLOCK.
     * Codes 8 and 9 and every other value, negatives included, mean UNKNOWN.
     */
    private LockUnlockProcedure.LockStatus lockValueToLockStatus(int value) {
        switch (value) {
            case OUT_STATE_0:
            case OUT_STATE_TIMEOUT_0:
            case OUT_STATE_CONN_TIMEOUT_0:
            case OUT_STATE_UNKNOWN_0:
                return LockUnlockProcedure.LockStatus.LOCKED;
            case OUT_STATE_1:
            case OUT_STATE_TIMEOUT_1:
            case OUT_STATE_CONN_TIMEOUT_1:
            case OUT_STATE_UNKNOWN_1:
                return LockUnlockProcedure.LockStatus.UNLOCKED;
            case OUT_STATE_PERMANENT_1:
                return LockUnlockProcedure.LockStatus.PERMANENT_UNLOCK;
            default:
            case OUT_STATE_PERMANENT_0:
            case OUT_STATE_UNKNOWN_X:
                return LockUnlockProcedure.LockStatus.UNKNOWN;
        }
    }

    @Override
    public String toString() {
        // Prints the raw stored numbers, not the mapped lock statuses.
        return "ReadStatusCmd{" +
                "AIN_1_mV=" + AIN_1_mV +
                ", AIN_2_mV=" + AIN_2_mV +
                ", VIN_mV=" + VIN_mV +
                ", VCC=" + VCC +
                ", RLY=" + RLY +
                ", outStatus_0=" + outStatus_0 +
                ", outStatus_1=" + outStatus_1 +
                ", temperature=" + temperature +
                ", powerUpCounter=" + powerUpCounter +
                ", previousLockStatus_0=" + previousLockStatus_0 +
                ", previousLockStatus_1=" + previousLockStatus_1 +
                '}';
    }
}
