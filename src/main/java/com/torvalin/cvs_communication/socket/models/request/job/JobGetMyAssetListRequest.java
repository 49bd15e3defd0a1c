/*
 * Sends no parameters, only the session token and the my-assets alias, unlike the asset list
 * request, which asks for assets to take.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Assets the logged-in user holds.
 */
public class JobGetMyAssetListRequest extends CvsSocketRequest {
    public JobGetMyAssetListRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ASSET_GET_MY_ASSETS);
    }
}
