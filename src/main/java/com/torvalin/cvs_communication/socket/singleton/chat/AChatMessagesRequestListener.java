/*
 * Empty implementation of ChatMessagesRequestListener for the send, ack, read and fetch callbacks,
 * each of which receives the reply as a String.
 */
package com.torvalin.cvs_communication.socket.singleton.chat;

/** Does nothing on each callback; override the ones you need. */
public abstract class AChatMessagesRequestListener implements ChatMessagesRequestListener {
    @Override
    public void onMessageSend(String response) {
    }

    @Override
    public void onMessageAck(String response) {
    }

    @Override
    public void onMessageRead(String response) {
    }

    @Override
    public void onMessagesFetched(String response) {
    }

    /**
     * Errors are lost unless a subclass overrides this.
     */
    @Override
    public void onResponseError(int requestId, String error) {
    }
}
