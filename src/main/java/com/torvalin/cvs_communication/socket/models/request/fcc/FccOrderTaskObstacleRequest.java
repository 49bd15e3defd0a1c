/*
 * Reports an obstacle on one task: order and task ids locate the task, reasonId picks a reason and
 * comment adds free text. All four are stored as strings in Params under the task-obstacle alias.
 */
package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Reports an obstacle (a reason for delay) on a task.
 */
public class FccOrderTaskObstacleRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public FccOrderTaskObstacleRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.ORDER_TASK_OBSTACLE);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        @Expose
        public String taskId;
        /**
         * An id of a reason rather than its text; the comment field carries any extra explanation.
         */
        @Expose
        public String reasonId;
        @Expose
        public String comment;

        public Params(String orderId, String taskId, String reasonId, String comment) {
            this.orderId = orderId;
            this.taskId = taskId;
            this.reasonId = reasonId;
            this.comment = comment;
        }
    }
}
