package com.torvalin.cvs_communication.socket.models.request;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;

/** Subscribes the socket to the server's channels; the reply comes back with id 7. */
public class AddChannelRequest extends CvsSocketRequest {

    public static final int METHOD_ID = 7;

    @Expose
    public Params parameters;

    public AddChannelRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.ADD_CHANNEL_COMM);
        this.parameters = parameters;
        setMethodId(METHOD_ID);
    }

    public static class Params {
        /** Channel names separated by U+00B9, e.g. "MSG¹MSGUSERCOUNT". */
        @Expose
        public String channelList;

        public Params(String channelList) {
            this.channelList = channelList;
        }
    }
}
