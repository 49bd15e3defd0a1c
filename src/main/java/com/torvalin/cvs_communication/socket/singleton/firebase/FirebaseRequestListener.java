package com.torvalin.cvs_communication.socket.singleton.firebase;

import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/** Each callback gets the server's reply payload as it came. */
public interface FirebaseRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onFirebaseTokenSet(String response);

    void onFirebaseTokenRemove(String response);
}
