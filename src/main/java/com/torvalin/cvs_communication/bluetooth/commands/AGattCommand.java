package com.torvalin.cvs_communication.bluetooth.commands;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

import timber.log.Timber;

/**
 * Abstract GATT command that provides functionality for validating and reading received values
 *
 * @param <RESULT> result type that is returned by this command
 */
public abstract class AGattCommand<RESULT> {

    protected final String TAG = getClass().getSimpleName();

    /**
     * GATT service UUID
     */
    protected final UUID gattServiceUUID;
    /**
     * the characteristic UUID of GATT command
     */
    protected final UUID characteristicUUID;

    /**
     * byte data that needs to be written during this gatt command
     */
    protected byte[] commandValue;
    /**
     * type of command <br />
     * (see {@link Action})
     */
    protected final Action type;
    /**
     * indicates if this gatt command is protected
     */
    protected final boolean isProtected;

    /**
     * constructor for command without value
     *
     * @param gattServiceUUID   GATT service UUID
     * @param characteristicUUID command UUID
     * @param type            {@link Action} of this command
     * @param isProtected     state of command protection
     */
    public AGattCommand(UUID gattServiceUUID, UUID characteristicUUID, Action type, boolean isProtected) {
        this.gattServiceUUID = gattServiceUUID;
        this.characteristicUUID = characteristicUUID;
        this.type = type;
        this.isProtected = isProtected;
    }

    /**
     * constructor for command with value
     *
     * @param gattServiceUUID   GATT service UUID
     * @param characteristicUUID command UUID
     * @param commandValue    value of command
     * @param type            {@link Action} of this command
     * @param isProtected     state of command protection
     */
    public AGattCommand(UUID gattServiceUUID, UUID characteristicUUID, byte[] commandValue,
                        Action type, boolean isProtected) {
        this(gattServiceUUID, characteristicUUID, type, isProtected);
        this.commandValue = commandValue;
    }

    /**
     * set the data that means the command that needs to be written
     * @param data data
     */
    public void setCommandValue(byte[] data) {
        this.commandValue = data;
    }

    /**
     * sets the command value of for INTs with size of 1 Byte
     * @param data int data elements that needs to be written during gatt command
     */
    public void setCommandValueUINT8(int... data) {
        final int fieldFormat = BluetoothGattCharacteristic.FORMAT_UINT8;

        BluetoothGattCharacteristic bch = new BluetoothGattCharacteristic(null, -1, -1);
        ByteBuffer buffer = ByteBuffer.allocate(data.length);

        for (int longVal : data) {
            bch.setValue(longVal, fieldFormat, 0);

            byte[] value = bch.getValue();

            buffer.put(value);
        }

        commandValue = buffer.array();
    }

    /**
     * @return UUID of GATT service
     */
    public UUID getGattServiceUUID() {
        return gattServiceUUID;
    }

    /**
     * @return command UUID
     */
    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    /**
     * @return value of the command
     */
    public byte[] getCommandValue() {
        return commandValue;
    }

    /**
     * @return the command TYPE of this command \n
     * (see {@link Action})
     */
    public Action getType() {
        return type;
    }

    /**
     * @return the command protection state of this command
     */
    public boolean isProtected() {
        return isProtected;
    }

    /**
     *
     * encrypts the command data using the data that was received during PinChallenge;
     * the command value becomes the first 8 bytes of the encrypted challenge followed by the
     * next 8 bytes XOR the command data
     *
     * @param sharedSecret secret based on pinChallenge response
     * @param encryptedPinChallenge pin challenge
     */
    public void encryptData(byte[] sharedSecret, byte[] encryptedPinChallenge) {
        if (commandValue == null || commandValue.length == 0) {
            // no encryption needed
            return;
        }
        try {
            /// turn secret key into SecretKeySpec
            byte[] sharedSecretBytes = Hex.decodeHex(new String(sharedSecret).toCharArray());
            SecretKeySpec skeySpec = new SecretKeySpec(sharedSecretBytes, "AES");

            /// encrypt challenge with sharedSecret
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            BitSet tmpCT = BitSet.valueOf(cipher.doFinal(encryptedPinChallenge));
            BitSet tmpDT = BitSet.valueOf(commandValue);

            BitSet tmpCT2 = tmpCT.get(64, 128);
            tmpCT2.xor(tmpDT);

            byte[] tmpCommandValue1 = tmpCT.get(0, 64).toByteArray();
            byte[] tmpCommandValue2 = tmpCT2.get(0, 64).toByteArray();

            tmpCommandValue1 = Arrays.copyOf(tmpCommandValue1, 8);
            tmpCommandValue2 = Arrays.copyOf(tmpCommandValue2, 8);
            commandValue = ByteBuffer.allocate(16).put(tmpCommandValue1).put(tmpCommandValue2).array();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * decrypt the one part of command data using encrypted sharedSecret
     *
     * @param encryptedSharedSecret encrypted shared secret to use for decryption
     */
    public void decryptData(byte[] encryptedSharedSecret) {
        if (commandValue == null || commandValue.length == 0) {
            // no encryption needed
            return;
        }
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(encryptedSharedSecret, "AES");
            /// decrypt command value with the given key
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            commandValue = cipher.doFinal(commandValue);
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * method verifies if the gatt action was successful and properly received, parses the result
     * or returns null
     *
     * @param gatt           used gatt object
     * @param characteristic gatt characteristic execution result
     * @return the result object if validation was successful or null if validation was not successful
     */
    public RESULT validateAndReadResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            Timber.e("BluetoothGatt is null");
            return null;
        }

        // validate characteristic
        if (characteristic == null || !characteristicUUID.equals(characteristic.getUuid())) {
            String currentCharacteristic = characteristic != null ? characteristic.getUuid() + "" : "null";
            Timber.e("BluetoothGattCharacteristic invalid: %s, compared characteristic = %s",
                    currentCharacteristic, characteristicUUID);
            return null;
        }

        return readResult(gatt, characteristic);
    }

    /**
     * the result reading method that returns the command type specific result from received characteristic
     *
     * @param gatt           the BLE gatt client
     * @param characteristic the characteristic to read the value from
     * @return the extracted value from gatt result
     */
    protected abstract RESULT readResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Represents the action type as read or write
     */
    public enum Action {
        /**
         * The command represents a read operation
         */
        READ,
        /**
         * The command represents a write operation
         */
        WRITE
    }
}
