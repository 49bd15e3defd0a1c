/*
 * Holds process-wide mutable state: the current user's identity and session fields, an in-memory
 * log, a Context reference and the latest BLE device. initWithPersistedData copies the session
 * fields out of PrefUtils and is called by PrefUtils.setTokenAuthData after each successful
 * commit. saveToLog timestamps a line, prepends it to mLogList and appends it to log.txt through
 * writeStringAsFile.
 */
package com.torvalin.cvs_communication;

import android.content.Context;

import com.torvalin.cvs_communication.bluetooth.models.BleDeviceCustom;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class StaticObject {

    private static String TAG = "StaticObject";

    /**
     * These initial values match the PrefUtils getter defaults, so fields read the same before and
     * after initWithPersistedData on a fresh install.
     */
    public static String UserID = "-1";
    public static String UserChatName = "";
    public static String UserFirstLastName = "";
    public static String ChatID = "-1";
    public static String GPSDriverID = "-1";
    public static String LoginToken = "";

    public static boolean Remember = true;
    public static boolean fullLog =false;

    /**
     * Newest entries are kept at index 0. The list grows until clearLog() is called. It is
     * synchronized, as lines are logged from background threads too.
     */
    public static List<String> mLogList = Collections.synchronizedList(new ArrayList<>());

	public static Context mainActivityContext = null;

    /**
     * Relative name resolved against the app-specific external files directory in
     * writeStringAsFile.
     */
    private static String filePath = "log.txt";

	/**
	 * Filled from the stored access token by initWithPersistedData.
	 */
	public static String mGUID = "";

	//ble
	public static BleDeviceCustom mLatestBleDevice = null;

    public static void saveToLog(final Context context, final String line)
    {
        Timber.d(line);
        try {
            // An empty line is written as a bare blank line with no timestamp; a null line throws
            // at equals, which the surrounding catch absorbs, so nothing is stored.
            if(line.equals(""))
            {
                writeStringAsFile(context, "");
                mLogList.add(0, "");
            }
            else
            {
                Calendar calendar = Calendar.getInstance();
                // A new formatter is built per call because SimpleDateFormat holds mutable state
                // and this method can run on several threads; lines look like "dd.MM.yyyy HH:mm:ss
                // - text".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                String apendedLine = simpleDateFormat.format(calendar.getTime()) + " - " + line;
                // The list is prepended (newest first) while the file is appended (oldest first),
                // so the two hold the same lines in opposite order.
                mLogList.add(0, apendedLine);
                writeStringAsFile(context, apendedLine);
            }
        } catch (Exception e) {
            // Error writing file
        }
    }

    /**
     * Same as the overload above, but uses caller as the Timber tag and inserts "caller: " after
     * the timestamp dash.
     */
    public static void saveToLog(final Context context, String caller, final String line)
    {
        Timber.tag(caller).d(line);
        try {
            if(line.equals(""))
            {
                writeStringAsFile(context, "");
                mLogList.add(0, "");
            }
            else
            {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                String apendedLine = simpleDateFormat.format(calendar.getTime()) + " - " + caller + ": " + line;
                mLogList.add(0, apendedLine);
                writeStringAsFile(context, apendedLine);
            }
        } catch (Exception e) {
            // Error writing file
        }
    }

    public static void clearLog()
    {
        // Empties only the in-memory list; log.txt keeps every line written so far.
        mLogList.clear();
    }

    public static void writeStringAsFile(final Context context, final String fileContents) {
        try {
            File file = new File(context.getExternalFilesDir(null), filePath);
            // FileWriter in append mode, so the file grows across calls and app launches; each
            // call opens, writes one line plus a line separator, and closes the file.
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            out.write(fileContents);
            out.newLine();
            out.close();
        } catch (IOException e) {
            Timber.e(e, "Error writing to file");
        }
    } 

    public static void initWithPersistedData(Context applicationContext) {
        // Reads back all eight session values through the PrefUtils getters, so keys that were
        // never written produce those getters' defaults.
        mGUID = PrefUtils.getTokenAuthData(applicationContext);
        UserID = PrefUtils.getUserID(applicationContext);
        ChatID = PrefUtils.getChatID(applicationContext);
        GPSDriverID = PrefUtils.getDriverID(applicationContext);
        UserChatName = PrefUtils.getClientChatName(applicationContext);
        LoginToken = PrefUtils.getLoginTokenData(applicationContext);
        UserFirstLastName = PrefUtils.getClientFirstLastName(applicationContext);
        Remember = PrefUtils.getRemember(applicationContext);
    }
}
