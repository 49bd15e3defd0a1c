/*
 * Changes an order's status by id: Params pairs orderId with the target statusId, and the request
 * uses the change-status alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Moves a job order to another status (one of its allowed statuses).
 */
public class JobOrderChangeStatusRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobOrderChangeStatusRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_CHANGE_STATUS);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        /**
         * An id, not a status name. It should be one of the order's allowed statuses, which this
         * class does not check.
         */
        @Expose
        public String statusId;

        public Params(String orderId, String statusId) {
            this.orderId = orderId;
            this.statusId = statusId;
        }
    }
}
