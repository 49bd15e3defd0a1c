/*
 * Sends no parameters, only the session token and the asset-list alias, so the server decides
 * which assets count as available.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Every asset that can be taken.
 */
public class JobAssetListRequest extends CvsSocketRequest {
    public JobAssetListRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ASSET_LIST);
    }
}
