package com.torvalin.cvs_communication.socket.models.common;

import com.google.gson.annotations.Expose;

/** Reply to a request that writes something: "OK" or {"data":...}. */
public class PostResponse {
    @Expose
    public Object data;
}
