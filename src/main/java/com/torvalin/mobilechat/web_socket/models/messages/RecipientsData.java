/*
 * Turns recipient, which Gson leaves as an ArrayList for a JSON array or a LinkedTreeMap for a
 * single object, into recipientArray. fixObject must run after parsing; a null or otherwise-typed
 * recipient leaves recipientArray unchanged.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class RecipientsData {

    @Expose
    @SerializedName("recipient")
    public Object recipient;

    @Expose(deserialize = false, serialize = false)
    public RecipientData[] recipientArray;

    public void fixObject() {
        if (recipient != null) {
            String recipientStr = new Gson().toJson(recipient);
            if (recipient instanceof ArrayList<?>) {
                recipientArray = GsonUtils.fromJson(recipientStr, RecipientData[].class);
            } else if (recipient instanceof LinkedTreeMap<?, ?>) {
                // A single recipient object becomes a one-element array, so callers can always
                // iterate.
                recipientArray = new RecipientData[1];
                recipientArray[0] = GsonUtils.fromJson(recipientStr, RecipientData.class);
            }
        }
    }

}
