/*
 * Needs both the order id and the task id, since a task is selected within its order. The pair
 * goes into Params and the request uses the task-select alias.
 */
package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Makes a task the selected (current) task of its order.
 */
public class FccOrderTaskSelectRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public FccOrderTaskSelectRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.ORDER_TASK_SELECT);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        @Expose
        public String taskId;

        /**
         * Argument order matters: orderId first, then taskId. Both are strings, so swapping them
         * still compiles.
         */
        public Params(String orderId, String taskId) {
            this.orderId = orderId;
            this.taskId = taskId;
        }
    }
}
