/*
 * Gson model of the mobile permissions reply: data is the shared Data wrapper typed with Item, and
 * each Item pairs a permission name with its allowed flag, both read through getters.
 */
package com.torvalin.cvs_communication.socket.models.response.mobile_permissions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torvalin.cvs_communication.socket.models.common.Data;

/** Reply to MOBILEPERMISSIONS: {"data":{"item":[{"Permission":"..","Allowed":true}...]}}. */
public class MobilePermissionsResponse {
    @Expose
    @SerializedName("data")
    private Data<Item> data;

    public Data<Item> getData() {
        return data;
    }

    public static class Item {
        @Expose
        @SerializedName("Permission")
        private String permission;
        /**
         * If the Allowed field is missing from the reply, this primitive keeps its default of
         * false.
         */
        @Expose
        @SerializedName("Allowed")
        private boolean allowed;

        public String getPermission() { return permission; }
        public boolean isAllowed() { return allowed; }
    }
}
