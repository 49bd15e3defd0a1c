package com.torvalin.cvs_communication.bluetooth;

import android.content.Context;
import android.os.PowerManager;

/**
 * This class encapsulates methods for working with {@link PowerManager.WakeLock} related functionality.
 */
public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    /**
     * Acquires a new partial wake lock, releasing any lock that is still held.
     *
     * @param context the context to use
     */
    @SuppressWarnings("deprecation")
    public static void acquire(final Context context) {
        // Releasing first means this class holds at most one lock, so repeated acquire calls never
        // stack locks.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen is off. It has no timeout, so it
        // stays held until release.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mobileJob:WakeLock");
        wakeLock.acquire();
    }

    /**
     * If {@link PowerManager.WakeLock} has been acquired, release it.
     */
    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Cleared even when not held, so the next acquire always builds a fresh lock.
        wakeLock = null;
    }

}
