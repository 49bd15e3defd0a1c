/*
 * Adds one comment: Params pairs the order id with the comment text, and the request uses the
 * comments-set alias with the session token.
 */
package com.torvalin.cvs_communication.socket.models.request.job;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Adds a comment to a job order.
 */
public class JobOrderCommentSetRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public JobOrderCommentSetRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.JOB_ORDER_COMMENTS_SET);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String orderId;
        /**
         * Free text stored as given; the comments request reads the comments back.
         */
        @Expose
        public String comment;

        public Params(String orderId, String comment) {
            this.orderId = orderId;
            this.comment = comment;
        }
    }
}
