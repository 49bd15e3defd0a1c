/*
 * Requests one order by id: Params holds only orderId, and the constructor hands the token and the
 * order-details alias to the base class before storing Params.
 */
package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * One order with its tasks.
 */
public class FccOrderDetailsRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public FccOrderDetailsRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.ORDER_DETAILS);
        this.parameters = parameters;
    }

    public static class Params {
        /**
         * A string id; no parsing or check is done here.
         */
        @Expose
        public String orderId;

        public Params(String orderId) {
            this.orderId = orderId;
        }
    }
}
