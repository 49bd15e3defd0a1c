/*
 * Registers two shared-preferences files with Android's key-value backup, each under a helper key
 * equal to its file name. After a restore completes, it records through ChatPrefUtils that the app
 * counts as reinstalled.
 */
package com.torvalin.mobilechat;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import com.torvalin.mobilechat.utils.pref.ChatPrefUtils;

public class ChatBackupAgent extends BackupAgentHelper {

    private static final String PREFS_FILE = "ctze5bcx"; // basic prefs
    private static final String CHAT_PREFS_FILE = "gsdg43trr"; //chat prefs

    @Override
    public void onCreate() {
        super.onCreate();

        // The helper key and the preferences file name are the same string, so each file's data is
        // saved and restored under its own key.
        addHelper(CHAT_PREFS_FILE, new SharedPreferencesBackupHelper(this, CHAT_PREFS_FILE));
        addHelper(PREFS_FILE, new SharedPreferencesBackupHelper(this, PREFS_FILE));
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();

        //After a restore from backup, the app is marked as reinstalled
        ChatPrefUtils.setIsAppReinstall(this,true);
    }
}
