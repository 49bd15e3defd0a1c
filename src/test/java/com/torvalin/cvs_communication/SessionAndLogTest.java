/*
 * Checks that the stored log-in session is copied into StaticObject's static fields and wiped
 * again. It also checks that the log keeps entries newest first in memory while appending them
 * oldest first to log.txt in the app's external files directory.
 */
package com.torvalin.cvs_communication;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionAndLogTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void storedSessionIsRestoredIntoStaticObjectAndClearedAgain() {
        PrefUtils.setTokenAuthData(ctx, "tok-1", "cookie-1", "5", "12", false, "anna", "Anna Berg", "77");
        // These fields are preset to values unlike the stored ones, so each assertion below shows
        // the restore overwrote it.
        StaticObject.mGUID = "";
        StaticObject.ChatID = "-1";
        StaticObject.Remember = true;

        StaticObject.initWithPersistedData(ctx);

        assertEquals("tok-1", StaticObject.mGUID);
        assertEquals("cookie-1", StaticObject.LoginToken);
        assertEquals("5", StaticObject.UserID);
        assertEquals("12", StaticObject.ChatID);
        assertEquals("77", StaticObject.GPSDriverID);
        assertEquals("anna", StaticObject.UserChatName);
        assertEquals("Anna Berg", StaticObject.UserFirstLastName);
        assertFalse(StaticObject.Remember);

        // Clearing also resets the matching StaticObject fields to empty strings, not to the -1
        // defaults that a never-stored session reads.
        PrefUtils.clearTokenAuthData(ctx);
        assertEquals("", PrefUtils.getTokenAuthData(ctx));
        assertEquals("", StaticObject.mGUID);
        assertEquals("", StaticObject.ChatID);
    }

    @Test
    public void neverStoredSessionReadsTheDefaults() {
        // Robolectric gives each test a fresh application with empty preferences, so nothing is
        // stored here even though the first test stored a session.
        StaticObject.initWithPersistedData(ctx);
        assertEquals("", StaticObject.mGUID);
        assertEquals("-1", StaticObject.UserID);
        assertEquals("-1", StaticObject.ChatID);
        assertTrue(StaticObject.Remember);
    }

    @Test
    public void logKeepsNewestFirstInMemoryAndAppendsToTheFile() throws Exception {
        // mLogList is static and outlives a test, so it is emptied first to make the counts below
        // exact.
        StaticObject.clearLog();
        StaticObject.saveToLog(ctx, "first");
        StaticObject.saveToLog(ctx, "Caller", "second");
        // An empty message is kept as-is, without the timestamp and dash the other entries get.
        StaticObject.saveToLog(ctx, "");

        List<String> log = StaticObject.mLogList;
        assertEquals(3, log.size());
        assertEquals("", log.get(0));
        assertTrue(log.get(1).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d - Caller: second"));
        assertTrue(log.get(2).endsWith(" - first"));

        StaticObject.clearLog();
        assertTrue(StaticObject.mLogList.isEmpty());
        // clearLog empties only the in-memory list; the file still holds all three lines, with the
        // first message first.
        List<String> file = Files.readAllLines(new File(ctx.getExternalFilesDir(null), "log.txt").toPath());
        assertEquals(3, file.size());
        assertTrue(file.get(0).endsWith(" - first"));
        assertEquals("", file.get(2));
    }
}
