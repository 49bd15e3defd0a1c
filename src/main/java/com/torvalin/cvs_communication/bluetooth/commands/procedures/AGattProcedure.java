package com.torvalin.cvs_communication.bluetooth.commands.procedures;

import java.util.UUID;

/**
 * Base of the GATT procedures: the service of the lock unit that every GATT command of
 * bluetooth.commands addresses.
 */
public abstract class AGattProcedure {

    /** GATT service of the lock unit; its characteristics are 058f0002 to 058f0006 of the same base. */
    public static final UUID CVS_GENERIC_SERVICE_UUID = UUID.fromString("058f0001-97ad-0e97-0000-000024dcca9e");
}
