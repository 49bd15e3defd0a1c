/*
 * Logs connection events and routes each incoming socket reply by offering its method id to a
 * fixed chain of handlers: tms, Firebase token, chat messages, chat contacts, then chat history.
 * The chain stops at the first handler whose handleResult returns true. Nothing is done on send or
 * reconnect beyond logging.
 */
package com.torvalin.cvs_communication.socket.singleton;

import com.torvalin.cvs_communication.socket.singleton.chat.ChatContactsSingleton;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatHistorySingleton;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatMessagesSingleton;
import com.torvalin.cvs_communication.socket.singleton.firebase.FirebaseTokenSingleton;
import com.torvalin.cvs_communication.socket.singleton.tms.TmsSingleton;

import timber.log.Timber;

@java.lang.SuppressWarnings("squid:S1192") // squid:S1192 -> String literals should not be duplicated
public class SocketListenerChat implements SocketSingleton.SocketListener {

    @Override
    public void onConnectionSuccess() {
        Timber.d("onConnectionSuccess");
    }

    @Override
    public void onConnectionError(int rawError) {
        Timber.e("onConnectionError; %d", rawError);
    }

    @Override
    public void onDisconnect() {
        Timber.d("onDisconnect");
    }

    @Override
    public void onReconnect() {
        Timber.d("onReconnect");
    }

    @Override
    public void onDataSend(String message) {
        Timber.d("onDataSend");
    }

    @Override
    public void onDataReceived(int methodID, String message) {
        // Order matters: if two handlers both claim the same id, only the earlier one in this
        // chain ever sees the message.
        if(TmsSingleton.getInstance().handleResult(methodID, message)) {
            Timber.d("request id %s was handled", methodID);
        } else if(FirebaseTokenSingleton.getInstance().handleResult(methodID, message)) {
            Timber.d("request id %s was handled", methodID);
        } else if(ChatMessagesSingleton.getInstance().handleResult(methodID, message)) {
            Timber.d("request id %s was handled", methodID);
        } else if(ChatContactsSingleton.getInstance().handleResult(methodID, message)) {
            Timber.d("request id %s was handled", methodID);
        } else if(ChatHistorySingleton.getInstance().handleResult(methodID, message)) {
            Timber.d("request id %s was handled", methodID);
        } else if (methodID != 0){
            Timber.e("unhandled messageID [%s]", methodID);
        }
    }
}
