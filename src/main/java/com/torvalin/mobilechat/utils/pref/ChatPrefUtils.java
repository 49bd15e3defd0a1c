/*
 * Keeps chat state in one private SharedPreferences file: a last-message date string, a temporary
 * message text, and reinstall and first-launch flags. Each accessor opens the file through
 * getPrefs and reads or writes one fixed key, and each getter returns a default when its key is
 * absent. The string setters write with commit, which finishes the write before returning, while
 * the boolean setters use apply, which writes in the background.
 */
package com.torvalin.mobilechat.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvalin.mobilechat.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class ChatPrefUtils {
    /**
     * Changing the file name or any key constant leaves values already saved under the old name
     * unread, so the getters fall back to their defaults.
     */
    private static final String PREFS_FILE = "gsdg43trr";

    private static final String KEY_MESSAGES_TEMP_TEXT = "2533hfd35fd";
	private static final String KEY_LAST_MESSAGE_DATE = "25gf54g3g";
	private static final String KEY_IS_APP_REINSTALL = "t34534r344";
	private static final String KEY_IS_FIRST_LAUNCH = "r34634zf74";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

	public static void setLastMessageDate(Context context, String messageDate) {
		SharedPreferences.Editor preferenceEditor = getPrefs(context).edit();
		preferenceEditor.putString(KEY_LAST_MESSAGE_DATE, messageDate);
		preferenceEditor.commit();
	}

	/**
	 * With no stored date this returns the day one month before now; called on 31 March, Calendar
	 * clamps the result to the last day of February. A stored value is passed through
	 * DateUtils.getDateTime and reformatted as yyyy-MM-dd, which drops any time part.
	 */
	public static String getLastMessageDate(Context context) {
		SharedPreferences preferences = getPrefs(context);
		String lastDate = preferences.getString(KEY_LAST_MESSAGE_DATE, "-1");
		if (lastDate.equalsIgnoreCase("-1")) {
			Date currentDate = new Date();
			Calendar cal = Calendar.getInstance();
	        cal.setTime(currentDate);
	        cal.add(Calendar.MONTH, -1);
	        return DateUtils.getFromattedStringFromDate(cal.getTime(), "yyyy-MM-dd");
		} else {
			return DateUtils.getFromattedStringFromDate(DateUtils.getDateTime(lastDate), "yyyy-MM-dd");
		}
		
	}

	public static void setMessagesTempText(Context context, String data) {
		SharedPreferences.Editor preferenceEditor = getPrefs(context).edit();
		preferenceEditor.putString(KEY_MESSAGES_TEMP_TEXT, data);
		preferenceEditor.commit();
	}

	public static String getMessagesTempText(Context context) {
		SharedPreferences preferences = getPrefs(context);
		return preferences.getString(KEY_MESSAGES_TEMP_TEXT, "");
	}
	
	public static void setIsAppReinstall(Context context, boolean isReinstall) {
		SharedPreferences.Editor prefEditor = getPrefs(context).edit();
		prefEditor.putBoolean(KEY_IS_APP_REINSTALL, isReinstall).apply();
	}

	public static boolean getIsAppReinstall(Context context) {
		SharedPreferences preferences = getPrefs(context);
		return preferences.getBoolean(KEY_IS_APP_REINSTALL, false);
	}
	
	public static void setIsFirstLaunch(Context context, boolean isFirstLaunch) {
		SharedPreferences.Editor prefEditor = getPrefs(context).edit();
		prefEditor.putBoolean(KEY_IS_FIRST_LAUNCH, isFirstLaunch).apply();
	}

	public static boolean getIsFirstLaunch(Context context) {
		SharedPreferences preferences = getPrefs(context);
		// Defaults to true, so an absent key reads as a first launch until setIsFirstLaunch stores
		// false.
		return preferences.getBoolean(KEY_IS_FIRST_LAUNCH, true);
	}
}
