/*
 * Exercises the settings page of a user logged in to the in-process stub server, and checks two
 * sides: the server's set of push tokens for that user, and the notification settings the app
 * keeps through PrefUtils. Each test logs in, then settings waits for the log-in's token to reach
 * the server before it opens the page, so the switch starts from a known state. Every click on the
 * switch is followed by a wait, because the app answers it through calls to the server and only
 * afterwards updates the switch and its settings. The refusal test swaps the handlers of socket
 * aliases on the stub server so that removing or registering a token fails.
 */
package com.torvalin.mobilechat.pages;

import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Switch;
import android.widget.TextView;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.mobilechat.BuildConfig;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PagesTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new PagesTestSupport();
        // Granted for every test, so the app runs as on a phone where notifications are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        // Closes the socket and stops the stub server after each test, whatever the test left
        // behind.
        support.stop();
    }

    /** The settings page of a logged-in user whose push token the log-in registered; returns its switch. */
    private Switch settings(MainActivity activity) {
        Set<String> tokens = pushTokens();
        // The set is the server's live one, read once; the wait ends when the log-in's
        // registration adds the token to it.
        waitUntil(() -> !tokens.isEmpty());
        PagesTestSupport.page(activity, R.id.navigation_settings, SettingsPage.class);
        // Runs the work the page posted to the main looper, so its views hold the user's data
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.switchCompat);
    }

    private Set<String> pushTokens() {
        return support.server().chat().userForToken(StaticObject.mGUID).pushTokens;
    }

    /** A18: version and user; the switch removes the push token from the server and registers a new one. */
    @Test
    public void settingsShowTheUserAndSwitchPushOffAndOn() {
        MainActivity activity = support.mainScreen("anna", "anna123");
        Switch notifications = settings(activity);
        assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals("Anna Kovac", ((TextView) activity.findViewById(R.id.txtFirstLastName)).getText().toString());
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.txtChatName)).getText().toString());
        assertTrue(notifications.isChecked());

        notifications.performClick();
        // Both are awaited: the server drops the token, and then the app turns its setting off and
        // clears the stored key.
        waitUntil(() -> pushTokens().isEmpty() && !PrefUtils.getNotificationEnabled(context));
        assertTrue(TextUtils.isEmpty(PrefUtils.getNotificationKey(context)));

        notifications.performClick();
        waitUntil(() -> PrefUtils.getNotificationEnabled(context));
        // The new key is the server's only token, so the old one did not come back.
        assertEquals(Set.of(PrefUtils.getNotificationKey(context)), pushTokens());
        assertTrue(notifications.isChecked());
    }

    /** When the server refuses, the switch and the setting stay as they were; a token it no longer holds counts as removed. */
    @Test
    public void switchStaysAsItWasWhenTheServerRefuses() throws Exception {
        MainActivity activity = support.mainScreen("anna", "anna123");
        Switch notifications = settings(activity);
        // answer returns the handler the alias had, kept here so it can be put back.
        StubServer.Handler remove = support.answer("CHATREMOVEFBTOKEN", call -> {
            throw new IllegalStateException("push service down");
        });

        notifications.performClick();
        // The click turns the switch off at first; after the failed call it comes back on.
        waitUntil(notifications::isChecked);
        assertTrue(PrefUtils.getNotificationEnabled(context));
        assertFalse(pushTokens().isEmpty());

        support.answer("CHATREMOVEFBTOKEN", remove);
        // The server's set is emptied while the usual remove handler is back, so the click asks it
        // to drop a token it does not hold.
        pushTokens().clear();
        notifications.performClick();
        waitUntil(() -> !PrefUtils.getNotificationEnabled(context));
        assertFalse(notifications.isChecked());

        // Left in place until tearDown stops the support.
        support.answer("CHATADDFBTOKEN", call -> {
            throw new IllegalStateException("push service down");
        });
        notifications.performClick();
        waitUntil(() -> !notifications.isChecked());
        assertFalse(PrefUtils.getNotificationEnabled(context));
    }
}
