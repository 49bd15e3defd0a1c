/*
 * Holds a messages payload whose item Gson leaves untyped, and turns it into itemArray. fixObject
 * handles an item parsed from JSON, and fixObjectString handles JSON held in itemString. itemArray
 * and itemString are marked as excluded from Gson, so one of these methods must run before
 * itemArray is read.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.mobilechat.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class DataMessages {

    @Expose
    @SerializedName("item")
    public Object item;

    @Expose(deserialize = false, serialize = false)
    public ItemMessages[] itemArray;

    @Expose(deserialize = false, serialize = false)
    public String itemString;

    public void fixObject() {
        if (item != null) {
            // Re-serialising the raw map or list lets GsonUtils decode it into the typed class.
            String itemStr = new Gson().toJson(item);
            if (item instanceof ArrayList<?>) {
                itemArray = GsonUtils.fromJson(itemStr, ItemMessages[].class);
            } else if (item instanceof LinkedTreeMap<?, ?>) {
                // A single JSON object becomes a one-element array, so callers always iterate an
                // array; any other item type leaves itemArray unchanged.
                itemArray = new ItemMessages[1];
                itemArray[0] = GsonUtils.fromJson(itemStr, ItemMessages.class);
            }
        }
    }

    public void fixObjectString() {
        // A null or empty itemString leaves both fields untouched.
        if (!StringUtils.isNullOrEmpty(itemString)) {
            itemArray = GsonUtils.fromJson(itemString, ItemMessages[].class);
            // Afterwards item holds a typed array, which neither fixObject branch matches, so a
            // later fixObject leaves itemArray as is.
            item = itemArray;
        }
    }

}
