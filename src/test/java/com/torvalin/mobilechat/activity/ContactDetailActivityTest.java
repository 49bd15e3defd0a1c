/*
 * Robolectric tests for ContactDetailActivity. Each test opens the screen with one JSON extra:
 * "group" shows the group section and its member list, and "contact" here is a vehicle, which
 * shows the vehicle section and its driver rows. A "send message" tap is checked in both modes.
 * For a group member the screen sets an OK result with that member in it. For a vehicle it starts
 * ChatActivity for a result. Before each test, setUp calls ChatActivityTest.newProcess.
 */
package com.torvalin.mobilechat.activity;

import static com.torvalin.mobilechat.activity.ChatActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.listview.ContactsGroupDetailListView;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        ChatActivityTest.newProcess();
    }

    /**
     * The extra key picks the screen's mode and the JSON is its data. setup() takes the activity
     * through create, start and resume, so the views are filled before it is returned.
     */
    private static ContactDetailActivity details(String extra, String json) {
        return Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra(extra, json)).setup().get();
    }

    /** A8: a group's details list its members; "send message" on a member hands that member back. */
    @Test
    public void groupDetailsListTheMembersAndHandOneBack() {
        // The shared group JSON from ChatActivityTest is expected to give the title "Dispatch" and
        // exactly two members.
        ContactDetailActivity details = details("group", ChatActivityTest.DISPATCH);

        assertEquals(View.VISIBLE, details.findViewById(R.id.llGroup).getVisibility());
        // The user section is expected to be INVISIBLE, not GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.llUser).getVisibility());
        assertEquals("Dispatch", text(details, R.id.txtTitle));
        ContactsGroupDetailListView members = details.findViewById(R.id.contactsGroupDetailListView);
        assertEquals(2, members.getAdapter().getCount());
        // Position 1 is the second member. Passing a null convertView makes the adapter inflate a
        // fresh row without the list being laid out.
        View bor = members.getAdapter().getView(1, null, members);
        assertEquals("Bor Zupan", ChatActivityTest.text(bor, R.id.txtName));

        bor.findViewById(R.id.txtSendMessage).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The "contacts" result extra is a JSON array of ItemContacts. Element 0 must be the
        // tapped member, with id "102".
        ChatContactsResponse.ItemContacts[] handedBack = GsonUtils.fromJson(
                shadowOf(details).getResultIntent().getStringExtra("contacts"), ChatContactsResponse.ItemContacts[].class);
        assertEquals("102", handedBack[0].getId());
    }

    /** A8: a vehicle's details show its driver; "send message" opens the chat with the vehicle. */
    @Test
    public void vehicleDetailsShowTheDriverAndOpenItsChat() {
        // The vehicle JSON carries its client id, description and type, plus one driver's id, name
        // and phone.
        ContactDetailActivity details = details("contact", "{\"ChatClientID\":\"201\",\"ChatDesc\":\"Truck LJ 10-AB\","
                + "\"ChatClientType\":\"VEHICLE\",\"DriverID\":\"501\",\"DriverName\":\"Anna Kovac\",\"DriverPhone\":\"+386 40 111 201\"}");

        assertEquals(View.VISIBLE, details.findViewById(R.id.llVehicle).getVisibility());
        assertEquals("Truck LJ 10-AB", text(details, R.id.txtTitle));
        // Driver rows are added as children of llDrivers, so child 0 is the single driver given in
        // the JSON.
        View driver = ((LinearLayout) details.findViewById(R.id.llDrivers)).getChildAt(0);
        assertEquals("Anna Kovac", ChatActivityTest.text(driver, R.id.txtName));
        assertEquals("+386 40 111 201", ChatActivityTest.text(driver, R.id.txtPhone));

        details.findViewById(R.id.frmSendMessageVehicle).performClick();

        // The vehicle path does not finish with a result as the group path does. It starts
        // ChatActivity for a result, and the shadow records that request.
        ShadowActivity.IntentForResult chat = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        CustomGroup group = GsonUtils.fromJson(chat.intent.getStringExtra("group"), CustomGroup.class);
        // Client id "201" is expected as group ID "00000201", left-padded with zeros to eight
        // characters.
        assertEquals("00000201", group.ID);
        assertEquals("Truck LJ 10-AB", group.Name);
    }
}
