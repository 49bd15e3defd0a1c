/*
 * Attaching takes two steps: the file is uploaded first and its id is reused here, and the type id
 * should come from the attachment type list request. Params also carries the order id and a file
 * name.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Attaches an uploaded file (its file id) of a given attachment type to a job order.
 */
public class JobOrderAttachmentSetRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobOrderAttachmentSetRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_ATTACHMENT_SET);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        @Expose
        public String fileId;
        /**
         * Sent beside fileId and not checked against the uploaded file.
         */
        @Expose
        public String fileName;
        @Expose
        public String typeId;

        public Params(String orderId, String fileId, String fileName, String typeId) {
            this.orderId = orderId;
            this.fileId = fileId;
            this.fileName = fileName;
            this.typeId = typeId;
        }
    }
}
