/*
 * Groups unrelated static Android helpers into nested holder classes by topic: soft keyboard, a
 * shared date format, a fade animation and dp conversion, permission and network checks, a
 * blank-string test, random numbers and locale switching. The helpers don't call one another; each
 * reads what it needs from its arguments or from system services, and the one DateFormat field is
 * the only shared state.
 */
package com.torvalin.cvs_utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Small helpers shared by the cvs_* libraries and the app, grouped by topic.
 */
public final class CvsUtils {

    /**
     * Only the nested classes carry members, so the outer class is never instantiated.
     */
    private CvsUtils() {
    }

    public static final class Keyboard {
        public static void showKeyboardForField(View view) {
            // getSystemService can return null, so both keyboard helpers do nothing rather than
            // fail when no input method service is found.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        public static void hideKeyboardForField(View view) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hiding goes through the window token of the view, so it acts on the window the
                // view is attached to rather than on the view itself.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static final class Date {
        /** The default-locale date format; the checklist adapters parse stored dates with DateFormat.getDateInstance(). */
        public static final DateFormat FORMAT_STANDARD_DISPLAY_DATE = DateFormat.getDateInstance();
    }

    public static final class Res {
        /** Fades from fully visible to invisible over the given time. */
        public static AlphaAnimation fadeOutFadeInAnimation(long durationMs) {
            // No fill-after is set, so the view returns to its own alpha once the animation ends.
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(durationMs);
            return animation;
        }

        public static int dpToPx(int dp) {
            // Uses the system display density rather than a Context's, e.g. 10 dp at density 2.75
            // gives 27.5, which Math.round turns into 28 px.
            return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
        }
    }

    public static final class Permissions {
        public static boolean isPermissionGranted(Context context, String permission) {
            // Any answer other than PERMISSION_GRANTED, including denied, gives false.
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static final class Strings {
        /** True for null, "" and any casing of the text "null". */
        public static boolean isEmptyOrEqNull(String s) {
            // The null test comes first so isEmpty is never called on null; the text isn't
            // trimmed, so " null " returns false.
            return s == null || s.isEmpty() || s.equalsIgnoreCase("null");
        }
    }

    public static final class Network {
        public static boolean isDataNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // With no active network the capabilities come back null and the result is false; a
            // true result only means the network declares internet access, not that it was
            // validated.
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
    }

    public static final class Number {
        /** Uniform random number in [min, max]. */
        public static int getRandom(int min, int max) {
            // nextInt excludes its upper bound, hence max + 1, e.g. getRandom(1, 6) calls
            // nextInt(1, 7) and yields 1 to 6; min equal to max returns min, and min greater than
            // max makes nextInt throw IllegalArgumentException.
            return ThreadLocalRandom.current().nextInt(min, max + 1);
        }
    }

    public static final class Locales {
        /** The device locale; Locale.getDefault() may have been replaced by the app language. */
        public static Locale getSystemLocale() {
            // Resources.getSystem is not changed by applyNewApplicationLanguage, so this keeps
            // returning the first of the device's preferred locales.
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }

        /** Makes the language the default locale and applies it to the activity's and the application's resources. */
        @SuppressWarnings("deprecation")
        public static void applyNewApplicationLanguage(Activity activity, String language) {
            Locale locale = new Locale(language);
            // Locale.setDefault applies to the whole process; formatters created earlier, such as
            // FORMAT_STANDARD_DISPLAY_DATE, which is built once when its class loads, keep their
            // old locale.
            Locale.setDefault(locale);
            // The activity and the application context hold separate Resources, so both are
            // updated for strings loaded through either to match.
            Resources[] targets = {activity.getResources(), activity.getApplicationContext().getResources()};
            for (Resources res : targets) {
                // A copy is edited so the live configuration isn't changed before
                // updateConfiguration applies it.
                Configuration config = new Configuration(res.getConfiguration());
                config.setLocale(locale);
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
    }
}
