/*
 * Request model for the statuses an order may move to: the constructor passes the token and the
 * JOB_ORDER_STATUS_LIST_ALLOWED alias to CvsSocketRequest, and Params carries only the order id.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Statuses a job order may be moved to from its current one.
 */
public class JobOrderStatusAllowedListRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobOrderStatusAllowedListRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_STATUS_LIST_ALLOWED);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;

        /**
         * The order id is stored without checking, so null or empty values are not caught here.
         */
        public Params(String orderId) {
            this.orderId = orderId;
        }
    }
}
