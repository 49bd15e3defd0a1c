package com.torvalin.cvs_communication.socket.models.request.map;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * Travel totals of a vehicle on one day (yyyy-MM-dd). The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_TRAVEL_DATA.
 */
public class MapGetTravelDataRequest extends MapSocketRequest {
    @Expose
    public Params parameters;

    public MapGetTravelDataRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_TRAVEL_DATA, CvsSocketConst.MethodID.REQUEST_MAP_GET_TRAVEL_DATA);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String vehicleId;
        @Expose
        public String date;

        public Params(String vehicleId, String date) {
            this.vehicleId = vehicleId;
            this.date = date;
        }
    }
}
