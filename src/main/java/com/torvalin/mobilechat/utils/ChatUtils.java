/*
 * Gathers small static helpers for chat code. One checks a chat client ID against the global
 * StaticObject.ChatID. Two turn a contact into an ordered string map and back, using the same six
 * keys in both directions. One reports whether the app may post notifications.
 */
package com.torvalin.mobilechat.utils;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.mobilechat.MobileChatApplication;

import java.util.LinkedHashMap;

public class ChatUtils {
    public static boolean isCurrentChatClientID(String chatClientID) {
        // A null argument returns false, even when StaticObject.ChatID is also null.
        return chatClientID != null && chatClientID.equals(StaticObject.ChatID);
    }

    /**
     * Returns null for a null contact. The LinkedHashMap keeps keys in insertion order, so the map
     * iterates as id, name, driverName, driverID, driverPhone, chatClientType.
     */
    public static LinkedHashMap<String, String> loadContactData(ChatContactsResponse.ItemContacts contact) {
        if (contact == null) {
            return null;
        }
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("id", contact.getId());
        data.put("name", contact.getName(false));
        data.put("driverName", contact.getDriverName());
        data.put("driverID", contact.getDriverID());
        data.put("driverPhone", contact.getDriverPhone());
        // getType() is dereferenced here, so a contact whose type is null throws
        // NullPointerException.
        data.put("chatClientType", contact.getType().getSerializedValue());
        return data;
    }

    /**
     * Reverses loadContactData: the single stored "name" value is written into both name and
     * baseName. If either argument is null, the method returns without changing anything.
     */
    public static void fillContactData(ChatContactsResponse.ItemContacts contact, LinkedHashMap<String, String> contactData) {
        if (contact == null || contactData == null) {
            return;
        }
        contact.setId(contactData.get("id"));
        contact.setName(contactData.get("name"));
        contact.setBaseName(contactData.get("name"));
        contact.setDriverName(contactData.get("driverName"));
        contact.setDriverID(contactData.get("driverID"));
        contact.setDriverPhone(contactData.get("driverPhone"));
        contact.setType(ChatClientType.from(contactData.get("chatClientType")));
    }

    public static boolean isPostNotificationPermissionGranted() {
        // POST_NOTIFICATIONS became a runtime permission in API 33 (TIRAMISU). Before that level
        // the method reports it as granted without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(MobileChatApplication.sCntx,
                    Manifest.permission.POST_NOTIFICATIONS
            ) == PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}
