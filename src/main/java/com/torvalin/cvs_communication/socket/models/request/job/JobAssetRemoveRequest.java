/*
 * Mirror of the asset add request: Params wraps one assetId, and the request goes out under the
 * asset-remove alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Gives an asset back from the logged-in user's assets.
 */
public class JobAssetRemoveRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobAssetRemoveRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ASSET_REMOVE);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String assetId;

        /**
         * Stored as given; nothing here checks that the user holds the asset.
         */
        public Params(String assetId) {
            this.assetId = assetId;
        }
    }
}
