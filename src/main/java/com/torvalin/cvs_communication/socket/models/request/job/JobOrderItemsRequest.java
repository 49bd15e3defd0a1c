/*
 * Reads the items of one order: Params carries only orderId, and the request uses the items-get
 * alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Items (articles and quantities) of one job order.
 */
public class JobOrderItemsRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobOrderItemsRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_ITEMS_GET);
        this.parameters = parameters;
    }

    public static class Params {
        /**
         * The same order id that the item remove request pairs with an item id.
         */
        @Expose
        public String orderId;

        public Params(String orderId) {
            this.orderId = orderId;
        }
    }
}
