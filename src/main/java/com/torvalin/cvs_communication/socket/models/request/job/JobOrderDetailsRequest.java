/*
 * Reads one job order: Params carries only orderId, and the request uses the order-details-get
 * alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Details of one job order.
 */
public class JobOrderDetailsRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobOrderDetailsRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_DETAILS_GET);
        this.parameters = parameters;
    }

    public static class Params {
        /**
         * The same order id that other job order requests, such as items and comments, also take.
         */
        @Expose
        public String orderId;

        public Params(String orderId) {
            this.orderId = orderId;
        }
    }
}
