/*
 * Gson model of the log-in parameters: credentials, language, a remember flag, a push token,
 * ObjectKey and a nested metaData.data block that describes the device and the app. Only the
 * @Expose fields reach the JSON.
 */
package com.torvalin.cvs_communication.net.models.login;

import com.google.gson.annotations.Expose;

/** Parameters of the LOGINMOBILEAPPS request. */
public class LoginParameters {
    @Expose
    public String FireBaseToken;
    @Expose
    public boolean chkRemember;
    @Expose
    public String ddLanguage;
    @Expose
    public String txtUsername;
    @Expose
    public String txtPassword;
    @Expose
    public String ObjectKey;
    @Expose
    public MetaData metaData;

    /**
     * RememberMeParameters.MetaData extends this class, so both log-in requests send the same
     * device block.
     */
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
            /**
             * This is an int, so it is written as a JSON number, while the other device fields are
             * strings.
             */
            @Expose
            public int appVersionCode;
            @Expose
            public String deviceId;
        }
    }
}
