/*
 * Shows a login screen that first tries to resume a session from stored auth data and otherwise
 * collects a username and password, then reports the outcome to a host listener. A Builder packs
 * the options into fragment arguments, onCreate reads them and turns the supported language codes
 * into Locales, and onViewCreated applies the display language and then starts checkLogin. Stored
 * data is tried with a web socket connection, then with a remember-me request, and a fresh login
 * goes through authenticate; each successful server reply is copied into StaticObject and
 * preferences before the socket is started. The socket outcome decides the LoginType passed to
 * OnLoginListener, while errors bring the form back with a message. Shared state lives in
 * StaticObject, PrefUtils and the Net and Socket singletons.
 */
package com.torvalin.cvs_login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.net.ErrorResponse;
import com.torvalin.cvs_communication.net.NetSingleton;
import com.torvalin.cvs_communication.net.models.login.LoginResponse;
import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenRemoveRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.cvs_communication.socket.singleton.firebase.FirebaseTokenSingleton;
import com.torvalin.cvs_login.databinding.FragmentLoginBinding;
import com.torvalin.cvs_utils.CvsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class LoginFragment extends Fragment {
    /**
     * Argument keys written by Builder.build and read in onCreate; SELECTED_LANGUAGE_EXTRA is also
     * the key for the language kept in the saved instance state.
     */
    private static final String SHOW_LANGUAGE_EXTRA =
            "com.torvalin.cvs_login.SHOW_LANGUAGE";
    private static final String SELECTED_LANGUAGE_EXTRA =
            "com.torvalin.cvs_login.SELECTED_LANGUAGE";
    private static final String SUPPORTED_LANGUAGES_EXTRA =
            "com.torvalin.cvs_login.SUPPORTED_LANGUAGES";
    private static final String DELETE_OLD_AUTH_DATA_EXTRA =
            "com.torvalin.cvs_login.DELETE_OLD_AUTH_DATA";

    private static final String TAG = "LoginFragment";

    /**
     * Fallback language for the Builder defaults, for applyDisplayLanguage when neither the stored
     * nor the device language matches, and for the server tag lookup.
     */
    public static final String DEFAULT_LANGUAGE = "en";

    /**
     * Passed to OnLoginListener.onLogin: AUTHENTICATION_LOGIN after a username and password login,
     * REMEMBER_LOGIN after resuming from stored data, NO_LOGIN when stored data failed with
     * remember-me off.
     */
    public enum LoginType {
        AUTHENTICATION_LOGIN, REMEMBER_LOGIN, NO_LOGIN
    }

    /**
     * Maps a bare language code to the tag sent to the server by
     * mapSelectedLanguageToServerLanguageTag; keys are lower-case codes without region, and the
     * lookup is case-sensitive on the part before the first '-' or '_' of the selected language.
     */
    @SuppressWarnings("java:S1604")
    private final Map<String, String> languageTagsForLanguages = new HashMap<String, String>() {{
        put("ar", "ar-AR");
        put("cs", "cs-CZ");
        put("de", "de-DE");
        put("en", "en-US");
        put("fr", "fr-FR");
        put("hr", "hr-HR");
        put("hu", "hu-HU");
        put("it", "it-IT");
        put("mk", "mk-MK");
        put("ro", "ro-RO");
        put("ru", "ru-RU");
        put("sl", "sl-SI");
        put("sk", "sk-SK");
        put("sr", "sr-Latn-CS");
        put("tr", "tr-TR");
    }};

    private FragmentLoginBinding binding;
    /**
     * Filled once in onCreate in the order of the supported-language argument; the spinner
     * adapter, selectLanguageInSpinner and the matching in applyDisplayLanguage all use this same
     * list, so spinner positions equal list indexes.
     */
    private final List<Locale> supportedLangsAsLocales = new ArrayList<>();
    /**
     * Language code currently applied; it starts from the arguments or the saved state, is set by
     * spinner picks, and is cleared on the first resume after a pause so applyDisplayLanguage
     * resolves it again.
     */
    private String selectedLanguage;
    private boolean showLanguageSpinner;
    private boolean deleteOldAuthData;
    /**
     * Set in onPause and consumed in the next onResume; it is false on the first resume, so the
     * argument language survives the first showing.
     */
    private boolean paused;

    /**
     * Host that receives the login outcome; set in onAttach and cleared in onDetach, so each
     * callback checks it for null before use.
     */
    private OnLoginListener listener;

    public interface OnLoginListener {

        /**
         * Notifies the login status. After a successful login {@link LoginType#AUTHENTICATION_LOGIN} or
         * {@link LoginType#REMEMBER_LOGIN} is returned. {@link LoginType#NO_LOGIN} is returned when the existing
         * auth data could not be used and "remember me" is off.
         *
         * @param typeOfLogin    The type of login that was completed
         * @param language       The display language that was chosen by the user and applied to the app
         * @param webEnvironment The current CVS web environment in use
         * @param socket         The socket singleton that was used to complete the login, relevant for successful login
         *                       only and may be {@code null} otherwise.
         */
        void onLogin(LoginType typeOfLogin, String language, CvsWebEnvironment webEnvironment, SocketSingleton socket);
    }

    /**
     * Tells user picks apart from programmatic selection: Spinner.setSelection in
     * selectLanguageInSpinner also fires onItemSelected, but only a preceding touch lets the pick
     * change the language.
     */
    private class LanguageSelectListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        private boolean userTouchDetected = false;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // drop-down.
            userTouchDetected = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (userTouchDetected) {
                String selectedLanguage = supportedLangsAsLocales.get(position).getLanguage();
                onLanguageChanged(selectedLanguage);
                // Reset so the next programmatic selection is ignored until another touch arrives.
                userTouchDetected = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // do nothing
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null only when the fragment was created without the Builder; then all
        // options keep their field defaults and the supported list stays empty.
        Bundle extras = getArguments();
        if (extras != null) {
            selectedLanguage = extras.getString(SELECTED_LANGUAGE_EXTRA, null);
            showLanguageSpinner = extras.getBoolean(SHOW_LANGUAGE_EXTRA, false);
            deleteOldAuthData = extras.getBoolean(DELETE_OLD_AUTH_DATA_EXTRA, false);

            List<String> arrSupportedLangs = extras.getStringArrayList(SUPPORTED_LANGUAGES_EXTRA);
            if (arrSupportedLangs != null && !arrSupportedLangs.isEmpty()) {
                // Each requested code is matched against the locales the runtime offers; for
                // example "de" matches the country-less Locale de, and a code with no match is
                // logged and left out, so the spinner can hold fewer entries than requested.
                List<Locale> allAvailableLocales = Arrays.asList(SimpleDateFormat.getAvailableLocales());
                Locale matchingLocale;
                for (String supportedLang : arrSupportedLangs) {
                    matchingLocale = getClosestMatchingLocaleForLanguage(allAvailableLocales, supportedLang);
                    if (matchingLocale != null) {
                        supportedLangsAsLocales.add(matchingLocale);
                    } else {
                        StaticObject.saveToLog(getActivity(), TAG, String.format("the language '%s' does not match any Locale and will be ignored", supportedLang));
                    }
                }
            }
        }

        // A language saved before recreation takes precedence over the argument; the argument
        // value stays the fallback when the saved entry is absent.
        if (savedInstanceState != null) {
            selectedLanguage = savedInstanceState.getString(SELECTED_LANGUAGE_EXTRA, selectedLanguage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is hidden on each resume; the cast assumes the host activity is an
        // AppCompatActivity.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
        if (paused) {
            // Cleared so applyDisplayLanguage re-resolves the language from the stored preference
            // or the device locale. Callbacks while paused still report the chosen language.
            selectedLanguage = null;
            paused = false;
        }
        // Runs on each resume in addition to the call in onViewCreated, so the app language is
        // applied again after every pause.
        applyDisplayLanguage();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a recreated fragment restores the language picked in the spinner rather than the
        // argument language.
        outState.putString(SELECTED_LANGUAGE_EXTRA, selectedLanguage);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence over the host activity as listener; whichever is used
        // must implement OnLoginListener or the cast throws ClassCastException.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            listener = (OnLoginListener) parentFragment;
        } else {
            listener = (OnLoginListener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@Nullable final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.d("On login create view");

        // The binding is created here and used by the show and refresh helpers, so those must not
        // run before this point.
        binding = FragmentLoginBinding.inflate(inflater, container, false);
        binding.loginBtn.setOnClickListener(this::onLoginClick);

        // With deleteOldAuthData the stored tokens are removed first, so checkLogin later finds
        // none and the form stays shown; otherwise the loading view covers the form while stored
        // data is tried.
        if (deleteOldAuthData) {
            clearAuthData();
            showLoginScreen();
        } else {
            showLoadingScreen();
        }

        // The adapter labels each locale in its own language, for example Locale de as "Deutsch",
        // with the first letter capitalized; the drop-down reuses the same label.
        binding.spinner.setAdapter(new ArrayAdapter<Locale>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, supportedLangsAsLocales) {
            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                TextView label = (TextView) super.getView(position, view, viewGroup);
                Locale item = supportedLangsAsLocales.get(position);
                label.setText(StringUtils.capitalize(item.getDisplayName(item)));
                return label;
            }

            @Override
            public View getDropDownView(int position, View view, ViewGroup viewGroup) {
                return getView(position, view, viewGroup);
            }
        });
        LanguageSelectListener languageSelectListener = new LanguageSelectListener();
        binding.spinner.setOnTouchListener(languageSelectListener);
        binding.spinner.setOnItemSelectedListener(languageSelectListener);

        // INVISIBLE rather than GONE keeps the spinner's layout space when it is hidden.
        binding.spinner.setVisibility(showLanguageSpinner ? View.VISIBLE : View.INVISIBLE);
        // The keyboard's Go action on the password field hides the keyboard and submits as the
        // login button does; the null view is never read by onLoginClick.
        binding.passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                onLoginClick(null);
                return true;
            }
            return false;
        });

        return binding.getRoot();
    }

    /**
     * Resolves a language only when none is set: a stored app language is used only with the
     * spinner shown and when it matches a supported locale; otherwise "en" is used unless the
     * device language matches. For example, with de and fr supported, device language fr gives fr,
     * and device language pl gives en even though en is not in the list.
     */
    private void applyDisplayLanguage() {
        if (selectedLanguage == null) {
            String storedLanguage = LocaleManager.getStoredAppLanguage(getActivity(), null);
            if (showLanguageSpinner && storedLanguage != null && getClosestMatchingLocaleForLanguage(supportedLangsAsLocales, storedLanguage) != null) {
                selectedLanguage = storedLanguage;
            } else {
                selectedLanguage = DEFAULT_LANGUAGE;

                String currentDeviceLanguage = CvsUtils.Locales.getSystemLocale().getLanguage();
                Locale defaultLang = getClosestMatchingLocaleForLanguage(supportedLangsAsLocales, currentDeviceLanguage);
                if (defaultLang != null) {
                    selectedLanguage = defaultLang.getLanguage();
                }
            }
        }
        // The language is applied before the texts are re-read, and the spinner is selected last;
        // that selection does not reach onLanguageChanged because no touch preceded it.
        CvsUtils.Locales.applyNewApplicationLanguage(getActivity(), selectedLanguage);
        refreshLayoutTexts();
        selectLanguageInSpinner(selectedLanguage);
    }

    /**
     * Reached only from user picks; hands the choice to LocaleManager.setNewLocale and refreshes
     * the texts without the stored or device fallback of applyDisplayLanguage.
     */
    private void onLanguageChanged(String languageCode) {
        selectedLanguage = languageCode;

        LocaleManager.setNewLocale(getActivity(), languageCode);
        refreshLayoutTexts();
    }

    /**
     * Re-reads each visible string after a language change and hides any shown error, whose text
     * was in the previous language.
     */
    private void refreshLayoutTexts() {
        binding.loginBtn.setText(getString(R.string.login_login));
        binding.usernameInput.setHint(getString(R.string.login_username));
        binding.passwordInput.setHint(getString(R.string.login_password));
        binding.loadingTxt.setText(R.string.login_loading);
        binding.txtError.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The language is resolved before checkLogin, so the remember-me request and the listener
        // callbacks started there carry the resolved selectedLanguage.
        applyDisplayLanguage();
        checkLogin();
    }

    /**
     * The loop does not stop at the first hit, so when several locales share a language the last
     * one is selected; with no match the spinner keeps its current item.
     */
    private void selectLanguageInSpinner(String language) {
        int langsCount = supportedLangsAsLocales.size();
        for (int i = 0; i < langsCount; i++) {
            if (supportedLangsAsLocales.get(i).getLanguage().equalsIgnoreCase(language)) {
                binding.spinner.setSelection(i, false);
            }
        }
    }

    /**
     * Returns when detached because the preference reads below need an activity.
     */
    private void checkLogin() {
        if (getActivity() == null) {
            return;
        }
        // Only the presence of the two stored values is logged, as booleans.
        StaticObject.saveToLog(getContext(), TAG, "checkLogin TokenAuthData present: " + !CvsUtils.Strings.isEmptyOrEqNull(PrefUtils.getTokenAuthData(getActivity())) + ", LoginCookieData present: " + !CvsUtils.Strings.isEmptyOrEqNull(PrefUtils.getLoginTokenData(getActivity())));

        // Any running socket is stopped before stored data is tried, so the connection below
        // starts fresh.
        SocketSingleton.getInstance().stopWebSocket(true);
        // Both the token auth data and the login token must be non-empty; if either is missing,
        // the form is shown directly.
        if (!CvsUtils.Strings.isEmptyOrEqNull(PrefUtils.getTokenAuthData(getActivity())) && !CvsUtils.Strings.isEmptyOrEqNull(PrefUtils.getLoginTokenData(getActivity()))) {
            // The saved environment alias is applied to both singletons before connecting, so the
            // socket and later requests use the environment saved by the last form login.
            resolveAndSetCvsWebEnvironment();

            tryInitiateSocketConnectionWithExistingAuthData(new SocketAuthenticationListener() {
                @Override
                public void onAuthenticationSuccess() {
                    if (listener != null) {
                        listener.onLogin(LoginType.REMEMBER_LOGIN, selectedLanguage, NetSingleton.getInstance().getEnvironment(), SocketSingleton.getInstance());
                    }
                }

                @Override
                public void onAuthenticationError() {
                    // A failed socket with remember-me on falls back to a server request with the
                    // login token; with it off, the persisted data is loaded into StaticObject and
                    // NO_LOGIN is reported without a socket.
                    if (StaticObject.Remember) {
                        rememberMeLogin();
                    } else {
                        StaticObject.saveToLog(getContext(), TAG, "checkLogin() Remember: false");
                        StaticObject.initWithPersistedData(getActivity());
                        if (listener != null) {
                            listener.onLogin(LoginType.NO_LOGIN, selectedLanguage, NetSingleton.getInstance().getEnvironment(), null);
                        }
                    }
                }
            });

        } else {
            showLoginScreen();
        }
    }

    private void rememberMeLogin() {
        StaticObject.saveToLog(getContext(), TAG, "rememberMeLogin()");

        // Server tag derived from selectedLanguage, for example "de" gives "de-DE".
        String languageTag = mapSelectedLanguageToServerLanguageTag();

        NetSingleton.getInstance().userLoginRememberMeToken(getActivity(), languageTag, new NetSingleton.RequestListener<LoginResponse>() {
            @Override
            public void responseOk(final LoginResponse response) {
                // Only a reply with data.item counts as success; its data is saved before the
                // socket starts.
                if (response != null && response.data != null && response.data.item != null) {
                    StaticObject.saveToLog(getContext(), TAG, "checkLogin() userLoginRememberMeToken responseOk");
                    saveLoginResponseToPref(response);

                    tryInitiateSocketConnectionWithExistingAuthData(new SocketAuthenticationListener() {
                        @Override
                        public void onAuthenticationSuccess() {
                            if (listener != null) {
                                listener.onLogin(LoginType.REMEMBER_LOGIN, selectedLanguage, NetSingleton.getInstance().getEnvironment(), SocketSingleton.getInstance());
                            }
                        }

                        @Override
                        public void onAuthenticationError() {
                            showLoginScreen();
                            runOnUiThread(() -> {
                                // The response was already checked non-null with an item above, so
                                // only an empty denydesc leads to the generic message here.
                                if (response == null || response.data == null || response.data.item == null || CvsUtils.Strings.isEmptyOrEqNull(response.data.item.denydesc)) {
                                    showErrorText(getResources().getString(R.string.websocket_error_unknown));
                                } else {
                                    showErrorText(response.data.item.denydesc);
                                }
                            });
                        }
                    });

                } else {

                    if (response != null && response.hasData()) {
                        StaticObject.saveToLog(getActivity(), TAG, "checkLogin() userLoginRememberMeToken responseOk: response null: " + response.data.item.denydesc + ", " + response.data.item.displayText + ", " + response.data.item.result);
                    } else {
                        StaticObject.saveToLog(getActivity(), TAG, "checkLogin() userLoginRememberMeToken responseOk: response null");
                    }
                    showLoginScreen();
                }
            }

            @Override
            public void responseFail(VolleyError volleyError, ErrorResponse response) {
                // A remember-me failure only logs the server reason and shows the form; no error
                // text is shown to the user.
                if (response != null && response.data != null && response.data.item != null) {
                    StaticObject.saveToLog(getContext(), TAG, "checkLogin() userLoginRememberMeToken responseFail: " + response.data.item.denydesc + ", " + response.data.item.description + ", " + response.data.item.result);
                } else {
                    StaticObject.saveToLog(getContext(), TAG, "checkLogin() userLoginRememberMeToken responseFail: response null");
                }

                showLoginScreen();
            }
        });
    }

    /**
     * Reads the alias stored by onLoginClick; an alias that matches no environment resets both
     * singletons to no custom environment.
     */
    private void resolveAndSetCvsWebEnvironment() {
        String existingSavedEnvAlias = PrefUtils.getWebEnvironmentAlias(getActivity());
        resolveAndSetCvsWebEnvironment(existingSavedEnvAlias);
    }

    /**
     * Keeps NetSingleton and SocketSingleton on the same environment: the one the alias names, or
     * none when the lookup returns null.
     */
    private void resolveAndSetCvsWebEnvironment(String webEnvAlias) {
        CvsWebEnvironment cvsWebEnvironment = CvsWebEnvironment.getEnvironmentByAlias(webEnvAlias);

        if (cvsWebEnvironment != null) {
            SocketSingleton.getInstance().setCustomEnvironment(cvsWebEnvironment);
            NetSingleton.getInstance().setCustomEnvironment(cvsWebEnvironment);
        } else {
            SocketSingleton.getInstance().setCustomEnvironment(null);
            NetSingleton.getInstance().setCustomEnvironment(null);
        }
    }

    /**
     * Checks run in order: both fields empty, then username, then password, each with its own
     * message; a login starts only when both fields are filled.
     */
    public void onLoginClick(View view) {
        if (CvsUtils.Strings.isEmptyOrEqNull(binding.passwordInput.getText().toString()) && CvsUtils.Strings.isEmptyOrEqNull(binding.usernameInput.getText().toString())) {
            showErrorText(getResources().getString(R.string.login_please_enter_username_password));

        } else if (CvsUtils.Strings.isEmptyOrEqNull(binding.usernameInput.getText().toString())) {
            showErrorText(getResources().getString(R.string.login_please_enter_username));

        } else if (CvsUtils.Strings.isEmptyOrEqNull(binding.passwordInput.getText().toString())) {
            showErrorText(getResources().getString(R.string.login_please_enter_password));

        } else {
            StaticObject.saveToLog(getContext(), TAG, "onLoginClick() Email: " + binding.usernameInput.getText().toString());
            // Old tokens are cleared before mGUID is replaced below, so the token-removal request
            // built in clearAuthData still carries the previous GUID.
            clearAuthData();
            showLoadingScreen();

            StaticObject.mGUID = UUID.randomUUID().toString();
            // Remember-me is set on for each form login, passed to authenticate, and persisted by
            // saveLoginResponseToPref.
            StaticObject.Remember = true;

            String username = binding.usernameInput.getText().toString();
            String password = binding.passwordInput.getText().toString();

            // A CVS web environment alias may be appended to the username ("user:alias"); extract it,
            // clean the username and check the validity of the web environment
            NetSingleton.getInstance().setCustomEnvironment(null); //reset before new request

            String customEnvironmentAlias = null;
            // Only a username with exactly one ':' splits; for example "user:test" gives username
            // "user" and alias "test", while "a:b:c" keeps the whole text as username with no
            // alias.
            String[] split = username.split(":");
            if (split.length == 2) {
                username = split[0];
                customEnvironmentAlias = split[split.length - 1];
                CvsWebEnvironment cvsWebEnvironment = CvsWebEnvironment.getEnvironmentByAlias(customEnvironmentAlias);
                // An alias that matches no environment stores the default environment's alias, as
                // resolveAndSetCvsWebEnvironment below resets both singletons to no custom
                // environment.
                if (cvsWebEnvironment != null) {
                    PrefUtils.setWebEnvironmentAlias(getContext(), customEnvironmentAlias);
                } else {
                    PrefUtils.setWebEnvironmentAlias(getContext(), NetSingleton.getInstance().getEnvironment().getAlias());
                }
            } else {
                PrefUtils.setWebEnvironmentAlias(getContext(), NetSingleton.getInstance().getEnvironment().getAlias());
            }
            // The singletons follow the typed alias rather than the stored one, so an unknown
            // alias leaves both without a custom environment.
            resolveAndSetCvsWebEnvironment(customEnvironmentAlias);

            String languageTag = mapSelectedLanguageToServerLanguageTag();

            // Credentials go to the server with the remember flag and language tag; a good reply
            // is saved and confirmed through a socket connection before AUTHENTICATION_LOGIN is
            // reported.
            NetSingleton.getInstance().authenticate(getActivity(), username, password, StaticObject.Remember, languageTag, new NetSingleton.RequestListener<LoginResponse>() {
                @Override
                public void responseOk(final LoginResponse response) {
                    StaticObject.saveToLog(getActivity(), TAG, "onLoginClick() authenticate responseOk");
                    // saveLoginResponseToPref skips a reply without data.item, and the socket is
                    // then still tried with whatever auth data is already stored.
                    saveLoginResponseToPref(response);
                    tryInitiateSocketConnectionWithExistingAuthData(new SocketAuthenticationListener() {
                        @Override
                        public void onAuthenticationSuccess() {
                            if (listener != null) {
                                listener.onLogin(LoginType.AUTHENTICATION_LOGIN, selectedLanguage, NetSingleton.getInstance().getEnvironment(), SocketSingleton.getInstance());
                            }
                        }

                        @Override
                        public void onAuthenticationError() {
                            showLoginScreen();
                            runOnUiThread(() -> {
                                if (response == null || response.data == null || response.data.item == null || CvsUtils.Strings.isEmptyOrEqNull(response.data.item.denydesc)) {
                                    showErrorText(getResources().getString(R.string.websocket_error_unknown));
                                } else {
                                    showErrorText(response.data.item.denydesc);
                                }
                            });
                        }
                    });
                }

                @Override
                public void responseFail(VolleyError volleyError, final ErrorResponse response) {
                    if (response != null && response.data != null && response.data.item != null) {
                        StaticObject.saveToLog(getActivity(), TAG, "onLoginClick() authenticate responseFail" + response.data.item.denydesc + ", " + response.data.item.description + ", " + response.data.item.result);
                    } else {
                        StaticObject.saveToLog(getActivity(), TAG, "onLoginClick() authenticate responseFail");
                    }

                    // Server rejections show the reply's description field, whereas socket
                    // failures after a good reply show denydesc.
                    showLoginScreen();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response == null || response.data == null || response.data.item == null || CvsUtils.Strings.isEmptyOrEqNull(response.data.item.description)) {
                                showErrorText(getResources().getString(R.string.websocket_error_unknown));
                            } else {
                                showErrorText(response.data.item.description);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The socket listener removes itself after the first success or error, so later socket events
     * cannot fire a second login callback. getViewLifecycleOwner() throws when no view exists, so
     * a reply that arrives after onDestroyView starts no socket.
     */
    private void tryInitiateSocketConnectionWithExistingAuthData(SocketAuthenticationListener socketAuthenticationListener) {
        Timber.d("tryInitiateSocketConnectionWithExistingAuthData");
        if (getView() == null) {
            return;
        }

        // The view lifecycle owner is passed along with the listener; only connection success and
        // error are acted on, and the other socket events are ignored.
        SocketSingleton.getInstance().startWebSocket(new SocketSingleton.SocketListener() {
            @Override
            public void onConnectionSuccess() {
                Timber.d("onConnectionSuccess");
                socketAuthenticationListener.onAuthenticationSuccess();
                SocketSingleton.getInstance().removeSocketListener(this);
            }

            @Override
            public void onConnectionError(int errorCode) {
                Timber.d("onConnectionError: %s", errorCode);
                socketAuthenticationListener.onAuthenticationError();
                SocketSingleton.getInstance().removeSocketListener(this);
            }

            @Override
            public void onReconnect() {
            }

            @Override
            public void onDataReceived(int type, String data) {
            }

            @Override
            public void onDataSend(String data) {
            }

            @Override
            public void onDisconnect() {
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Narrows the socket events to the two outcomes the login paths act on.
     */
    private interface SocketAuthenticationListener {
        void onAuthenticationSuccess();

        void onAuthenticationError();
    }

    /**
     * A case-insensitive exact match on Locale.toString wins and stops the search; otherwise a
     * country-less locale with the same language is kept, the last one if several qualify. For
     * example "de_DE" matches Locale de_DE exactly, while "de-DE" never equals toString, which
     * uses '_', and falls back to Locale de. Returns null for a null or empty list or an empty
     * code.
     */
    private Locale getClosestMatchingLocaleForLanguage(List<Locale> availableLocales, String languageIsoOrTag) {
        Locale result = null;
        if (availableLocales != null && !availableLocales.isEmpty() && !TextUtils.isEmpty(languageIsoOrTag)) {
            String languageOnly = removeLanguageCountry(languageIsoOrTag);

            for (Locale it : availableLocales) {
                if (it.toString().equalsIgnoreCase(languageIsoOrTag)) {
                    result = it;
                    break;

                } else if (TextUtils.isEmpty(it.getCountry()) && it.getLanguage().equalsIgnoreCase(languageOnly)) {
                    result = it;
                }
            }
        }
        return result;
    }

    /**
     * Keeps the text before the first '-' or '_', for example "sr-Latn-CS" gives "sr"; text
     * without a separator is returned whole.
     */
    private String removeLanguageCountry(String languageTag) {
        if (languageTag == null) {
            return null;
        }
        String[] langParts = languageTag.split("[-_]");
        return langParts[0];
    }

    /**
     * A null or unmapped language falls back to the default's tag, for example "pl" gives "en-US";
     * HashMap.get accepts the null key that removeLanguageCountry returns for a null language.
     */
    private String mapSelectedLanguageToServerLanguageTag() {
        String languageOnly = removeLanguageCountry(selectedLanguage);
        String languageTag = languageTagsForLanguages.get(languageOnly);
        if (!TextUtils.isEmpty(languageTag)) {
            return languageTag;
        }
        return languageTagsForLanguages.get(DEFAULT_LANGUAGE);
    }

    /**
     * Sends a token-removal request built from the current mGUID and the stored notification key,
     * then clears the stored token data and stops the socket.
     */
    private void clearAuthData() {
        StaticObject.saveToLog(getContext(), TAG, "clearAuthData()");
        FirebaseTokenRemoveRequest firebaseTokenRemoveRequest = new FirebaseTokenRemoveRequest(
                StaticObject.mGUID,
                new FirebaseTokenRemoveRequest.Params(PrefUtils.getNotificationKey(getContext()))
        );
        FirebaseTokenSingleton.getInstance().removeFirebaseToken(firebaseTokenRemoveRequest, null, this);

        PrefUtils.clearTokenAuthData(getContext());
        SocketSingleton.getInstance().stopWebSocket(true);
    }

    /**
     * Posted to the UI thread because it is called from network and socket callbacks; does nothing
     * once the fragment is detached.
     */
    private void showErrorText(final String text) {
        StaticObject.saveToLog(getContext(), TAG, "showErrorText() Text: " + text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.txtError.setVisibility(View.VISIBLE);
                binding.txtError.setText(text);
            }
        });
    }

    /**
     * The loading view and the form are shown one at a time; GONE removes the hidden one from the
     * layout.
     */
    protected void showLoadingScreen() {
        StaticObject.saveToLog(getContext(), TAG, "showLoadingScreen()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.loadingLayout.setVisibility(View.VISIBLE);
                binding.loginForm.setVisibility(View.GONE);
            }
        });
    }

    protected void showLoginScreen() {
        StaticObject.saveToLog(getContext(), TAG, "showLoginScreen()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.loadingLayout.setVisibility(View.GONE);
                binding.loginForm.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A detached fragment drops the runnable, so late network replies cause no UI change.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Nothing is saved for a null response, a response without data.item or a detached fragment.
     */
    protected void saveLoginResponseToPref(LoginResponse response) {
        if (response == null || !response.hasData() || getActivity() == null) {
            return;
        }

        // Copies the reply into the StaticObject fields; the auth token replaces mGUID, which
        // later token-removal requests read.
        StaticObject.UserID = response.data.item.userid;
        StaticObject.ChatID = response.data.item.chatid;
        StaticObject.GPSDriverID = response.data.item.GPSDriverID;
        StaticObject.UserChatName = response.data.item.ChatName;
        StaticObject.UserFirstLastName = response.data.item.UserFirstLastName;
        StaticObject.mGUID = response.data.item.authToken;
        // An empty loginCookie keeps the previously stored login token, so a reply without a
        // cookie does not erase it.
        if (!TextUtils.isEmpty(response.data.item.loginCookie)) {
            StaticObject.LoginToken = response.data.item.loginCookie;
        } else {
            StaticObject.LoginToken = PrefUtils.getLoginTokenData(getActivity());
        }

        // Persists the same values, including the current Remember flag, so checkLogin can resume
        // from them on a later start.
        PrefUtils.setTokenAuthData(
                getActivity(),
                StaticObject.mGUID,
                StaticObject.LoginToken,
                StaticObject.UserID,
                StaticObject.ChatID,
                StaticObject.Remember,
                StaticObject.UserChatName,
                StaticObject.UserFirstLastName,
                StaticObject.GPSDriverID
        );
        StaticObject.saveToLog(getContext(), TAG, "saveLoginResponseToPref: " +
                "TokenAuthData present: " + !CvsUtils.Strings.isEmptyOrEqNull(PrefUtils.getTokenAuthData(getActivity())) +
                ", LoginCookieData present: " + !CvsUtils.Strings.isEmptyOrEqNull(PrefUtils.getLoginTokenData(getActivity()))
        );
    }

    /**
     * Collects the options into fragment arguments; the defaults give English selected, no
     * spinner, no deletion of old data and a supported list holding only "en".
     */
    public static class Builder {
        private String selectedLanguage = LoginFragment.DEFAULT_LANGUAGE;
        private boolean showLanguageSpinner = false;
        private boolean deleteOldAuthData = false;
        private ArrayList<String> supportedLanguages = new ArrayList<>(Collections.singletonList(LoginFragment.DEFAULT_LANGUAGE));

        /**
         * Optional.
         * Defines the default language of the login-fragment and also the selected language in the spinner if
         * displayed.
         * Default is "en"
         *
         * @param language a language code
         * @return the current builder for fluent configuration
         */
        public Builder setSelectedLanguage(String language) {
            selectedLanguage = language;
            return this;
        }

        /**
         * Optional.
         * Whether to show a language selection spinner on the login screen
         * Default is false
         *
         * @return the current builder for fluent configuration
         */
        public Builder showLanguageSpinner(boolean show) {
            showLanguageSpinner = show;
            return this;
        }

        /**
         * Optional.
         * Whether to delete old existing auth data before initiating a login, for example in a case of a log-out action,
         * because if old auth-data exists, it would be used before attempting a new login in the old or the new data is wrong
         * Default is false
         *
         * @return the current builder for fluent configuration
         */
        public Builder deleteOldAuthData(boolean deleteOldAuthData) {
            this.deleteOldAuthData = deleteOldAuthData;
            return this;
        }

        /**
         * Optional.
         * List of all languages supported for the current client.
         * Languages that do not match any available Locale are ignored. A null or empty list keeps the default ("en").
         *
         * @param languages the languages in which the login screen can be rendered
         * @return the current builder for fluent configuration
         */
        public Builder setSupportedLanguages(String... languages) {
            // A null or empty argument keeps the previous list; otherwise the varargs are copied
            // into a new ArrayList, the type Bundle.putStringArrayList takes.
            if (languages != null && languages.length != 0) {
                supportedLanguages = new ArrayList<>(Arrays.asList(languages));
            }
            return this;
        }

        /**
         * Each call returns a new fragment with its own Bundle, so one builder can produce several
         * fragments.
         */
        public LoginFragment build() {
            Bundle args = new Bundle();
            args.putString(SELECTED_LANGUAGE_EXTRA, selectedLanguage);
            args.putBoolean(SHOW_LANGUAGE_EXTRA, showLanguageSpinner);
            args.putBoolean(DELETE_OLD_AUTH_DATA_EXTRA, deleteOldAuthData);
            args.putStringArrayList(SUPPORTED_LANGUAGES_EXTRA, supportedLanguages);

            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setArguments(args);

            return loginFragment;
        }
    }

}
