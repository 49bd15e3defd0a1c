/*
 * Gson request body for a file download. With the shared Gson, only these @Expose fields are
 * written, including the nested parameters and data objects.
 */
package com.torvalin.cvs_communication.net.models.filedownload;

import com.google.gson.annotations.Expose;

/** Body of the TMSFILEDOWNLOAD export request. */
public class GetFileRequest {
    @Expose
    public String requestType;
    @Expose
    public String authToken;
    @Expose
    public String alias;
    @Expose
    public String callbackId;
    @Expose
    public GetFileParameters parameters;
    @Expose
    public GetFileData data;
}
