/*
 * Stores the app's chosen language in the default shared preferences and applies it to a Context.
 * setLocale reapplies the stored choice, falling back to the device locale's language, while
 * setNewLocale saves the new choice first. Both go through updateResources, which also changes the
 * process-wide default Locale and updates the given Resources in place, so callers should use the
 * Context it returns.
 */
package com.torvalin.cvs_login;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

import timber.log.Timber;

public class LocaleManager {
    private static final String APP_LANGUAGE = "com.torvalin.APP_LANGUAGE_PREFERENCE";

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    public static String getStoredAppLanguage(Context c, String defaultLang) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(APP_LANGUAGE, defaultLang);
    }

    public static String getLanguage(Context context) {
        String defaultLanguage = Locale.getDefault().getLanguage();
        return getStoredAppLanguage(context, defaultLanguage);
    }

    private static void persistLanguage(Context c, String language) {
        // apply() writes to disk in the background, but the new value is visible to
        // getStoredAppLanguage at once.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(APP_LANGUAGE, language).apply();
    }

    private static Context updateResources(Context context, String language) {
        // With a null language or context, nothing changes and the input context is returned as
        // is.
        if (language == null) {
            Timber.e("updateResources language is null!");
            return context;
        }

        if (context == null) {
            Timber.e("updateResources context is null!");
            return context;
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();

        config.setLocale(locale);
        context = context.createConfigurationContext(config);

        // This also updates the original context's resources, so code that still holds the old
        // context sees the new language.
        res.updateConfiguration(config, res.getDisplayMetrics());

        return context;
    }
}
