/*
 * Once the base class has handled a successful socket connection, this may build a token request
 * and pass it to FirebaseTokenSingleton. It does so only when notifications are enabled in
 * preferences. The request carries the stored notification key and the device manufacturer and
 * model, and is keyed by StaticObject.mGUID.
 */
package com.torvalin.mobilechat.web_socket;

import android.os.Build;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenSetRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketListenerChat;
import com.torvalin.cvs_communication.socket.singleton.firebase.FirebaseTokenSingleton;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.utils.L;

public class SocketListenerChatCommon extends SocketListenerChat {


    private static final String TAG = "SocketListenerChatCommon";

    @Override
    public void onConnectionSuccess() {
        // The base class handling runs first, before any token request is built.
        super.onConnectionSuccess();
        //send token into websocket
        try {
            if (PrefUtils.getNotificationEnabled(MobileChatApplication.sCntx)) {
                FirebaseTokenSetRequest firebaseRequest = new FirebaseTokenSetRequest(StaticObject.mGUID, new FirebaseTokenSetRequest.Params(PrefUtils.getNotificationKey(MobileChatApplication.sCntx), Build.MANUFACTURER, Build.MODEL));
                FirebaseTokenSingleton.getInstance().setFirebaseToken(firebaseRequest, null, null);
            }
        } catch (Exception ex) {
            // Any exception from the preference reads or the token request is caught here and not
            // rethrown, so the connection callback still completes.
            L.e(TAG, ex);
        }

    }


}
