package com.torvalin.cvs_communication.socket.models.request;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * Base of every request sent over the web socket as JSON: the same envelope as the HTTP
 * requests (see RememberMeTokenRequest). A subclass adds its own exposed "parameters" field.
 * The request id travels as "methodId"; the timeout stays on the client.
 */
public abstract class CvsSocketRequest {

    @Expose
    public String authToken;
    @Expose
    public String requestType = "procedure";
    @Expose
    public String alias;
    @Expose
    public Integer methodId;
    @Expose
    public boolean saveRequest;

    private transient Long timeout;

    protected CvsSocketRequest(String authToken, CvsSocketConst.MethodAlias alias) {
        this.authToken = authToken;
        this.alias = alias == null ? null : alias.getValue();
    }

    public Integer getMethodId() {
        return methodId;
    }

    public void setMethodId(Integer methodId) {
        this.methodId = methodId;
    }

    /** Milliseconds to wait for the reply; null or not above zero means no timeout. */
    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }
}
