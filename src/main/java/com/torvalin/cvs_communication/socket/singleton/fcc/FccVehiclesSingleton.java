package com.torvalin.cvs_communication.socket.singleton.fcc;

import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Socket API for FCC vehicles. SocketListenerJob offers it every reply; it claims only ids of
 * its own pending requests (handleResult).
 */
public class FccVehiclesSingleton extends BaseSocketCommunicationAPI<FccVehicleRequestListener> {

    private static FccVehiclesSingleton mInstance;

    private FccVehiclesSingleton() {
    }

    public static synchronized FccVehiclesSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new FccVehiclesSingleton();
        }
        return mInstance;
    }
}
