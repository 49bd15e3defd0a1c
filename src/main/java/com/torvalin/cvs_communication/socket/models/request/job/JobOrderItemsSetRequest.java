package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Sets the quantity of an item on a job order, adding the item if it is not there yet.
 */
public class JobOrderItemsSetRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobOrderItemsSetRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_ITEMS_SET);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        @Expose
        public String itemId;
        @Expose
        public String quantity;

        public Params(String orderId, String itemId, String quantity) {
            this.orderId = orderId;
            this.itemId = itemId;
            this.quantity = quantity;
        }
    }
}
