/*
 * Gson model with one exposed string field bound to the JSON key MessageID.
 */
package com.torvalin.mobilechat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseNotificationCustom {
    @Expose
    @SerializedName("MessageID")
    public String MessageID;
}
