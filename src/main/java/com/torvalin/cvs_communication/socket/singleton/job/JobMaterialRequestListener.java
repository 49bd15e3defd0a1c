/*
 * Callbacks for job material log requests: the list fetch delivers a JobMaterialLogListResponse,
 * while deleting and setting a log entry both deliver a PostResponse, told apart only by which
 * method runs.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobMaterialLogListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Callbacks of JobMaterialLogSingleton, one per request.
 */
public interface JobMaterialRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onMaterialListReceived(JobMaterialLogListResponse response);
    void onMaterialLogDeleted(PostResponse response);
    void onMaterialLogSet(PostResponse response);
}
