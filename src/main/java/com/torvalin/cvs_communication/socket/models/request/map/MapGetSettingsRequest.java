package com.torvalin.cvs_communication.socket.models.request.map;

import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * General map settings. The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_SETTINGS.
 */
public class MapGetSettingsRequest extends MapSocketRequest {
    public MapGetSettingsRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_SETTINGS, CvsSocketConst.MethodID.REQUEST_MAP_GET_SETTINGS);
    }
}
