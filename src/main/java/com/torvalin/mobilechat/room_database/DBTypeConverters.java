/*
 * Lets Room store ChatClientType in TEXT columns through two static conversions that delegate to
 * getSerializedValue and ChatClientType.from.
 */
package com.torvalin.mobilechat.room_database;

import androidx.room.TypeConverter;

import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;

/**
 * Stores ChatClientType as its serialized text. Null stays null both ways.
 */
public class DBTypeConverters {

    @TypeConverter
    public static String toSerializedValue(ChatClientType chatClientType) {
        return chatClientType == null ? null : chatClientType.getSerializedValue();
    }

    @TypeConverter
    public static ChatClientType fromSerializedValue(String value) {
        // What from returns for text it doesn't recognize is up to ChatClientType.
        return value == null ? null : ChatClientType.from(value);
    }
}
