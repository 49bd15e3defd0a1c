/*
 * Request model that writes a work log entry: the constructor passes the token and the
 * JOB_WORK_LOG_SET alias to CvsSocketRequest, and Params carries the order, the log id, the start
 * and end times and the text as plain strings.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Adds a work log entry to a job order, or changes the entry with the given log id.
 */
public class JobWorkLogSetRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobWorkLogSetRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_WORK_LOG_SET);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        @Expose
        public String logId;
        @Expose
        public String dtStart;
        @Expose
        public String dtEnd;
        @Expose
        public String description;

        /**
         * Arguments are stored in the order given, with no checks; the times stay strings, so
         * their format is whatever the caller passes.
         */
        public Params(String orderId, String logId, String dtStart, String dtEnd, String description) {
            this.orderId = orderId;
            this.logId = logId;
            this.dtStart = dtStart;
            this.dtEnd = dtEnd;
            this.description = description;
        }
    }
}
