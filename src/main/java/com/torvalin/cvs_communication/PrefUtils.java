/*
 * Persists session credentials, user identifiers, notification settings, reconnect parameters and
 * the chosen backend environment in one private SharedPreferences file, each value under its own
 * fixed key. Every setter opens an editor, writes one or more keys and commits synchronously;
 * every getter returns a fixed default when its key has never been written. setTokenAuthData,
 * after a successful commit, calls StaticObject.initWithPersistedData so the in-memory session
 * fields match what was stored, and clearTokenAuthData reuses that path to blank the session
 * before also blanking the subdomain and environment alias.
 */
package com.torvalin.cvs_communication;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

public class PrefUtils {
	private static final String TAG = "PrefUtils";
	/**
	 * Name of the preferences file passed to getSharedPreferences; changing it or any key below
	 * makes previously stored values unreachable, so every getter would fall back to its default.
	 */
	private static final String PREFS_FILE = "ctze5bcx";

	private static final String KEY_COOKIE_ACCESS_TOKEN = "nze6fgcvgcv";
	private static final String KEY_COOKIE_LOGIN_TOKEN = "gsdg33v";
	private static final String KEY_COOKIE_USER_ID = "hkk77393gjh";
	private static final String KEY_COOKIE_CHAT_ID = "sdh43zhreh43";
	private static final String KEY_COOKIE_DRIVER_ID = "gg44gg33f";
	private static final String KEY_COOKIE_REMEMBER = "gsdg333dd";
	private static final String KEY_COOKIE_CHAT_NAME = "sdg3255gd";
	private static final String KEY_COOKIE_CLIENT_FIRST_NAME = "gsdg3gd3g";

	private static final String KEY_NOTIFICATION_ENABLED = "3f5d2svs3";
	private static final String KEY_NOTIFICATION_KEY = "dfgfdg3443";

	private static final String KEY_EMAIL = "433fhhs3";
	private static final String KEY_EVENTID = "7sdh153";
	private static final String KEY_MODE = "423fwtee3";
	private static final String KEY_RECONNECT_NUM = "423gdg23t";
	private static final String KEY_RECONNECT_TIME = "jkj776jjj";

	private static final String KEY_USER_TYPE = "sdgd333cf";

	private static final String KEY_SUBDOMAIN = "ghfd333ggsd";
	private static final String KEY_ENV_ALIAS = "kljd209gf4skl";

	/**
	 * Looks the preferences up by name on every call, so all methods here read and write the same
	 * store regardless of which Context instance is passed.
	 */
	private static SharedPreferences getPrefs(Context applicationContext) {
		return applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	public static void clearTokenAuthData(Context applicationContext)
	{
		// Writes blank values instead of removing keys, so after clearing getUserID returns ""
		// rather than its "-1" default and getRemember returns false rather than true; the
		// StaticObject refresh in setTokenAuthData copies those blanks into memory.
		setTokenAuthData(applicationContext, "", "", "", "", false, "", "", "");
		setSubdomain(applicationContext, "");
		setWebEnvironmentAlias(applicationContext, "");
	}

	/**
	 * Parameter order differs from the write order: driverID is the last argument although it is
	 * stored fifth, which matters when reading positional calls such as the one in
	 * clearTokenAuthData.
	 */
	public static void setTokenAuthData(Context applicationContext, String accessToken, String loginToken, String userID, String chatID, boolean remember, String chatName,
										String clientFirstLastName, String driverID)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putString(KEY_COOKIE_ACCESS_TOKEN, accessToken);
		editor.putString(KEY_COOKIE_LOGIN_TOKEN, loginToken);
		editor.putString(KEY_COOKIE_USER_ID, userID);
		editor.putString(KEY_COOKIE_CHAT_ID, chatID);
		editor.putString(KEY_COOKIE_DRIVER_ID, driverID);
		editor.putBoolean(KEY_COOKIE_REMEMBER, remember);
		editor.putString(KEY_COOKIE_CHAT_NAME, chatName);
		editor.putString(KEY_COOKIE_CLIENT_FIRST_NAME, clientFirstLastName);

		// commit blocks until the write finishes and reports success; only then is StaticObject
		// refreshed, so on failure the in-memory session keeps its previous values.
		boolean commitSuccess = editor.commit();
		Timber.d("setTokenAuthData();");
		if(commitSuccess) {
			StaticObject.initWithPersistedData(applicationContext);
		}
	}

	public static String getTokenAuthData(Context applicationContext)
	{
		return getPrefs(applicationContext).getString(KEY_COOKIE_ACCESS_TOKEN, "");
	}

	public static String getLoginTokenData(Context applicationContext)
	{
		return getPrefs(applicationContext).getString(KEY_COOKIE_LOGIN_TOKEN, "");
	}

