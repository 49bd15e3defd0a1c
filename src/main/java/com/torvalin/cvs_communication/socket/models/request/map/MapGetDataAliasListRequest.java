package com.torvalin.cvs_communication.socket.models.request.map;

/**
 * Values of a report filter's data alias (the "DataAlias" of a filter in the reports filters
 * reply); the alias is sent as the request's alias. The caller picks the method id, and
 * MapReportsSingleton hands the reply with that id to the request's listener.
 */
public class MapGetDataAliasListRequest extends MapSocketRequest {

    public MapGetDataAliasListRequest(int methodId, String authToken, String dataAlias) {
        super(authToken, null, methodId);
        this.alias = dataAlias;
    }
}
