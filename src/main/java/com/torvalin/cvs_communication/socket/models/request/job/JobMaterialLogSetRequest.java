/*
 * One request both adds and changes material log entries. Params carries the order id, the log id,
 * and the material, quantity and unit, all as strings, under the material-log-set alias.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Adds a material log entry to a job order, or changes the entry with the given log id.
 */
public class JobMaterialLogSetRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobMaterialLogSetRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_MATERIAL_LOG_SET);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        /**
         * To change an entry, pass the log id of that existing entry.
         */
        @Expose
        public String logId;
        @Expose
        public String material;
        /**
         * Quantity and unit are separate strings, so 2.5 kg is sent as "2.5" and "kg".
         */
        @Expose
        public String quantity;
        @Expose
        public String unit;

        public Params(String orderId, String logId, String material, String quantity, String unit) {
            this.orderId = orderId;
            this.logId = logId;
            this.material = material;
            this.quantity = quantity;
            this.unit = unit;
        }
    }
}
