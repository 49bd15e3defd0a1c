/*
 * Callbacks for FCC dashboard requests: a fetched dashboard arrives as its response model, and
 * ending an obstacle reports a PostResponse.
 */
package com.torvalin.cvs_communication.socket.singleton.fcc;

import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.response.fcc.FccDashboardResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Callbacks of FccDashboardSingleton.
 */
public interface FccDashboardRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onDashboardFetched(FccDashboardResponse response);
    /**
     * Uses the common PostResponse, as the FCC order save callbacks do.
     */
    void onEndObstacle(PostResponse response);
}
