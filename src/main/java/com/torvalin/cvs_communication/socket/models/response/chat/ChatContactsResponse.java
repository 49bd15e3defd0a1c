package com.torvalin.cvs_communication.socket.models.response.chat;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.Data;
import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;

import java.util.List;
import java.util.Map;

/** Reply to COMMRCPT: {"data":{"item":[contact...]}}. */
public class ChatContactsResponse {
    @Expose
    @SerializedName("data")
    private Data<ItemContacts> data;

    public List<ItemContacts> getItemContacts() {
        return data == null ? null : data.getItems();
    }

    /** A user, vehicle or group; groups carry their members. */
    public static class ItemContacts {
        @Expose
        @SerializedName("ChatClientID")
        private String id;
        @Expose
        @SerializedName("ChatDesc")
        private String name;
        /** Name without additions; set on the client, falls back to name. */
        @Expose
        @SerializedName("baseName")
        private String baseName;
        @Expose
        @SerializedName("ChatClientType")
        private ChatClientType type;
        @Expose
        @SerializedName("DriverID")
        private String driverID;
        @Expose
        @SerializedName("DriverName")
        private String driverName;
        @Expose
        @SerializedName("DriverPhone")
        private String driverPhone;
        @Expose
        @SerializedName("members")
        private MembersObject members;

        private boolean selected;

        public ItemContacts() {
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getBaseName() { return baseName != null ? baseName : name; }
        public void setBaseName(String baseName) { this.baseName = baseName; }

        /** The base name; with withDriver and a driver, followed by the driver: "V1 (D1)". */
        public String getName(boolean withDriver) {
            if (withDriver && driverName != null && !driverName.isEmpty()) {
                return String.format("%s (%s)", getBaseName(), driverName);
            }
            return getBaseName();
        }

        public ChatClientType getType() { return type; }
        public void setType(ChatClientType type) { this.type = type; }
        public String getDriverID() { return driverID; }
        public void setDriverID(String driverID) { this.driverID = driverID; }
        public String getDriverName() { return driverName; }
        public void setDriverName(String driverName) { this.driverName = driverName; }
        public String getDriverPhone() { return driverPhone; }
        public void setDriverPhone(String driverPhone) { this.driverPhone = driverPhone; }
        public MembersObject getMembers() { return members; }
        public void setMembers(MembersObject members) { this.members = members; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }

    /** Members of a group: "member" arrives as one contact object or an array of them. */
    public static class MembersObject {
        @Expose
        @SerializedName("member")
        private Object member;

        private ItemContacts[] memberArray;

        public MembersObject() {
        }

        /** The members as an array; read from "member" on first use. */
        public ItemContacts[] getMemberArray() {
            if (memberArray == null) {
                fixObject();
            }
            return memberArray;
        }

        public void setMemberArray(ItemContacts[] memberArray) {
            this.memberArray = memberArray;
        }

        /** Puts the array back into "member", so that serializing writes the current members. */
        public void storeMemberArrayAsMember() {
            member = memberArray;
        }

        /** Turns "member" (object, array, or parsed map/list) into the typed array. */
        public void fixObject() {
            if (member instanceof ItemContacts[]) {
                memberArray = (ItemContacts[]) member;
            } else if (member instanceof List<?>) {
                memberArray = GsonUtils.fromJson(new Gson().toJson(member), ItemContacts[].class);
            } else if (member instanceof Map<?, ?>) {
                memberArray = new ItemContacts[]{GsonUtils.fromJson(new Gson().toJson(member), ItemContacts.class)};
            }
        }
    }
}
