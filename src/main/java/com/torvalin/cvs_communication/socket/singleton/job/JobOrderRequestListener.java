/*
 * Callbacks for job order requests, one method per request kind. Fetches deliver typed reply
 * models from the job response package. Status changes and writes of comments, attachments and
 * items deliver a PostResponse.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderAttachmentsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderAttachmentsTypeListResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderCommentsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderDetailsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderItemsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderListResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderStatusListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Callbacks of JobOrdersSingleton, one per request.
 */
public interface JobOrderRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onOrdersFetched(JobOrderListResponse response);
    void onOrderDetailDataFetched(JobOrderDetailsResponse response);
    void onOrderAttachmentFetched(JobOrderAttachmentsResponse response);
    void onOrderCommentsFetched(JobOrderCommentsResponse response);
    void onOrderStatusChanged(PostResponse response);
    void onCommentSet(PostResponse response);
    void onAttachmentSet(PostResponse response);
    /**
     * Delivers JobOrderStatusListResponse, whose item lists pairs of status id and description.
     */
    void onOrderStatusAllowedListFetched(JobOrderStatusListResponse response);
    /**
     * Delivers JobOrderAttachmentsTypeListResponse, whose item lists pairs of attachment type id
     * and description.
     */
    void onOrderAttachmentsTypeListFetched(JobOrderAttachmentsTypeListResponse response);
    /**
     * Delivers JobOrderItemsResponse, in which quantities arrive as strings.
     */
    void onOrderItemsFetched(JobOrderItemsResponse response);
    /**
     * onItemsSet and onItemsRemove both receive a PostResponse, so one shared handler cannot tell
     * them apart by the argument.
     */
    void onItemsSet(PostResponse response);
    void onItemsRemove(PostResponse response);
}
