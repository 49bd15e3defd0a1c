/*
 * Removes an item from an order: Params pairs the order id with the item id, and the request uses
 * the items-remove alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Removes an item from a job order.
 */
public class JobOrderItemsRemoveRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobOrderItemsRemoveRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_ITEMS_REMOVE);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        /**
         * Identifies the item inside the order; both ids are sent, so an item id alone is not
         * enough.
         */
        @Expose
        public String itemId;

        public Params(String orderId, String itemId) {
            this.orderId = orderId;
            this.itemId = itemId;
        }
    }
}
