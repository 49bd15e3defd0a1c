package com.torvalin.cvs_communication.net.models.login;

import com.google.gson.annotations.Expose;

/** Parameters of the LOGINMOBILEAPPSCOOKIE request. */
public class RememberMeParameters {
    @Expose
    public String loginCookie;
    @Expose
    public String ObjectKey;
    @Expose
    public String ddLanguage;
    @Expose
    public MetaData metaData;

    /** The same device data as the log-in request. */
    public static class MetaData extends LoginParameters.MetaData {
    }
}
