/*
 * Gson model with one exposed string field, read from or written as the JSON key ChatID.
 */
package com.torvalin.mobilechat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatOpenCustom {
    @Expose
    @SerializedName("ChatID")
    public String ChatID;
}
