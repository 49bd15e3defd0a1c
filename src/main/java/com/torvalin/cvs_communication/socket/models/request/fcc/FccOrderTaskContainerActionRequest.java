/*
 * Adds a container id to the task addressing of the task-action request. orderId and taskId locate
 * the task, containerId the container, and action says what to do; all four strings go into Params
 * under the container-action alias.
 */
package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Runs an action on the container of a task, e.g. EMPTY, PLACE or REMOVE.
 */
public class FccOrderTaskContainerActionRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public FccOrderTaskContainerActionRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.ORDER_TASK_CONTAINER_ACTION);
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
         * Not checked against any list; a value such as "PLACE" goes out exactly as given.
         */
        @Expose
        public String action;

        public Params(String orderId, String taskId, String containerId, String action) {
            this.orderId = orderId;
            this.taskId = taskId;
            this.containerId = containerId;
            this.action = action;
        }
    }
}
