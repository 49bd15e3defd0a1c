/*
 * Turns the pin challenge read from the device into six pin digits. readResult passes the
 * characteristic bytes and the stored secret to calculatePin, which AES-encrypts them through
 * encryptPinChallenge and folds the first four ciphertext bytes into decimal text. readResult
 * turns every failure into null.
 */
package com.torvalin.cvs_communication.bluetooth.commands;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.torvalin.cvs_btcomm.UtilsKt;
import com.torvalin.cvs_communication.bluetooth.commands.procedures.AGattProcedure;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import timber.log.Timber;

public class ReadPinChallengeCmd extends AGattCommand<byte[]> {

    /**
     * Hex text of the AES key, held as character bytes; the no-argument constructor leaves it
     * null, which makes calculatePin return null.
     */
    private byte[] secret;

    public ReadPinChallengeCmd() {
        super(AGattProcedure.CVS_GENERIC_SERVICE_UUID, UUID.fromString("058f0002-97ad-0e97-0000-000024dcca9e"), Action.READ, false);
    }

    public ReadPinChallengeCmd(byte[] secret) {
        this();
        this.secret = secret;
    }

    @Override
    public byte[] readResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            byte[] pinChallenge = characteristic.getValue();
            return calculatePin(pinChallenge, secret);
        } catch (Exception e) {
            Timber.e(e, "exception reading pin challenge");
            return null;
        }
    }

    /**
     * The secret must decode to 16, 24 or 32 bytes for AES. Bad hex throws DecoderException to the
     * caller, while a bad key size or a challenge that is not a multiple of 16 bytes fails inside
     * encryptPinChallenge and yields null.
     */
    public byte[] calculatePin(byte[] pinChallenge, byte[] secret) throws DecoderException {
        if (secret == null) {
            Timber.w("secret key is missing");
            return null;
        }
        Timber.w("secret key present");

        String pinChallengeHex = UtilsKt.toHex(pinChallenge);
        Timber.d("pinChallengeHex = %s", pinChallengeHex);

        char[] pinChallengeCharArr = pinChallengeHex.toCharArray();
        byte[] pinChallengeBytes = Hex.decodeHex(pinChallengeCharArr);

        byte[] secretKeyBytes = Hex.decodeHex(new String(secret).toCharArray());
        SecretKeySpec skeySpec = new SecretKeySpec(secretKeyBytes, "AES");

        byte[] encryptedPinChallenge = encryptPinChallenge(pinChallengeBytes, skeySpec);

        if (encryptedPinChallenge == null) {
            return null;
        }

        // Little-endian order, so leading bytes 01 02 00 00 read as 513.
        ByteBuffer wrapped = ByteBuffer.wrap(Arrays.copyOfRange(encryptedPinChallenge, 0, 4));
        wrapped.order(ByteOrder.LITTLE_ENDIAN);

        // unsigned 32-bit value, last six decimal digits form the pin
        long numVal = wrapped.getInt() & 0xFFFFFFFFL;
        // Adding 1000000 and then dropping the first digit pads the remainder to six digits: 513
        // gives 000513, and 4294967295 gives 967295.
        String calculatedPinText = Long.toString(1000000 + numVal % 1000000).substring(1);

        Timber.d("calculated pin = %s", calculatedPinText);

        return calculatedPinText.getBytes();
    }

    private byte[] encryptPinChallenge(byte[] pinChallengeBytes, SecretKeySpec skeySpec) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(pinChallengeBytes);
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }
}
