package com.torvalin.cvs_communication.net;

import com.google.gson.annotations.Expose;

/** Error reply of the server: {"data":{"item":{"result","denydesc","displayText","description"}}}. */
public class DataErrorResponse {
    @Expose
    public ItemErrorResponse item;
}
