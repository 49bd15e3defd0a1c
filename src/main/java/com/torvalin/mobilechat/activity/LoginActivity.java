package com.torvalin.mobilechat.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.cvs_login.LocaleManager;
import com.torvalin.cvs_login.LoginFragment;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.utils.FirebaseHelper;
import com.torvalin.mobilechat.utils.StringUtils;

import timber.log.Timber;

/**
 * The launcher: hosts LoginFragment, which logs in with the stored session or the form, and opens
 * MainActivity once logged in. Started again with CLEAR_TASK on log-out, on an authentication
 * error and, with IS_FORCED_LOGIN_ON_LANGUAGE_CHANGE, after a system language change; the latter
 * drops the stored session so the user logs in afresh.
 */
public class LoginActivity extends ChatCVSActivity implements LoginFragment.OnLoginListener {

    public static final String IS_FORCED_LOGIN_ON_LANGUAGE_CHANGE = "com.torvalin.mobilechat.activity.IS_FORCED_LOGIN_ON_LANGUAGE_CHANGE";
    /** Data key of a chat push; a tapped notification hands it over as an intent extra. */
    public static final String NOTIFICATION_MESSAGE_ID_EXTRA = "MessageID";

    private static final String[] SUPPORTED_LANGUAGES = {"en", "de"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AbstractActivity.setStatusBarGradiant(this);

        if (savedInstanceState == null) {
            showLoginFragment(getIntent().getBooleanExtra(IS_FORCED_LOGIN_ON_LANGUAGE_CHANGE, false));
        }
    }

    private void showLoginFragment(boolean deleteOldAuthData) {
        LoginFragment loginFragment = new LoginFragment.Builder()
                .setSelectedLanguage(LocaleManager.getStoredAppLanguage(this, null))
                .showLanguageSpinner(true)
                .setSupportedLanguages(SUPPORTED_LANGUAGES)
                .deleteOldAuthData(deleteOldAuthData)
                .build();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_fragment_container, loginFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Called from the socket thread.
     */
    @Override
    public void onLogin(LoginFragment.LoginType typeOfLogin, String language, CvsWebEnvironment webEnvironment, SocketSingleton socket) {
        Timber.d("onLogin %s", typeOfLogin);
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (typeOfLogin == LoginFragment.LoginType.NO_LOGIN) {
                // The stored session was refused: the form, without the old session.
                showLoginFragment(true);
                return;
            }

            MobileChatApplication.setCrashlyticsData(StaticObject.UserID, StaticObject.UserFirstLastName,
                    PrefUtils.getEmailRegister(this));

            // The push token is registered against the new session.
            if (PrefUtils.getNotificationEnabled(this)) {
                FirebaseHelper.subscribeForNotifications(null);
            }

            String notificationMessageID = getIntent().getStringExtra(NOTIFICATION_MESSAGE_ID_EXTRA);
            if (!StringUtils.isNullOrEmpty(notificationMessageID)) {
                MobileChatApplication.NotificationMessageID = notificationMessageID;
            }

            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }
}
