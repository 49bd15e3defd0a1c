/*
 * Registers a push token together with device details. Params holds the token, the manufacturer
 * and the model, and the request carries them under the add-token alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.firebase;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;


/** Registers this device's push token for the logged-in user. */
public class FirebaseTokenSetRequest extends CvsSocketRequest {

    @Expose
    public Params parameters;

    public FirebaseTokenSetRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.CHAT_ADD_FB_TOKEN);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String firebaseToken;
        /**
         * Device descriptors sent beside the token; they are plain strings, stored without checks.
         */
        @Expose
        public String manufacturer;
        @Expose
        public String model;

        public Params(String firebaseToken, String manufacturer, String model) {
            this.firebaseToken = firebaseToken;
            this.manufacturer = manufacturer;
            this.model = model;
        }
    }
}
