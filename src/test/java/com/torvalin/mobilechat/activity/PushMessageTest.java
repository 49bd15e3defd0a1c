/*
 * Robolectric tests of what a push does in the app. One test feeds a push with a badge count into
 * the messaging service and checks the broadcast meant for the launcher. The other starts login
 * with push data as extras and checks that the main screen then opens the chat the push points to.
 * The second test runs against the stub server and stops the shared socket and the server in
 * finally, so a failure doesn't leave them running for later tests.
 */
package com.torvalin.mobilechat.activity;

import static com.torvalin.mobilechat.AppTestSupport.isShown;
import static com.torvalin.mobilechat.AppTestSupport.nextStarted;
import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.mobilechat.AppTestSupport;
import com.torvalin.mobilechat.MyFirebaseMessagingService;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** A20: a push's badge count goes to the launcher's app badge. */
    @Test
    public void pushSetsTheAppBadge() {
        // Registers a launcher component for the badge-update intent, so resolving that intent
        // finds a receiver to broadcast to.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"), launcher);

        // create then startCommand runs the service on a messaging-event intent whose Badge extra
        // is the string "3".
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("Badge", "3")).create().startCommand(0, 1);

        // Takes the first recorded broadcast that carries badge_count; get throws if none was
        // sent.
        Intent badge = shadowOf(context).getBroadcastIntents().stream().filter(i -> i.hasExtra("badge_count")).findFirst().get();
        assertEquals(3, badge.getIntExtra("badge_count", 0));
    }

    /** A20: a tapped push (its data reach the launcher as extras) opens its chat once logged in. */
    @Test
    public void tappedPushOpensItsChat() throws Exception {
        ChatActivityTest.newProcess();
        AppTestSupport app = new AppTestSupport();
        try {
            // The MessageID extra carries the push data, as when a tapped notification starts the
            // launcher activity.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    new Intent(context, LoginActivity.class).putExtra("MessageID", "1001")).setup().get();
            waitUntil(() -> isShown(login, com.torvalin.cvs_login.R.id.login_form));
            app.typeLogin(login, "anna", "anna123");
            // Login counts as done once LoginActivity asks to start MainActivity. Robolectric only
            // records that request, so the test builds MainActivity itself.
            waitUntil(() -> MainActivity.class.getName().equals(nextStarted(login)));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

            waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent chat = shadowOf(main).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            // Expects the stub server's message 1001 to belong to the chat with ID 00000102.
            assertEquals("00000102", GsonUtils.fromJson(chat.getStringExtra("group"), CustomGroup.class).ID);
        } finally {
            // The socket singleton outlives the test, so it is stopped here before the server.
            SocketSingleton.getInstance().stopWebSocket(true);
            app.stop();
        }
    }
}
