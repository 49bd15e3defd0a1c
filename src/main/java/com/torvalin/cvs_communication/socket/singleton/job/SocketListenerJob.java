/*
 * Logs socket connection events and hands each received message to the first singleton that claims
 * it. onDataReceived asks ten singletons in a fixed order whether their handleResult accepts the
 * message ID and message. The first that returns true ends the search, and a message that none
 * accepts is logged as an error. The other callbacks only log.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.cvs_communication.socket.singleton.fcc.FccDashboardSingleton;
import com.torvalin.cvs_communication.socket.singleton.fcc.FccOrdersSingleton;
import com.torvalin.cvs_communication.socket.singleton.fcc.FccTimeMgntSingleton;
import com.torvalin.cvs_communication.socket.singleton.fcc.FccVehiclesSingleton;
import com.torvalin.cvs_communication.socket.singleton.mobile_permissions.MobilePermissionsSingleton;

import timber.log.Timber;

public class SocketListenerJob implements SocketSingleton.SocketListener {
    @Override
    public void onConnectionSuccess() {
        Timber.d("onConnectionSuccess");
    }

    @Override
    public void onConnectionError(int error) {
        Timber.e("onConnectionError; %d", error);
    }

    @Override
    public void onDisconnect() {
        Timber.d("onDisconnect");
    }

    @Override
    public void onReconnect() {
        Timber.d("onReconnect");
    }

    /**
     * Only the fact of sending is logged; the data itself is not written out.
     */
    @Override
    public void onDataSend(String data) {
        Timber.d("onDataSend");
    }

    /**
     * The order matters when two singletons would accept the same message ID, since only the
     * earlier one sees it. Each getInstance call here may create its singleton on first use.
     */
    @Override
    public void onDataReceived(int messageID, String message) {
        Timber.d("onDataReceived; messageID[%s]", messageID);

        if (FccVehiclesSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        if (FccTimeMgntSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        if (FccDashboardSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        if (FccOrdersSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        if (JobAssetsSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        if (JobOrderLiveDataSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        if (JobOrdersSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        if (JobMaterialLogSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        if (JobWorkLogSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        if (MobilePermissionsSingleton.getInstance().handleResult(messageID, message)) {
            Timber.d("message[%s] handled", messageID);
            return;
        }

        // Reached only when all ten handlers return false; the whole message body goes into the
        // error log.
        Timber.e("unhandled messageID [%s], %s", messageID, message);
    }
}
