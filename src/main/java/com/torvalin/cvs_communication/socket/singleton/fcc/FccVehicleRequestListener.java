package com.torvalin.cvs_communication.socket.singleton.fcc;

import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Listener type of FccVehiclesSingleton.
 */
public interface FccVehicleRequestListener extends BaseSocketCommunicationAPI.RequestListener {
}
