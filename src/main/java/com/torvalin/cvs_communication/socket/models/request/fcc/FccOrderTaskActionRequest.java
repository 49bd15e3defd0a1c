/*
 * Targets one task by order id plus task id and names the action to run. The three strings sit in
 * Params, which is stored in the exposed parameters field after the base class gets the token and
 * the task-action alias.
 */
package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Runs an action on a task, e.g. START or FINISH.
 */
public class FccOrderTaskActionRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public FccOrderTaskActionRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.ORDER_TASK_ACTION);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        @Expose
        public String taskId;
        /**
         * Passed as free text, for example "START"; no set of allowed actions is enforced here.
         */
        @Expose
        public String action;

        public Params(String orderId, String taskId, String action) {
            this.orderId = orderId;
            this.taskId = taskId;
            this.action = action;
        }
    }
}
