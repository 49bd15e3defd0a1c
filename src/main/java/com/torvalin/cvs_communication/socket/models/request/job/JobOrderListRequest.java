/*
 * Request model for the job-order list call: the constructor gives CvsSocketRequest the token and
 * the JOB_ORDER_LIST alias, and Params holds a filter type from the enum that the matching
 * response class defines.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderListResponse;

/**
 * Job orders of one due-date group (overdue, today, upcoming).
 */
public class JobOrderListRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobOrderListRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_LIST);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public JobOrderListResponse.FilterType filterType;

        /**
         * A null filter type is stored as given; nothing checks it here.
         */
        public Params(JobOrderListResponse.FilterType filterType) {
            this.filterType = filterType;
        }
    }
}
