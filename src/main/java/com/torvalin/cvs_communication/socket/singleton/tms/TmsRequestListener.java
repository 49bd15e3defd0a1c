/*
 * Callback contract for the file info request: onFileInfoFetched receives the reply model, and
 * failures go to the inherited onResponseError.
 */
package com.torvalin.cvs_communication.socket.singleton.tms;

import com.torvalin.cvs_communication.socket.models.response.tms.TmsGetFileInfoResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

public interface TmsRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onFileInfoFetched(TmsGetFileInfoResponse response);
}
