package com.torvalin.cvs_communication.socket.singleton.fcc;

import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Socket API for FCC time management. SocketListenerJob offers it every reply; it claims only ids of
 * its own pending requests (handleResult).
 */
public class FccTimeMgntSingleton extends BaseSocketCommunicationAPI<BaseSocketCommunicationAPI.RequestListener> {

    private static FccTimeMgntSingleton mInstance;

    private FccTimeMgntSingleton() {
    }

    public static synchronized FccTimeMgntSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new FccTimeMgntSingleton();
        }
        return mInstance;
    }
}
