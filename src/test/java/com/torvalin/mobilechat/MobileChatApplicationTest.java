/*
 * Checks what the app's own Application start leaves in place, since Robolectric runs that start
 * before each test. It covers the notification channel, the notification preference, the default
 * chat host for HTTP and socket, and a Room round-trip. It also covers warning and error
 * forwarding from the start's logging tree, alias lookup of the environment, and the declared
 * backup agent.
 */
package com.torvalin.mobilechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.net.NetSingleton;
import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.mobilechat.room_database.Message;
import com.torvalin.mobilechat.room_database.MessageEntity;
import com.torvalin.mobilechat.room_database.Recipient;
import com.torvalin.mobilechat.utils.pref.ChatPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class MobileChatApplicationTest {

    /**
     * The Application instance Robolectric created and started for this test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A1: the start prepares the database, the prefs, the notification channel and the chat host. */
    @Test
    public void appStartPreparesDatabasePrefsChannelAndConnections() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The channel id comes from the app's resources, and the channel must exist without any
        // screen having opened.
        assertNotNull(notifications.getNotificationChannel(context.getString(R.string.default_notification_channel_id)));
        assertTrue(PrefUtils.getNotificationEnabled(context));
        // Without a log-in, the network and socket singletons keep the default environment set at
        // start.
        assertEquals("https://mobileweb.chatservice.example", NetSingleton.getInstance().getEnvironment().getUrl());
        assertEquals("wss://mobileweb.chatservice.example/WebSocketServer.ashx",
                SocketSingleton.getInstance().getEnvironment().getSocketUrl());

        MessageEntity entity = new MessageEntity();
        entity.setMessageID("7");
        entity.setChatClientType(ChatClientType.VEHICLE);
        Message message = new Message();
        message.setMessageEntity(entity);
        message.setRecipient(new ArrayList<>());
        // Stores a message with an empty recipient list, then reads it back by ID "7" to check
        // that the client-type enum survives storage.
        MobileChatApplication.db().messageDao().insertOrUpdate(message);

        assertEquals(ChatClientType.VEHICLE, MobileChatApplication.db().messageDao().findByID("7").getMessageEntity().getChatClientType());
        // The database file must exist on disk under the name "cvs20".
        assertTrue(context.getDatabasePath("cvs20").exists());
    }

    /** New recipients are read back, not the ones read before. */
    @Test
    public void recipientsReadBackAfterTheyChange() {
        Message message = new Message();
        message.setMessageEntity(new MessageEntity());
        message.setRecipient(new ArrayList<>());
        assertTrue(message.getRecipient().isEmpty());
        Recipient bor = new Recipient();
        bor.setChatClientID("102");

        // Replacing the list after getRecipient was already read must change what getRecipient
        // returns.
        message.setRecipient(Collections.singletonList(bor));

        assertEquals("102", message.getRecipient().get(0).getChatClientID());
    }

    /** The start's crash-reporting tree reports warnings and errors, not debug and info lines. */
    @Test
    public void crashReportsTakeWarningsAndErrorsOnly() {
        // Clears captured logs, so lines from the start or from earlier tests do not count.
        ShadowLog.reset();
        Timber.d("debug line");
        Timber.i("info line");
        // Debug and info lines must leave no WARN entry under the reporting tag.
        assertFalse(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(log -> log.type == Log.WARN));

        Timber.w("warning line");
        Timber.e("error line");
        assertTrue(reported("warning line"));
        assertTrue(reported("error line"));
    }

    /**
     * The reporting tree is expected to log each warning or error as a throwable whose message is
     * the logged text, so the text is matched against that message.
     */
    private static boolean reported(String message) {
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(log -> log.throwable != null && message.equals(log.throwable.getMessage()));
    }

    /** The alias stored at log-in brings back the chat host on the next start, not another one. */
    @Test
    public void storedEnvironmentAliasFindsTheChatHost() {
        CvsWebEnvironment chat = NetSingleton.getInstance().getEnvironment();

        // Looking up the current environment by its own alias must give back the same URL, not
        // that of another environment.
        assertEquals(chat.getUrl(), CvsWebEnvironment.getEnvironmentByAlias(chat.getAlias()).getUrl());
    }

    /** A23: the backup agent is the app's, and a restore marks the app as reinstalled. */
    @Test
    public void backupAgentIsDeclaredAndRestoreMarksReinstall() {
        assertEquals(ChatBackupAgent.class.getName(), context.getApplicationInfo().backupAgentName);

        // Robolectric builds and creates the backup agent, then onRestoreFinished is called
        // directly, as after a restore.
        Robolectric.buildBackupAgent(ChatBackupAgent.class).create().get().onRestoreFinished();

        assertTrue(ChatPrefUtils.getIsAppReinstall(context));
    }
}
