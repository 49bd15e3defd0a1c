package com.torvalin.cvs_communication.socket.singleton.job;

import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Socket API for live job order data. SocketListenerJob offers it every reply; it claims only ids of
 * its own pending requests (handleResult).
 */
public class JobOrderLiveDataSingleton extends BaseSocketCommunicationAPI<BaseSocketCommunicationAPI.RequestListener> {

    private static JobOrderLiveDataSingleton mInstance;

    private JobOrderLiveDataSingleton() {
    }

    public static synchronized JobOrderLiveDataSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new JobOrderLiveDataSingleton();
        }
        return mInstance;
    }
}
