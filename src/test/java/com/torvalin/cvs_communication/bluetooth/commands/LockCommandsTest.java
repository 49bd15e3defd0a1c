/*
 * Checks the lock unit's GATT commands against byte values as the unit sends them. It covers the
 * PIN derived by AES from a challenge and the shared secret, the parsed status record with its
 * per-channel and combined lock states, and the encryption of a protected write command. Each read
 * builds a characteristic under the command's own UUID, so validation accepts it unless a test
 * changes that on purpose.
 */
package com.torvalin.cvs_communication.bluetooth.commands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.torvalin.cvs_communication.bluetooth.commands.procedures.LockUnlockProcedure.LockStatus;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The lock unit's GATT values as the unit sends them; expected values worked out with openssl/AES separately. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library alone, without the chat app
public class LockCommandsTest {
    // the shared secret as the app keeps it: ASCII hex of the AES key 00 01 .. 0f
    private static final byte[] SECRET = "009e604a6e419cd6a010ed980eea3d8a".getBytes();

    /**
     * A non-null BluetoothGatt from the shadow; the last read test shows that a null one makes
     * validation return null.
     */
    private final BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));

    private static BluetoothGattCharacteristic characteristic(AGattCommand<?> cmd, String hexValue) throws Exception {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(cmd.getCharacteristicUUID(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // decodeHex turns the hex text into the raw bytes the unit would have put into the
        // characteristic.
        c.setValue(Hex.decodeHex(hexValue.toCharArray()));
        return c;
    }

    @Test
    public void pinFromChallengeAndLockStatusFromStatus() throws Exception {
        ReadPinChallengeCmd pinCmd = new ReadPinChallengeCmd(SECRET);
        byte[] pin = pinCmd.validateAndReadResult(gatt, characteristic(pinCmd, "10fc1302d7339bf5d96dc9618a7b867d"));
        // The PIN comes back as six ASCII digits.
        assertEquals("885191", new String(pin));

        ReadStatusCmd statusCmd = new ReadStatusCmd();
        // AIN1 1200 mV, AIN2 0, VIN 12000 mV, VCC 3300, RLY 1, outputs 1/1, -5 degrees, 3 power-ups, previous 0/0
        ReadStatusCmd status = statusCmd.validateAndReadResult(gatt,
                characteristic(statusCmd, "b0040000e02ee40c0100" + "0101fb030000"));
        // Fields are little-endian: b0 04 reads as 0x04B0 = 1200, and the temperature byte fb is
        // signed, giving -5.
        assertEquals(1200, status.getAIN_1_mV());
        assertEquals(12000, status.getVIN_mV());
        assertEquals(3300, status.getVCC());
        assertEquals(1, status.getRLY());
        assertEquals(-5, status.getTemperature());
        // Both outputs read 1, giving UNLOCKED; both previous values read 0, giving LOCKED.
        assertEquals(LockStatus.UNLOCKED, status.getLockStatus());
        assertEquals(LockStatus.LOCKED, status.getPreviousLockStatus());
    }

    @Test
    public void pinBelowSixDigitsIsZeroPadded() throws Exception {
        // this challenge encrypts to a first word of 42
        ReadPinChallengeCmd pinCmd = new ReadPinChallengeCmd(SECRET);
        byte[] pin = pinCmd.validateAndReadResult(gatt, characteristic(pinCmd, "2e06db5f696df6340718338a46dcafef"));
        // A first word of 42 has only two digits, so four leading zeros fill the PIN to six.
        assertEquals("000042", new String(pin));
    }

    @Test
    public void readWithoutSecretOrFromAnotherCharacteristicGivesNull() throws Exception {
        // Without a secret no PIN can be computed, so the read yields null.
        ReadPinChallengeCmd noSecret = new ReadPinChallengeCmd();
        assertNull(noSecret.validateAndReadResult(gatt, characteristic(noSecret, "10fc1302d7339bf5d96dc9618a7b867d")));
        ReadStatusCmd statusCmd = new ReadStatusCmd();
        // A characteristic under ReadResponseCmd's UUID is rejected by ReadStatusCmd and gives
        // null.
        assertNull(statusCmd.validateAndReadResult(gatt, characteristic(new ReadResponseCmd(), "00")));
        assertNull(statusCmd.validateAndReadResult(null, characteristic(statusCmd, "00")));
    }

    @Test
    public void lockStatusNeedsBothChannelsToAgree() throws Exception {
        ReadStatusCmd statusCmd = new ReadStatusCmd();
        // outputs: 0 (locked) and 2 (unlocked by timeout); previous: both 10 (permanent unlock)
        ReadStatusCmd status = statusCmd.validateAndReadResult(gatt,
                characteristic(statusCmd, "00000000000000000000" + "000214000a0a"));
        // Each channel is judged on its own: 0 means locked, and 2, unlocked by timeout, counts as
        // UNLOCKED.
        assertEquals(LockStatus.LOCKED, status.getLockStatus(0));
        assertEquals(LockStatus.UNLOCKED, status.getLockStatus(1));
        // The combined status is UNKNOWN when the two channels disagree, as they do here.
        assertEquals(LockStatus.UNKNOWN, status.getLockStatus());
        assertEquals(LockStatus.PERMANENT_UNLOCK, status.getPreviousLockStatus());
    }

    @Test
    public void protectedCommandIsEncryptedWithTheChallenge() throws Exception {
        WriteCommandCmd unlock = new WriteCommandCmd();
        unlock.setCommandValueUINT8(WriteCommandCmd.CMD_SET_1);
        // Uses the same secret and challenge as the PIN test, so the first eight bytes of the
        // result are those of AES(challenge).
        unlock.encryptData(SECRET, Hex.decodeHex("10fc1302d7339bf5d96dc9618a7b867d".toCharArray()));
        // AES(challenge)[0..8) followed by AES(challenge)[8..16) XOR the command byte 09
        assertArrayEquals(Hex.decodeHex("07feef74e1d5036e990eee118e949293".toCharArray()), unlock.getCommandValue());
    }
}
