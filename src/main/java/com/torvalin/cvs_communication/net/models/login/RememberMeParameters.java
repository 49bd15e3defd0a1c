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

    public static class MetaData {
        @Expose
        public Data data;

        public static class Data {
            @Expose
            public String deviceName;
            @Expose
            public String deviceOS;
            @Expose
            public String appName;
            @Expose
            public String appVersionName;
            @Expose
            public int appVersionCode;
            @Expose
            public String deviceId;
        }
    }
}
