/*
 * Gson model of a chat group, with a builder that turns a contact list into a group and merges it
 * into the cached group list held by MessagesStatic. loadOrCreateFromContacts builds ID, IDNoZero,
 * Name and ContactsData from the contacts. It then looks the ID up in the shared cache and either
 * appends the new group or overwrites the matching entry through setData. Finally it tells the
 * listener which of the two happened.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import android.text.TextUtils;

import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.mobilechat.utils.ChatUtils;
import com.torvalin.mobilechat.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CustomGroup {

    /**
     * The listener always receives the newly built object, even when its data was copied into an
     * existing cached entry; isNewGroup is true only when that object was appended.
     */
    public interface CustomGroupListener {
        void onCustomGroupReady(CustomGroup customGroup, boolean isNewGroup);
    }

    @Expose
    @SerializedName("ID")
    public String ID;

    @Expose
    @SerializedName("IDNoZero")
    public String IDNoZero;

    @Expose
    @SerializedName("Name")
    public String Name;

    @Expose
    @SerializedName("Desc")
    public String Desc;

    @Expose
    @SerializedName("Time")
    public String Time;

    @Expose
    @SerializedName("Unread")
    public int Unread;

    @Expose
    @SerializedName("Type")
    public ChatClientType Type;

    @Expose
    @SerializedName("ContactsData")
    public List<LinkedHashMap<String, String>> ContactsData;

    /**
     * Shallow copy: after this call both objects share the same ContactsData list, so a change to
     * the list through one shows in the other.
     */
    public void setData(CustomGroup customGroup) {
        this.ID = customGroup.ID;
        this.IDNoZero = customGroup.IDNoZero;
        this.Name = customGroup.Name;
        this.Desc = customGroup.Desc;
        this.Time = customGroup.Time;
        this.Unread = customGroup.Unread;
        this.Type = customGroup.Type;
        this.ContactsData = customGroup.ContactsData;
    }

    public CustomGroup() {
    }

    public CustomGroup(CustomGroup customGroup) {
        this.setData(customGroup);
    }

    /**
     * contactsData must not be null, and listener may be null. The work runs synchronously on the
     * caller's thread.
     */
    public static void loadOrCreateFromContacts(List<ChatContactsResponse.ItemContacts> contactsData, CustomGroupListener listener) {
        List<String> names = new ArrayList<String>();
        // Duplicate ids collapse to one entry, and both ordering and duplicate detection follow
        // this comparator.
        Set<Integer> ids = new TreeSet<>(new MessagesStatic.IntegerComparatorAsc());

        for (ChatContactsResponse.ItemContacts contact : contactsData) {
            // Only non-empty digit-only ids count toward the ID, and only their non-empty names go
            // into Name. Names keep input order and duplicates, so Name need not follow ID order.
            if (!TextUtils.isEmpty(contact.getId()) && TextUtils.isDigitsOnly(contact.getId())) {
                // A digit-only id that does not fit in an int, such as 3000000000, makes parseInt
                // throw out of this method.
                ids.add(Integer.parseInt(contact.getId()));
                if (!StringUtils.isNullOrEmpty(contact.getName())) {
                    names.add(contact.getName(true));
                }
            }
        }

        // Example: contacts (5, Ann), (12, Bob) and (x7, Cy) give Name "Ann,Bob", because Cy's id
        // is not digit-only.
        String nameStr = (names.isEmpty()) ? "" : TextUtils.join(",", names);
        StringBuilder sbIDs = new StringBuilder("");
        List<Object> idList = new ArrayList<>();

        for (int id : ids) {
            // ID joins the padded form of each id with no separator, and this string is the lookup
            // key used at the cache check.
            sbIDs.append(MessagesStatic.getInstance().getZeroLeadingString(String.valueOf(id)));
            idList.add(id);
        }

        // IDNoZero joins the raw ids with ";", in set order; with no qualifying id it is "".
        String idNoZeroStr = (idList.isEmpty()) ? "" : TextUtils.join(";", idList);

        CustomGroup customGroup = new CustomGroup();
        customGroup.ID = sbIDs.toString();
        customGroup.IDNoZero = idNoZeroStr;
        customGroup.Name = nameStr;
        customGroup.Desc = "";
        customGroup.Time = "";
        customGroup.Type = null;
        customGroup.ContactsData = new ArrayList<>();
        // Every input contact is added here, including ones whose ids were skipped above, so
        // ContactsData can hold more entries than ID has ids.
        for (int i = 0; i < contactsData.size(); i++) {
            ChatContactsResponse.ItemContacts contact = contactsData.get(i);
            LinkedHashMap<String, String> contactMap = ChatUtils.loadContactData(contact);
            customGroup.ContactsData.add(contactMap);
        }

        // The group is matched by its ID string, and -1 means no cached group has that ID.
        int groupInList = MessagesStatic.getInstance().groupExistsByIDInt(customGroup.ID);
        if (groupInList == -1) {
            MessagesStatic.getInstance().getCachedGroupsList().add(customGroup);
            if (listener != null) {
                listener.onCustomGroupReady(customGroup, true);
            }
        } else {
            // Existing references to the cached entry see the new fields, and its ContactsData
            // becomes the same list as the new group's.
            MessagesStatic.getInstance().getCachedGroupsList().get(groupInList).setData(customGroup);
            if (listener != null) {
                listener.onCustomGroupReady(customGroup, false);
            }
        }
    }
}
