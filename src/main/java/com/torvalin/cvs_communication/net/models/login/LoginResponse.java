/*
 * Gson model of the log-in reply. Its single item carries the result and denial texts, user, chat
 * and driver ids, a display name, an auth token and a login cookie.
 */
package com.torvalin.cvs_communication.net.models.login;

import com.google.gson.annotations.Expose;

/** Reply of both log-ins: {"data":{"item":{...}}}; result "1" means success. */
public class LoginResponse {
    @Expose
    public Data data;

    public boolean hasData() {
        // Checking both levels lets callers read data.item afterwards without a null check. A
        // reply without data, or with data but no item, gives false.
        return data != null && data.item != null;
    }

    public static class Data {
        @Expose
        public Item item;
    }

    public static class Item {
        @Expose
        public String result;
        @Expose
        public String denydesc;
        @Expose
        public String displayText;
        @Expose
        public String userid;
        @Expose
        public String chatid;
        @Expose
        public String GPSDriverID;
        @Expose
        public String ChatName;
        @Expose
        public String UserFirstLastName;
        @Expose
        public String authToken;
        @Expose
        public String loginCookie;
    }
}
