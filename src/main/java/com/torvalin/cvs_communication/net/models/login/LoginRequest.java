/*
 * Gson model of the log-in request envelope: token, request type, alias, method id, a save flag
 * and LoginParameters as its parameters.
 */
package com.torvalin.cvs_communication.net.models.login;

import com.google.gson.annotations.Expose;

public class LoginRequest {

    @Expose
    public String authToken;
    @Expose
    public String requestType;
    @Expose
    public String alias;
    @Expose
    public int methodId;
    @Expose
    public boolean saveRequest;
    @Expose
    public LoginParameters parameters;
}
