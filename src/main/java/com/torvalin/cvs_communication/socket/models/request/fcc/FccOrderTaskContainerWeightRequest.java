/*
 * Addresses a container the same way as the container-action request, by order, task and container
 * id, but sends a weight instead of an action, under the container-weight alias.
 */
package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Records the weight of the container of a task.
 */
public class FccOrderTaskContainerWeightRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public FccOrderTaskContainerWeightRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.ORDER_TASK_CONTAINER_WEIGHT);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        @Expose
        public String taskId;
        @Expose
        public String containerId;
        /**
         * A string, so the caller formats the number: 12.5 is sent as "12.5". No unit field exists
         * in this request.
         */
        @Expose
        public String weight;

        public Params(String orderId, String taskId, String containerId, String weight) {
            this.orderId = orderId;
            this.taskId = taskId;
            this.containerId = containerId;
            this.weight = weight;
        }
    }
}
