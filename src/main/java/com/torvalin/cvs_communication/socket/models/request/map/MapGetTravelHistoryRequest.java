/*
 * Request model for a vehicle's travel history: the token, the MAP_GET_HISTORY alias and its fixed
 * id go to MapSocketRequest, and Params holds the vehicle id with the start and end times as
 * strings.
 */
package com.torvalin.cvs_communication.socket.models.request.map;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * Positions a vehicle passed between two times (yyyy-MM-ddTHH:mm:ss). The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_HISTORY.
 */
public class MapGetTravelHistoryRequest extends MapSocketRequest {
    @Expose
    public Params parameters;

    public MapGetTravelHistoryRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_HISTORY, CvsSocketConst.MethodID.REQUEST_MAP_GET_HISTORY);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String vehicleId;
        @Expose
        public String dateFrom;
        @Expose
        public String dateTo;

        /**
         * The times are stored as given, with no parsing and no order check, so a dateFrom later
         * than dateTo is not caught here.
         */
        public Params(String vehicleId, String dateFrom, String dateTo) {
            this.vehicleId = vehicleId;
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
        }
    }
}
