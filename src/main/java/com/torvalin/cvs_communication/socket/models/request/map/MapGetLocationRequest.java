/*
 * Request model for one vehicle's location: the constructor passes the token, the MAP_GET_LOCATION
 * alias and the fixed id to MapSocketRequest, which sets that id as the method id, and Params
 * carries only the vehicle id.
 */
package com.torvalin.cvs_communication.socket.models.request.map;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * Current location of one vehicle. The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_LOCATION.
 */
public class MapGetLocationRequest extends MapSocketRequest {
    @Expose
    public Params parameters;

    public MapGetLocationRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_LOCATION, CvsSocketConst.MethodID.REQUEST_MAP_GET_LOCATION);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String vehicleId;

        public Params(String vehicleId) {
            this.vehicleId = vehicleId;
        }
    }
}
