/*
 * Request model for one work log entry: the token and the JOB_WORK_LOG_DETAILS alias go to
 * CvsSocketRequest, and Params holds the log id, so the entry is named by its own id rather than
 * by its order.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * One work log entry.
 */
public class JobWorkLogDetailsRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobWorkLogDetailsRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_WORK_LOG_DETAILS);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String logId;

        public Params(String logId) {
            this.logId = logId;
        }
    }
}
