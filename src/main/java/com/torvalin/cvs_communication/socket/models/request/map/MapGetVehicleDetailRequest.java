/*
 * Request model for one vehicle's details: the constructor passes the token, the
 * MAP_GET_VEHICLE_DETAIL alias and its fixed id to MapSocketRequest, which records the id as the
 * method id, and Params holds the vehicle id.
 */
package com.torvalin.cvs_communication.socket.models.request.map;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * Details of one vehicle. The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_VEHICLE_DETAIL.
 */
public class MapGetVehicleDetailRequest extends MapSocketRequest {
    @Expose
    public Params parameters;

    public MapGetVehicleDetailRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_VEHICLE_DETAIL, CvsSocketConst.MethodID.REQUEST_MAP_GET_VEHICLE_DETAIL);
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
