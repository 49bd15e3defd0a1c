package com.torvalin.mobilechat.activity;

import static com.torvalin.mobilechat.AppTestSupport.isShown;
import static com.torvalin.mobilechat.AppTestSupport.nextStarted;
import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_login.LocaleManager;
import com.torvalin.cvs_login.R;
import com.torvalin.mobilechat.AppTestSupport;
import com.torvalin.mobilechat.MobileChatApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();

    }

    @After
    public void tearDown() {
        app.stop();
    }

    private static LoginActivity startWithForm(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitUntil(() -> isShown(activity, R.id.login_form));
        return activity;
    }

    private static String text(LoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A2: the right password logs in, keeps the session and opens the main screen. */
    @Test
    public void logInWithUserAndPasswordOpensMainScreen() {
        app.logIn("anna", "anna123");

        assertEquals("101", StaticObject.ChatID);
        assertEquals(StaticObject.mGUID, PrefUtils.getTokenAuthData(context));
        assertEquals("anna", app.server.chat().userForToken(StaticObject.mGUID).login);
    }

    /** A2: a wrong password shows the server's refusal on the form and stays there. */
    @Test
    public void wrongPasswordShowsTheRefusal() {
        LoginActivity activity = startWithForm(null);

        app.typeLogin(activity, "anna", "wrong");

        waitUntil(() -> isShown(activity, R.id.txt_error) && isShown(activity, R.id.login_form));
        assertEquals(activity.getString(R.string.websocket_INVALID_LOGIN_USERNAME_PASSWORD), text(activity, R.id.txt_error));
        assertNull(nextStarted(activity));
    }

    /** A log-in answer that arrives after the screen was closed is dropped without a crash. */
    @Test
    public void loginAnswerAfterTheScreenClosedIsDropped() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil(() -> isShown(controller.get(), R.id.login_form));
        StaticObject.clearLog();

        synchronized (app.server.chat()) { // the server answers once the screen is gone
            app.typeLogin(controller.get(), "anna", "anna123");
            controller.pause().stop().destroy();
        }

        waitUntil(() -> Arrays.toString(StaticObject.mLogList.toArray()).contains("authenticate responseOk"));
    }

    /** A2: empty fields are refused before anything is sent. */
    @Test
    public void emptyFieldsAreNamed() {
        LoginActivity activity = startWithForm(null);

        app.typeLogin(activity, "", "");
        assertEquals(activity.getString(R.string.login_please_enter_username_password), text(activity, R.id.txt_error));
        app.typeLogin(activity, "", "anna123");
        assertEquals(activity.getString(R.string.login_please_enter_username), text(activity, R.id.txt_error));
        app.typeLogin(activity, "anna", "");
        assertEquals(activity.getString(R.string.login_please_enter_password), text(activity, R.id.txt_error));
        assertTrue(isShown(activity, R.id.login_form));
    }

    /** A3: the next start logs in with the stored session, without the form. */
    @Test
    public void nextStartLogsInWithTheStoredSession() {
        app.logIn("anna", "anna123");
        String session = StaticObject.mGUID;

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();

        waitUntil(() -> MainActivity.class.getName().equals(nextStarted(next)));
        assertFalse(isShown(next, R.id.login_form));
        assertEquals(session, StaticObject.mGUID);
    }

    /** A3: a session the server ended is renewed with the remember-me cookie. */
    @Test
    public void endedSessionIsRenewedWithTheRememberMeCookie() {
        app.logIn("anna", "anna123");
        String oldSession = StaticObject.mGUID;
        app.server.chat().endSessions("anna");

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();

        waitUntil(() -> MainActivity.class.getName().equals(nextStarted(next)));
        assertNotEquals(oldSession, StaticObject.mGUID);
        assertEquals("anna", app.server.chat().userForToken(StaticObject.mGUID).login);
    }

    /** NO_LOGIN: without remember-me a refused session brings the form back and drops the session. */
    @Test
    public void refusedSessionWithoutRememberMeShowsTheForm() {
        app.logIn("anna", "anna123");
        PrefUtils.setTokenAuthData(context, StaticObject.mGUID, StaticObject.LoginToken, StaticObject.UserID,
                StaticObject.ChatID, false, StaticObject.UserChatName, StaticObject.UserFirstLastName, StaticObject.GPSDriverID);
        app.server.chat().endSessions("anna");

        LoginActivity next = startWithForm(null);

        assertNull(nextStarted(next));
        assertEquals("", PrefUtils.getTokenAuthData(context));
    }

    /** A4: the language picked on the log-in spinner is kept and used by the main screen. */
    @Test
    public void spinnerLanguageIsKeptForTheMainScreen() {
        LoginActivity activity = startWithForm(null);
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertTrue(spinner.isShown());
        int german = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("de".equals(((Locale) spinner.getItemAtPosition(i)).getLanguage())) {
                german = i;
            }
        }

        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(german);
        waitUntil(() -> "de".equals(LocaleManager.getStoredAppLanguage(context, null)));
        app.typeLogin(activity, "anna", "anna123");
        waitUntil(() -> MainActivity.class.getName().equals(nextStarted(activity)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** A4: a change of the system language sends the user back to a fresh log-in. */
    @Test
    public void systemLanguageChangeForcesAFreshLogin() {
        app.logIn("anna", "anna123");

        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        ((MobileChatApplication) context).onResume(); // the app's ON_RESUME, as ProcessLifecycleOwner sends it

        Intent forced = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), forced.getComponent().getClassName());
        LoginActivity login = startWithForm(forced);
        assertEquals("", PrefUtils.getTokenAuthData(context));
        assertNull(nextStarted(login));
    }

    /** A24: after the log-in the crash reports carry the user. */
    @Test
    public void loginSetsTheCrashReportingKeys() {
        app.logIn("anna", "anna123");

        String log = ShadowLog.getLogsForTag("FirebaseCrashlytics").toString();
        assertTrue(log, log.contains("userId=11"));
        assertTrue(log, log.contains("user_name=Anna Kovac"));
    }

    /** The push token is registered with the server for the new session while notifications are on. */
    @Test
    public void loginRegistersThePushTokenWhenNotificationsAreOn() {
        assertTrue(PrefUtils.getNotificationEnabled(context));

        app.logIn("anna", "anna123");

        waitUntil(() -> !app.server.chat().userForToken(StaticObject.mGUID).pushTokens.isEmpty());
        assertTrue(app.server.chat().userForToken(StaticObject.mGUID).pushTokens.contains(PrefUtils.getNotificationKey(context)));
    }

    /** A tapped notification's message is handed to the messages page once logged in. */
    @Test
    public void notificationMessageIsHandedOnAfterLogin() {
        LoginActivity activity = startWithForm(new Intent(context, LoginActivity.class).putExtra("MessageID", "1001"));

        app.typeLogin(activity, "anna", "anna123");

        waitUntil(() -> MainActivity.class.getName().equals(nextStarted(activity)));
        assertEquals("1001", MobileChatApplication.NotificationMessageID);
    }
}
