/*
 * Callbacks for FCC order requests: the list and detail fetches each deliver their own response
 * model, while each task save (selection, action, container action, container weight, obstacle,
 * digital signature) delivers a PostResponse.
 */
package com.torvalin.cvs_communication.socket.singleton.fcc;

import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.response.fcc.FccOrderDetailsResponse;
import com.torvalin.cvs_communication.socket.models.response.fcc.FccOrderListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/**
 * Callbacks of FccOrdersSingleton, one per request.
 */
public interface FccOrderRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onOrdersFetched(FccOrderListResponse response);
    void onOrderDetailDataFetched(FccOrderDetailsResponse response);
    /**
     * All six save callbacks from here on receive a PostResponse, so an implementation can tell
     * them apart only by which method is called.
     */
    void onOrderTaskSelectSave(PostResponse response);
    void onOrderTaskActionSave(PostResponse response);
    void onOrderTaskContainerActionSave(PostResponse response);
    void onOrderTaskContainerWeightSave(PostResponse response);
    void onOrderTaskObstacleSave(PostResponse response);
    void onOrderTaskDigitalSignatureSave(PostResponse response);
}
