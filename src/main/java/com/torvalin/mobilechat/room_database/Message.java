/*
 * Pairs one stored message row with its recipients: the row's columns come from MessageEntity,
 * while recipients stay a JSON string in that row and become a list only when read.
 */
package com.torvalin.mobilechat.room_database;

import androidx.room.Embedded;
import androidx.room.Ignore;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.mobilechat.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Message {

    @Embedded
    private MessageEntity MessageEntity;

    /**
     * Not a column. Parsed from the Recipients JSON on first read and cached here; setting the
     * entity or the recipients drops the cache.
     */
    @Ignore
    private List<Recipient> Recipient;

    public void setMessageEntity(MessageEntity messageEntity){
        MessageEntity = messageEntity;
        Recipient = null;
    }

    public MessageEntity getMessageEntity(){
        return MessageEntity;
    }

    /**
     * Writes the list into the entity as JSON, so an entity must be set first; clearing the cache
     * makes the next read parse the new JSON.
     */
    public void setRecipient(List<Recipient> recipients){
        MessageEntity.setRecipients(GsonUtils.toJson(recipients));
        Recipient = null;
    }

    /**
     * Returns null with no entity or null or empty JSON; otherwise it parses once, and later calls
     * return that same mutable list.
     */
    public List<Recipient> getRecipient(){
        if (Recipient == null && MessageEntity != null && !StringUtils.isNullOrEmpty(MessageEntity.getRecipients())){
            Recipient = new ArrayList<>(Arrays.asList(GsonUtils.fromJson(MessageEntity.getRecipients(), Recipient[].class)));
        }
        return Recipient;
    }
}
