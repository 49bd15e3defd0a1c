package com.torvalin.cvs_communication.socket.models.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The "data" part of a list reply: {"item":[...]}. */
public class Data<T> {
    @Expose
    @SerializedName("item")
    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
