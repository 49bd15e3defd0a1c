/*
 * Saves answers for one asset. Params pairs the assetId with a map from check item id to answer,
 * both as strings, under the checklist-set alias.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;
import java.util.Map;

/**
 * Saves checklist answers of one asset, keyed by check item id.
 */
public class JobAssetChecklistSetRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobAssetChecklistSetRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ASSET_CHECKLIST_SET);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String assetId;
        @Expose
        public Map<String, String> values;

        /**
         * The map is kept by reference, so an entry such as "3" to "yes" is held as given; an
         * empty map holds no answers.
         */
        public Params(String assetId, Map<String, String> values) {
            this.assetId = assetId;
            this.values = values;
        }
    }
}
