package com.torvalin.cvs_communication.socket.models.request.map;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * Vehicles with their last position; a null group id means all groups. The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_VEHICLES.
 */
public class MapGetVehiclesRequest extends MapSocketRequest {
    @Expose
    public Params parameters;

    public MapGetVehiclesRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_VEHICLES, CvsSocketConst.MethodID.REQUEST_MAP_GET_VEHICLES);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String groupId;

        public Params(String groupId) {
            this.groupId = groupId;
        }
    }
}
