/*
 * Static helpers that convert between JSON and objects using the shared Gson from
 * GsonRequest.getGson(). fromJson prints and swallows parse failures and returns null, so callers
 * must check for null.
 */
package com.torvalin.cvs_communication.socket;

import com.torvalin.cvs_communication.net.GsonRequest;
import com.google.gson.Gson;

public class GsonUtils {
    public static <T> T fromJson(byte[] buffer, Class<T> type){
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String gsonStr = new String(buffer);
        return fromJson(gsonStr, type);
    }
    public static <T> T fromJson(String json, Class<T> type) {
        Gson gson = GsonRequest.getGson();
        try{
            return gson.fromJson(json,type);
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object obj)
    {
        Gson gson = GsonRequest.getGson();
        // Unlike fromJson, this catches nothing, so serialization errors reach the caller.
        return gson.toJson(obj);
    }
}
