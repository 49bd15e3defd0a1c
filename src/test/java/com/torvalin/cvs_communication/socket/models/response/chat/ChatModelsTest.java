/*
 * Checks how GsonUtils reads and writes the chat models, with each input built inline and no
 * server. Contact items have members that arrive as one object or an array, and history items have
 * recipients that arrive as one object or none. The tests also cover the composed display names,
 * ChatClientType's string form and the JSON envelope of a request.
 */
package com.torvalin.cvs_communication.socket.models.response.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageReadRequest;

import org.junit.Test;

import java.util.Arrays;

/** Parsing rules of the chat replies: one-or-many members and recipients, contact names, types, the request envelope. */
public class ChatModelsTest {

    @Test
    public void groupMembersComeAsOneObjectOrAnArrayAndSurviveARoundTrip() {
        // A single member object must still be read as a one-element member array, and the text
        // CHATGROUP maps to CHAT_GROUP.
        ChatContactsResponse.ItemContacts one = GsonUtils.fromJson("{\"ChatClientID\":\"9\",\"ChatClientType\":\"CHATGROUP\","
                + "\"members\":{\"member\":{\"ChatClientID\":\"1\",\"ChatDesc\":\"Ana\",\"ChatClientType\":\"USER\"}}}",
                ChatContactsResponse.ItemContacts.class);
        assertEquals(ChatClientType.CHAT_GROUP, one.getType());
        assertEquals("Ana", one.getMembers().getMemberArray()[0].getName());

        ChatContactsResponse.ItemContacts many = GsonUtils.fromJson("{\"members\":{\"member\":[{\"ChatClientID\":\"1\"},{\"ChatClientID\":\"2\"}]}}",
                ChatContactsResponse.ItemContacts.class);
        // The driver name is set on the parsed array and storeMemberArrayAsMember is called before
        // toJson; the round trip must keep Dino on the second member.
        many.getMembers().getMemberArray()[1].setDriverName("Dino");
        many.getMembers().storeMemberArrayAsMember();
        ChatContactsResponse.ItemContacts copy = GsonUtils.fromJson(GsonUtils.toJson(many), ChatContactsResponse.ItemContacts.class);
        assertEquals("Dino", copy.getMembers().getMemberArray()[1].getDriverName());
        // Cut-off JSON gives null rather than an exception.
        assertNull(GsonUtils.fromJson("{\"members\":", ChatContactsResponse.ItemContacts.class));
    }

    @Test
    public void nameWithDriverUsesTheBaseName() {
        ChatContactsResponse.ItemContacts vehicle = new ChatContactsResponse.ItemContacts();
        vehicle.setName("V1");
        // With no driver name, getName(true) is the plain name; with driver D1 it becomes V1 (D1),
        // while getName(false) stays V1.
        assertEquals("V1", vehicle.getName(true));
        vehicle.setDriverName("D1");
        assertEquals("V1 (D1)", vehicle.getName(true));
        assertEquals("V1", vehicle.getName(false));
        // Once the base name is V1, the driver suffix is added to it rather than to the full name,
        // so the result is V1 (D1) and not V1 (D1) (D1).
        vehicle.setName("V1 (D1)");
        vehicle.setBaseName("V1");
        assertEquals("V1 (D1)", vehicle.getName(true));
    }

    @Test
    public void clientTypeReadsItsValueInAnyCaseAndNothingElse() {
        // from matches the serialized text in any case, not the enum constant name, and null
        // yields null; serializing writes that text, here VEHICLE.
        assertEquals(ChatClientType.VEHICLE_GROUP, ChatClientType.from("vehiclegroup"));
        assertNull(ChatClientType.from("VEHICLE_GROUP"));
        assertNull(ChatClientType.from(null));
        assertEquals("\"VEHICLE\"", GsonUtils.toJson(ChatClientType.VEHICLE));
    }

    @Test
    public void historyRecipientsComeAsOneObjectOrNone() {
        ChatHistoryResponse r = GsonUtils.fromJson("{\"data\":{\"item\":[{\"MessageID\":\"1\",\"ChatDesc\":\"Van\",\"DriverName\":\"Dino\","
                + "\"recipients\":{\"recipient\":{\"ChatDesc\":\"Ana\",\"ChatClientID_Group\":\"301\",\"ChatgroupDesc\":\"Dispatch\"}}},"
                + "{\"MessageID\":\"2\",\"recipients\":{}}]}}", ChatHistoryResponse.class);
        ChatHistoryResponse.ItemHistory first = r.getData().getItem().get(0);
        // fixObject is called on the recipient holder before getItemArray is read, and the single
        // recipient object becomes element 0.
        first.getSubItem().fixObject();
        // getChatDesc(true) joins ChatDesc and DriverName the way contact names do: Van and Dino
        // give Van (Dino).
        assertEquals("Van (Dino)", first.getChatDesc(true));
        assertEquals("Dispatch", first.getSubItem().getItemArray()[0].getChatgroupDesc());
        ChatHistoryResponse.SubItem none = r.getData().getItem().get(1).getSubItem();
        none.fixObject();
        // An empty recipients object yields an empty array, not null.
        assertEquals(0, none.getItemArray().length);
    }

    @Test
    public void requestCarriesTheEnvelopeButNotTheTimeout() {
        ChatSendMessageReadRequest read = new ChatSendMessageReadRequest(305, "tok", new ChatSendMessageReadRequest.Params(Arrays.asList(7L, 8L)));
        // The timeout is set yet must not appear in the JSON; the id 305 passed to the constructor
        // comes out as methodId next to the fixed requestType, alias and saveRequest fields.
        read.setTimeout(1000L);
        assertEquals("{\"parameters\":{\"msgids\":[7,8]},\"authToken\":\"tok\",\"requestType\":\"procedure\",\"alias\":\"SENDMSGREAD\","
                + "\"methodId\":305,\"saveRequest\":false}", GsonUtils.toJson(read));
    }
}
