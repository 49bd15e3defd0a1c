package com.torvalin.cvs_communication.net;

import com.google.gson.annotations.Expose;

/** The item of an error reply; description is filled on the client from denydesc. */
public class ItemErrorResponse {
    @Expose
    public String result;
    @Expose
    public String denydesc;
    @Expose
    public String displayText;
    @Expose
    public String description;
}
