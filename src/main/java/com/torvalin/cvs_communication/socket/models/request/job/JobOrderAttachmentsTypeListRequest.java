/*
 * Sends no parameters, only the session token and the attachment-type-list alias. The attachment
 * set request takes one of these types as its typeId.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Attachment types a job order attachment may have.
 */
public class JobOrderAttachmentsTypeListRequest extends CvsSocketRequest {
    public JobOrderAttachmentsTypeListRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_ATTACHMENTS_TYPE_LIST);
    }
}
