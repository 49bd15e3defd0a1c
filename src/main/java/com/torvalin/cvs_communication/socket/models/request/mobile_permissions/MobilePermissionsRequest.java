/*
 * Request model with no parameters: it only passes the token and the MOBILE_PERMISSIONS alias to
 * CvsSocketRequest.
 */
package com.torvalin.cvs_communication.socket.models.request.mobile_permissions;

import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/** Fetches the logged-in user's mobile permissions. */
public class MobilePermissionsRequest extends CvsSocketRequest {

    /**
     * The token is the only input; no method id is set here.
     */
    public MobilePermissionsRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.MOBILE_PERMISSIONS);
    }
}
