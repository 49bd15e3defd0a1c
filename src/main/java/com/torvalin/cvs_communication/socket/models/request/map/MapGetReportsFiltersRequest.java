/*
 * Request model for a report's filters: MapSocketRequest receives the token, the
 * MAP_GET_REPORTS_FILTERS alias and its fixed method id, and Params names the report by its alias.
 */
package com.torvalin.cvs_communication.socket.models.request.map;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * Filters of one report. The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_REPORTS_FILTERS.
 */
public class MapGetReportsFiltersRequest extends MapSocketRequest {
    @Expose
    public Params parameters;

    public MapGetReportsFiltersRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_REPORTS_FILTERS, CvsSocketConst.MethodID.REQUEST_MAP_GET_REPORTS_FILTERS);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public String reportAlias;

        /**
         * The alias is stored as passed; an unknown or empty alias is not caught here.
         */
        public Params(String reportAlias) {
            this.reportAlias = reportAlias;
        }
    }
}
