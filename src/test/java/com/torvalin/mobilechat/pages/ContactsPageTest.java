/*
 * Drives the contacts page of the logged-in main screen and the multi-choice contact picker
 * against the stub server's contacts: seven in all, made of two users, three vehicles and two
 * groups. The tab helper selects a tab and then reads what the shared ContactsListView holds.
 * Every assertion therefore relies on the tab switch refiltering the list before it returns. Each
 * test gets a fresh PagesTestSupport in setUp, stopped in tearDown.
 */
package com.torvalin.mobilechat.pages;

import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse.ItemContacts;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.AddContactActivity;
import com.torvalin.mobilechat.activity.ChatActivity;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.listview.ContactsListView;
import com.torvalin.mobilechat.pages.contacts.ContactsPage;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ContactsPageTest {

    /**
     * Vehicle names as shown with their drivers in brackets; the last vehicle has no driver.
     */
    private static final List<String> VEHICLES = Arrays.asList("Truck LJ 10-AB (Anna Kovac)", "Van LJ 22-CD (Dino Lesar)", "Sweeper LJ 33-EF");
    private static final List<String> GROUPS = Arrays.asList("Dispatch", "City fleet");

    private PagesTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new PagesTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The names a tab lists (with drivers), after selecting it. */
    private static List<String> tab(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        // The list data is null before the first load. An empty list is returned then, so
        // waitUntil keeps polling instead of throwing.
        List<ItemContacts> items = ((ContactsListView) activity.findViewById(R.id.contactsListView)).getListData();
        // getName(true) appends the driver to a vehicle's name.
        return items == null ? new ArrayList<>() : items.stream().map(c -> c.getName(true)).collect(Collectors.toList());
    }

    private static List<String> selected(Activity activity) {
        // Reads whatever tab is current; getName(false) leaves the driver out, so a vehicle reads
        // as its plate only.
        List<ItemContacts> all = ((ContactsListView) activity.findViewById(R.id.contactsListView)).getListData();
        return all.stream().filter(ItemContacts::isSelected).map(c -> c.getName(false)).collect(Collectors.toList());
    }

    /** A7: All / Users / Vehicles (with drivers) / Groups tabs; search filters every tab; pull refreshes. */
    @Test
    public void contactsLoadIntoTabsAndSearchFiltersThem() {
        MainActivity activity = support.mainScreen("anna", "anna123");
        ContactsPage page = PagesTestSupport.page(activity, R.id.navigation_contacts, ContactsPage.class);
        // Also checks for a vehicle name with its driver, so the vehicle assertions below don't
        // run against names without drivers.
        waitUntil(() -> tab(activity, 0).size() == 7 && tab(activity, 2).contains(VEHICLES.get(0)));

        assertEquals(Arrays.asList("Bor Zupan", "Cene Hribar"), tab(activity, 1));
        assertEquals(VEHICLES, tab(activity, 2));
        assertEquals(GROUPS, tab(activity, 3));

        ((EditText) page.findViewById(R.id.editSearch)).setText("van");
        // "van" matches only Van LJ 22-CD, ignoring case. All and Vehicles keep it and Users and
        // Groups empty out, so the filter holds on every tab.
        assertEquals(Arrays.asList(VEHICLES.get(1)), tab(activity, 0));
        assertEquals(0, tab(activity, 1).size());
        assertEquals(Arrays.asList(VEHICLES.get(1)), tab(activity, 2));
        assertEquals(0, tab(activity, 3).size());

        ((EditText) page.findViewById(R.id.editSearch)).setText("");
        // Once the search is cleared, a pull reloads the list; both groups showing again proves
        // the filter was lifted.
        PagesTestSupport.pull(PagesTestSupport.pageOf(activity.findViewById(R.id.contactsListView)));
        assertEquals(GROUPS, tab(activity, 3));
    }

    /** From the contacts page's header, in multi-choice "all contacts", "all vehicles" and "all groups" select what they
     *  name; done hands the choice back to the main screen, which opens the chat with them. */
    @Test
    public void sendToShortcutsSelectWhatTheyName() {
        MainActivity main = support.mainScreen("anna", "anna123");
        PagesTestSupport.page(main, R.id.navigation_contacts, ContactsPage.class);
        // The header icon starts AddContactActivity for a result. Robolectric only records it, so
        // the picker is built from the recorded intent.
        main.findViewById(R.id.imgContacts).performClick();
        ShadowActivity.IntentForResult choose = PagesTestSupport.startedForResult(main, AddContactActivity.class);
        assertEquals(AddContactActivity.PICK_MULTIPLE_CONTACT_REQUEST, choose.requestCode);
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class, choose.intent).setup().get();
        waitUntil(() -> tab(activity, 0).size() == 7);

        // Selected names carry no drivers, so the vehicles appear as plates only.
        activity.findViewById(R.id.txtAllVehicles).performClick();
        assertEquals(Arrays.asList("Truck LJ 10-AB", "Van LJ 22-CD", "Sweeper LJ 33-EF"), selected(activity));
        // The first click on All contacts selects all seven and the second clears every selection,
        // so the shortcut toggles.
        activity.findViewById(R.id.txtAllContacts).performClick();
        assertEquals(7, selected(activity).size());
        activity.findViewById(R.id.txtAllContacts).performClick();
        assertEquals(0, selected(activity).size());
        // After the clear, All groups selects only the two groups.
        activity.findViewById(R.id.txtAllGroups).performClick();
        assertEquals(GROUPS, selected(activity));

        activity.findViewById(R.id.txtDone).performClick();
        // Robolectric does not deliver results by itself, so the picker's result intent is handed
        // to the main screen here.
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Intent chat = PagesTestSupport.started(main, ChatActivity.class);
        // IDNoZero joins the chosen ids with semicolons, here the two groups' 301 and 302.
        assertEquals("301;302", GsonUtils.fromJson(chat.getStringExtra("group"), CustomGroup.class).IDNoZero);
    }

    /** A tab whose list comes back empty is emptied, not left with the old contacts. */
    @Test
    public void tabWithNoContactsLeftIsEmptied() {
        MainActivity activity = support.mainScreen("anna", "anna123");
        ContactsPage page = PagesTestSupport.page(activity, R.id.navigation_contacts, ContactsPage.class);
        waitUntil(() -> tab(activity, 2).size() == 3);

        // The three ids are expected to be the vehicles: after the pull the Vehicles tab is empty
        // and All drops from seven to four.
        page.setRemoveIDs(new String[]{"201", "202", "203"});
        PagesTestSupport.pull(PagesTestSupport.pageOf(activity.findViewById(R.id.contactsListView)));

        assertEquals(0, tab(activity, 2).size());
        assertEquals(4, tab(activity, 0).size());
    }
}
