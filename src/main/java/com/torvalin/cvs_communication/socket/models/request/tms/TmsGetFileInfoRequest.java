package com.torvalin.cvs_communication.socket.models.request.tms;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;


/** Asks for the name, extension and URL of an uploaded file; the caller gives the request id. */
public class TmsGetFileInfoRequest extends CvsSocketRequest {

    @Expose
    public Params parameters;

    public TmsGetFileInfoRequest(int methodId, String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.TMS_GET_FILE_INFO);
        this.parameters = parameters;
        setMethodId(methodId);
    }

    public static class Params {
        @Expose
        public String fid;

        public Params(String fid) {
            this.fid = fid;
        }
    }
}
