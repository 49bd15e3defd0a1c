/*
 * Links a signature to a task by file id, so the file must already be uploaded and its id known
 * before this request is built. Params adds the signer's name beside the order and task ids, under
 * the digital-signature alias.
 */
package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Stores the customer's signature (an uploaded file) on a task.
 */
public class FccOrderTaskDigitalSignatureRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public FccOrderTaskDigitalSignatureRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.ORDER_TASK_DIGITAL_SIGNATURE);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        @Expose
        public String taskId;
        /**
         * Kept apart from fileId, which only points to the stored file.
         */
        @Expose
        public String signedBy;
        @Expose
        public String fileId;

        public Params(String orderId, String taskId, String signedBy, String fileId) {
            this.orderId = orderId;
            this.taskId = taskId;
            this.signedBy = signedBy;
            this.fileId = fileId;
        }
    }
}