	public static boolean getRemember(Context applicationContext)
	{
		// Defaults to true when nothing has been stored, matching the initial value of
		// StaticObject.Remember.
		return getPrefs(applicationContext).getBoolean(KEY_COOKIE_REMEMBER, true);
	}

	public static String getUserID(Context applicationContext)
	{
		// The "-1" default here and for the chat and driver IDs matches the initial values of the
		// corresponding StaticObject fields.
		return getPrefs(applicationContext).getString(KEY_COOKIE_USER_ID, "-1");
	}

	public static String getChatID(Context applicationContext)
	{
		return getPrefs(applicationContext).getString(KEY_COOKIE_CHAT_ID, "-1");
	}

	public static String getDriverID(Context applicationContext)
	{
		return getPrefs(applicationContext).getString(KEY_COOKIE_DRIVER_ID, "-1");
	}

	public static String getClientChatName(Context applicationContext)
	{
		return getPrefs(applicationContext).getString(KEY_COOKIE_CHAT_NAME, "");
	}

	public static String getClientFirstLastName(Context applicationContext)
	{
		return getPrefs(applicationContext).getString(KEY_COOKIE_CLIENT_FIRST_NAME, "");
	}

	//region NOTIFICATION

	public static void setNotificationEnabled(Context applicationContext, boolean enabled)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putBoolean(KEY_NOTIFICATION_ENABLED, enabled);

		// Unlike setTokenAuthData, this and the other single-value setters do not check the commit
		// result or refresh any in-memory state.
		editor.commit();
	}

	public static boolean getNotificationEnabled(Context applicationContext)
	{
		return getPrefs(applicationContext).getBoolean(KEY_NOTIFICATION_ENABLED, false);
	}

	public static void setNotificationKey(Context applicationContext, String data)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putString(KEY_NOTIFICATION_KEY, data);

		editor.commit();
	}

	public static String getNotificationKey(Context applicationContext)
	{
		return getPrefs(applicationContext).getString(KEY_NOTIFICATION_KEY, "");
	}

    //endregion NOTIFICATION

	public static void setEmailRegister(Context applicationContext, String data)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putString(KEY_EMAIL, data);

		editor.commit();
	}

	public static String getEmailRegister(Context applicationContext)
	{
		return getPrefs(applicationContext).getString(KEY_EMAIL, "");
	}

	public static void setEventID(Context applicationContext, int data)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putInt(KEY_EVENTID, data);

		editor.commit();
	}

	public static int getEventID(Context applicationContext)
	{
		// Defaults to 0 when no event ID has been stored.
		return getPrefs(applicationContext).getInt(KEY_EVENTID, 0);
	}

	public static void setMode(Context applicationContext, int data)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putInt(KEY_MODE, data);

		editor.commit();
	}

	public static int getMode(Context applicationContext)
	{
		// Defaults to 2 when no mode has been stored.
		return getPrefs(applicationContext).getInt(KEY_MODE, 2);

	}

	public static void setReconnectNum(Context applicationContext, int data)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putInt(KEY_RECONNECT_NUM, data);

		editor.commit();
	}

	public static int getReconnectNum(Context applicationContext)
	{
		// Defaults to 3 when no reconnect count has been stored.
		return getPrefs(applicationContext).getInt(KEY_RECONNECT_NUM, 3);

	}

	public static void setReconnectTime(Context applicationContext, int data)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putInt(KEY_RECONNECT_TIME, data);

		editor.commit();
	}

	public static int getReconnectTime(Context applicationContext)
	{
		// Defaults to 3000 when no reconnect time has been stored.
		return getPrefs(applicationContext).getInt(KEY_RECONNECT_TIME, 3000);

	}

	public static void setUserType(Context applicationContext, int userType)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putInt(KEY_USER_TYPE, userType);

		editor.commit();
	}

	public static int getUserType(Context applicationContext)
	{
		// Defaults to 5 when unset, and every read is also logged through Timber at error level.
		int result = getPrefs(applicationContext).getInt(KEY_USER_TYPE, 5);
		Timber.e("User type " + "" + result);
		return  result;
	}

	public static void setSubdomain(Context applicationContext, String data)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putString(KEY_SUBDOMAIN, data);

		editor.commit();
	}

	public static String getSubdomain(Context applicationContext)
	{
		return getPrefs(applicationContext).getString(KEY_SUBDOMAIN, "");
	}

	public static void setWebEnvironmentAlias(Context applicationContext, String data)
	{
		SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
		editor.putString(KEY_ENV_ALIAS, data);

		editor.commit();
	}

	public static String getWebEnvironmentAlias(Context applicationContext)
	{
		// The "" default, like the blank written by clearTokenAuthData, makes
		// CvsWebEnvironment.getEnvironmentByAlias return null for the stored alias.
		return getPrefs(applicationContext).getString(KEY_ENV_ALIAS, "");
	}
}
