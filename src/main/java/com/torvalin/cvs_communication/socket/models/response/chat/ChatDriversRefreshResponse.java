/*
 * Gson fills this model from the reply: the data wrapper holds the item list, and each ItemDriver
 * links a chat client id to the driver's id, name and phone, read only through getters.
 */
package com.torvalin.cvs_communication.socket.models.response.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torvalin.cvs_communication.socket.models.common.Data;

/** Reply to DRIVERS_REFRESH: {"data":{"item":[driver...]}}, one entry a vehicle that has a driver. */
public class ChatDriversRefreshResponse {
    @Expose
    @SerializedName("data")
    private Data<ItemDriver> data;

    /**
     * Returns the wrapper as parsed; it is null when the reply had no data field.
     */
    public Data<ItemDriver> getData() {
        return data;
    }

    public static class ItemDriver {
        @Expose
        @SerializedName("ChatClientID")
        private String chatClientID;
        @Expose
        @SerializedName("DriverID")
        private String driverID;
        @Expose
        @SerializedName("DriverName")
        private String driverName;
        @Expose
        @SerializedName("DriverPhone")
        private String driverPhone;

        public String getChatClientID() { return chatClientID; }
        public String getDriverID() { return driverID; }
        public String getDriverName() { return driverName; }
        public String getDriverPhone() { return driverPhone; }
    }
}
