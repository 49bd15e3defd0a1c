/*
 * Undoes the token set request: Params carries only the push token, with no device details, and
 * the request goes out under the remove-token alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.firebase;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;


/** Removes a push token of the logged-in user. */
public class FirebaseTokenRemoveRequest extends CvsSocketRequest {

    @Expose
    public Params parameters;

    public FirebaseTokenRemoveRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.CHAT_REMOVE_FB_TOKEN);
        this.parameters = parameters;
    }

    public static class Params {
        /**
         * Should be the same token string that was registered, since it is the only field telling
         * which token to remove.
         */
        @Expose
        public String firebaseToken;

        public Params(String firebaseToken) {
            this.firebaseToken = firebaseToken;
        }
    }
}
