package com.torvalin.cvs_communication.bluetooth.commands.procedures;

/**
 * The lock and unlock procedure of the lock unit; ReadStatusCmd reports its outputs as a LockStatus.
 */
public class LockUnlockProcedure extends AGattProcedure {

    public enum LockStatus {
        LOCKED,
        UNLOCKED,
        PERMANENT_UNLOCK,
        UNKNOWN
    }
}
