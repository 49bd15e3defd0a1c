/*
 * Lists the material log entries of one order: Params carries the orderId, and the request uses
 * the material-log-list alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Material log entries of one job order.
 */
public class JobMaterialListRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobMaterialListRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_MATERIAL_LOG_LIST_GET);
        this.parameters = parameters;
    }

    public static class Params {
        /**
         * The same kind of order id that the material log set request takes.
         */
        @Expose
        public String orderId;

        public Params(String orderId) {
            this.orderId = orderId;
        }
    }
}
