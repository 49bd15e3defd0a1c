package com.torvalin.cvs_communication.socket.singleton.tms;

import com.torvalin.cvs_communication.socket.models.response.tms.TmsGetFileInfoResponse;

/** Does nothing on each callback; override the ones you need. */
public abstract class ATmsRequestListener implements TmsRequestListener {
    @Override
    public void onFileInfoFetched(TmsGetFileInfoResponse response) {
    }

    @Override
    public void onResponseError(int requestId, String error) {
    }
}
