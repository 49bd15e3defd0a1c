/*
 * Pairs a stored chat message with a date string for one list entry.
 */
package com.torvalin.mobilechat.listview;

import com.torvalin.mobilechat.room_database.Message;

public class MessageListViewObject {
    public Message message;
    public String date;
}
