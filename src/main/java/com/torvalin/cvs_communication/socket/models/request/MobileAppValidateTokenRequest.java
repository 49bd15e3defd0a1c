package com.torvalin.cvs_communication.socket.models.request;

import com.torvalin.cvs_communication.socket.CvsSocketConst;

/** Asks the server to validate the session token; the reply comes back with id 77. */
public class MobileAppValidateTokenRequest extends CvsSocketRequest {

    public static final int METHOD_ID = 77;

    public MobileAppValidateTokenRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.MOBILE_APP_VALIDATE_TOKEN);
        setMethodId(METHOD_ID);
    }
}
