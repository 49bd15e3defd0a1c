package com.torvalin.cvs_communication.socket.models.request.map;

import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * Reports the user may run. The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_REPORTS_LIST.
 */
public class MapGetReportsListRequest extends MapSocketRequest {
    public MapGetReportsListRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_REPORTS_LIST, CvsSocketConst.MethodID.REQUEST_MAP_GET_REPORTS_LIST);
    }
}
