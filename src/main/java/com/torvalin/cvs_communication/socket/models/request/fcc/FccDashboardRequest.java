package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Dashboard of the logged-in driver: vehicle, order progress and a running obstacle.
 */
public class FccDashboardRequest extends CvsSocketRequest {
    public FccDashboardRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.DASHBOARD);
    }
}
