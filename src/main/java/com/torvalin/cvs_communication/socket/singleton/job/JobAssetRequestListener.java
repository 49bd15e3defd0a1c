/*
 * Callbacks for job asset requests: the asset list, own-asset list and checklist fetches each
 * deliver their own response model, while removing an asset, adding an asset and setting a
 * checklist each deliver a PostResponse.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobAssetChecklistGetResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobAssetListResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobGetMyAssetListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Callbacks of JobAssetsSingleton, one per request.
 */
public interface JobAssetRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onAssetsFetched(JobAssetListResponse response);
    void onMyAssetsFetched(JobGetMyAssetListResponse response);
    void onAssetRemove(PostResponse response);
    void onAssetAdded(PostResponse response);
    void onAssetChecklistFetched(JobAssetChecklistGetResponse response);
    /**
     * Paired with onAssetChecklistFetched: getting and setting a checklist report through separate
     * methods.
     */
    void onAssetChecklistSet(PostResponse response);
}
