package com.torvalin.cvs_communication.socket.singleton.firebase;

/** Does nothing on each callback; override the ones you need. */
public abstract class AFirebaseRequestListener implements FirebaseRequestListener {
    @Override
    public void onFirebaseTokenSet(String response) {
    }

    @Override
    public void onFirebaseTokenRemove(String response) {
    }

    @Override
    public void onResponseError(int requestId, String error) {
    }
}
