package com.torvalin.cvs_communication.socket.models.common.chat;

import com.google.gson.annotations.SerializedName;

/** Kind of a chat client; the server names it by the serialized value. */
public enum ChatClientType {
    @SerializedName("USER") USER("USER"),
    @SerializedName("VEHICLE") VEHICLE("VEHICLE"),
    @SerializedName("VEHICLEGROUP") VEHICLE_GROUP("VEHICLEGROUP"),
    @SerializedName("CHATGROUP") CHAT_GROUP("CHATGROUP"),
    @SerializedName("ALL") ALL_CONTACTS("ALL");

    private final String serializedValue;

    ChatClientType(String serializedValue) {
        this.serializedValue = serializedValue;
    }

    public String getSerializedValue() {
        return serializedValue;
    }

    /** The type with this serialized value (any case), or null. */
    public static ChatClientType from(String value) {
        for (ChatClientType type : values()) {
            if (type.serializedValue.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
