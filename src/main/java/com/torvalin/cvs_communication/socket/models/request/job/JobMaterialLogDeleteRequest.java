/*
 * Deletes by log id alone: Params holds only logId, not the order id, and the request uses the
 * material-log-delete alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Deletes a material log entry.
 */
public class JobMaterialLogDeleteRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobMaterialLogDeleteRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_MATERIAL_LOG_DELETE);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String logId;

        /**
         * Only the log id is sent, so it alone must identify the entry.
         */
        public Params(String logId) {
            this.logId = logId;
        }
    }
}
