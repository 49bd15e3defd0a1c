/*
 * Reads the checklist of one asset: Params carries only assetId, and the request uses the
 * checklist-get alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Checklist of one asset with its current answers.
 */
public class JobAssetChecklistGetRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobAssetChecklistGetRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ASSET_CHECKLIST_GET);
        this.parameters = parameters;
    }

    public static class Params {
        /**
         * The checklist set request uses the same asset id to save answers back.
         */
        @Expose
        public String assetId;

        public Params(String assetId) {
            this.assetId = assetId;
        }
    }
}
