/*
 * Callbacks for work log requests: the list fetch and the single-entry fetch deliver their typed
 * replies, and saving an entry delivers a PostResponse.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobWorkLogDetailsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobWorkLogListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Callbacks of JobWorkLogSingleton, one per request.
 */
public interface JobWorkLogRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onWorkLogListReceived(JobWorkLogListResponse response);
    /**
     * The details reply carries one WorkLog, the same entry type the list reply holds.
     */
    void onWorkLogDetailsReceived(JobWorkLogDetailsResponse response);
    void onWorkLogSet(PostResponse response);
}
