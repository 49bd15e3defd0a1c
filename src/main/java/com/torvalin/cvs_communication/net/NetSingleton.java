/*
 * Wraps one Volley request queue that sends the app's login, remember-me login, file download and
 * file upload calls to a server whose base URL comes from a CvsWebEnvironment.
 * Builder.buildSingleton must run with an environment and a Context before getInstance is used,
 * because getInstance throws IllegalStateException until then. Public entry points build request
 * models, serialize them with GsonUtils and hand them to private helpers. Each helper creates a
 * Volley request, attaches listeners that turn Volley errors into ErrorResponse objects, applies
 * the shared timeout and retry policy in applyCommonRequestSettings and enqueues the request.
 * Login stores a fresh token in StaticObject.mGUID, and file downloads then send that token as
 * their authToken.
 */
package com.torvalin.cvs_communication.net;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.R;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.net.ImageUtils.FileManagerAsync;
import com.torvalin.cvs_communication.net.models.filedownload.GetFileData;
import com.torvalin.cvs_communication.net.models.filedownload.GetFileParameters;
import com.torvalin.cvs_communication.net.models.filedownload.GetFileRequest;
import com.torvalin.cvs_communication.net.models.filedownload.GetFileResponse;
import com.torvalin.cvs_communication.net.models.fileupload.FileUploadRequest;
import com.torvalin.cvs_communication.net.models.fileupload.FileUploadResponse;
import com.torvalin.cvs_communication.net.models.login.LoginParameters;
import com.torvalin.cvs_communication.net.models.login.LoginRequest;
import com.torvalin.cvs_communication.net.models.login.LoginResponse;
import com.torvalin.cvs_communication.net.models.login.RememberMeParameters;
import com.torvalin.cvs_communication.net.models.login.RememberMeTokenRequest;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_utils.CvsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Every field copied from the Builder is final, so changing the timeout, object key or app
 * metadata needs a new buildSingleton call, which replaces mInstance and creates a fresh request
 * queue.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class NetSingleton {

    // Environment from the Builder; getEnvironment falls back to it whenever customEnvironment is
    // null.
    private final CvsWebEnvironment environment;
    // Initial timeout in milliseconds given to DefaultRetryPolicy; the Builder default is 10000.
    private final int timeout;
    // Handed to Volley as its retry count, so the default of 1 means one first try plus one retry.
    private final int maxRequestAttempts;
    // Sent as ObjectKey in both the login and the remember-me parameters.
    private final String objectKey;
    // The constructor always sets this to false, so every request built here bypasses Volley's
    // response cache.
    private final boolean shouldCache;
    // appName, appVersionName, appVersionCode and deviceName are copied into the metaData block of
    // every login and remember-me request.
    private final String appName;
    private final String appVersionName;
    private final int appVersionCode;
    private final String deviceName;

    // Created once per instance by initRequestQueue; every request built in this class is added to
    // it.
    private RequestQueue mRequestQueue;
    // Shared instance, assigned both by the constructor and by Builder.buildSingleton; a later
    // build replaces it.
    private static NetSingleton mInstance;
    // Override set by getInstance(CvsWebEnvironment) or setCustomEnvironment. It stays on the
    // shared instance until it is replaced, so it affects later callers too.
    private CvsWebEnvironment customEnvironment;

    // Appended to getEnvironment().getUrl() for the login, remember-me and file-download requests.
    private static final String DEFAULT_AUTHENTICATE_SERVICE_PATH = "/XmlRequests.ashx";
    // Used by uploadCvsFile to build the upload URL.
    private static final String DEFAULT_FILE_UPLOAD_SERVICE_PATH = "/UploadHandler.ashx";
    private static final String DEFAULT_FILE_DOWNLOAD_SERVICE_PATH = "/UploadHandler.ashx";
    private static final String TAG = "NetSingleton";

    // uploadCvsFile sets this on each upload request, so all uploads carry one shared tag.
    public static final String FILE_UPLOAD_REQUESTS_TAG = "FILE_UPLOAD_REQ";

    // Only reached through Builder.buildSingleton, which has already rejected a null environment
    // or context.
    private NetSingleton(Builder builder, Context context) {
        this.environment = builder.environment;
        this.timeout = builder.timeout;
        this.maxRequestAttempts = builder.maxRequestAttempts;
        this.objectKey = builder.objectKey;
        this.shouldCache = false;
        this.appName = builder.appName;
        this.appVersionName = builder.appVersionName;
        this.appVersionCode = builder.appVersionCode;
        this.deviceName = builder.deviceName;
        // Volley.newRequestQueue starts the queue's dispatcher threads immediately, so requests
        // can be added as soon as construction ends.
        initRequestQueue(context);
        mInstance = this;
    }

    // Synchronized read of the shared instance; it throws until Builder.buildSingleton has run, so
    // building must come first.
    public static synchronized NetSingleton getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("NetSingleton has not been yet initialized. Initialize it with NetSingleton.Builder");
        }
        return mInstance;
    }

    // This overload is not synchronized. It writes customEnvironment on the shared instance, so
    // every later request from any caller uses that environment until it is changed; passing null
    // restores the Builder's environment.
    public static NetSingleton getInstance(CvsWebEnvironment customEnvironment) {
        NetSingleton instance = NetSingleton.getInstance();
        instance.customEnvironment = customEnvironment;
        return instance;
    }

    private void initRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    // Resolved on each call, so URL-building methods pick up an environment change made between
    // requests.
    public CvsWebEnvironment getEnvironment() {
        //if set use the local one, else the global one
        return customEnvironment != null ? customEnvironment : environment;
    }

    public void setCustomEnvironment(CvsWebEnvironment customEnvironment) {
        this.customEnvironment = customEnvironment;
    }

    // region ====================== AUTHENTICATE  ======================

    public void authenticate(Context context, String username, String password, boolean isRemember, final RequestListener<LoginResponse> listener) {
        // Overloads without a URL build it from the current environment URL plus the authenticate
        // path.
        authenticate(context, getEnvironment().getUrl() + DEFAULT_AUTHENTICATE_SERVICE_PATH, username, password, isRemember, listener);
    }

    public void authenticate(Context context, String username, String password, boolean isRemember, String language, final RequestListener<LoginResponse> listener) {
        authenticate(context, getEnvironment().getUrl() + DEFAULT_AUTHENTICATE_SERVICE_PATH, username, password, isRemember, language, listener);
    }

    public void authenticate(Context context, String url, String username, String password, boolean isRemember, final RequestListener<LoginResponse> listener) {
        // Overloads without a language send en-US.
        authenticate(context, url, username, password, isRemember, "en-US", listener);
    }

    // Builds a LoginRequest from the credentials, object key, push token and device metadata,
    // serializes it to JSON and posts it through basicJsonRequestGson. That helper reports any
    // server result other than 1 as a failure.
    public void authenticate(final Context context, final String url, String username, String password, boolean isRemember, String language, final RequestListener<LoginResponse> listener) {
        HashMap<String, String> headers = new HashMap<>();
        // Sent as a request header; the request also reports text/javascript as its body type
        // through getBodyContentType.
        headers.put("Content-Type", "text/javascript");

        LoginRequest login = new LoginRequest();

        LoginParameters loginParameters = new LoginParameters();
        // Push notification key read from preferences at call time and sent as is.
        loginParameters.FireBaseToken = PrefUtils.getNotificationKey(context);
        loginParameters.chkRemember = isRemember;
        loginParameters.ddLanguage = language;
        loginParameters.txtUsername = username;
        loginParameters.txtPassword = password;
        loginParameters.ObjectKey = objectKey;

        loginParameters.metaData = new LoginParameters.MetaData();
        loginParameters.metaData.data = new LoginParameters.MetaData.Data();
        loginParameters.metaData.data.deviceName = deviceName;
        // Example: on API level 30 this sends ANDROID-30.
        loginParameters.metaData.data.deviceOS = "ANDROID-" + Integer.toString(Build.VERSION.SDK_INT);
        loginParameters.metaData.data.appName = appName;
        loginParameters.metaData.data.appVersionName = appVersionName;
        loginParameters.metaData.data.appVersionCode = appVersionCode;
        // May be null when the ANDROID_ID lookup fails; see getCvsDeviceId.
        loginParameters.metaData.data.deviceId = getCvsDeviceId(context);

        login.parameters = loginParameters;

        login.alias = "LOGINMOBILEAPPS";
        // Each login replaces the process-wide token in StaticObject.mGUID, and getFile sends this
        // value as authToken, so downloads carry the token of the most recent authenticate call.
        StaticObject.mGUID = UUID.randomUUID().toString();
        //We are supplying new unique AUTHTOKEN
        login.authToken = StaticObject.mGUID;

        login.methodId = 1;
        login.requestType = "procedure";
        login.saveRequest = false;

        // The wrapper only adds logging, and a null listener is tolerated on both paths.
        basicJsonRequestGson(context, url, Request.Method.POST, GsonUtils.toJson(login), LoginResponse.class, headers, new RequestListener<LoginResponse>() {
            @Override
            public void responseOk(LoginResponse response) {
                if (listener != null) listener.responseOk(response);
            }

            @Override
            public void responseFail(VolleyError error, ErrorResponse errorResponse) {
                Timber.e("authenticate error");
                if (listener != null) listener.responseFail(error, errorResponse);
            }
        });
    }

    // endregion

    // region ====================== FILE UPLOAD


    public FileUploadRequest uploadCvsFile(String filePath, Response.ErrorListener errorListener, Response.Listener<FileUploadResponse> listener) {
        // The upload is posted to the environment URL plus the upload path, as a FileUploadRequest
        // built from the local file path.
        String url = getEnvironment().getUrl() + DEFAULT_FILE_UPLOAD_SERVICE_PATH;

        Timber.d("uploadCvsFile url = %s, filePath = %s", url, filePath);
        FileUploadRequest request = new FileUploadRequest(Request.Method.POST, url, filePath, errorListener, listener);

        // Gives the upload the same timeout, retry and no-cache settings as every other request
        // here.
        applyCommonRequestSettings(request);

        request.setTag(FILE_UPLOAD_REQUESTS_TAG);

        mRequestQueue.add(request);

        // Returned after enqueueing, so the caller can cancel this single upload through the
        // request object.
        return request;
    }


    // endregion


    // region ====================== AUTHENTICATE WITH REMEMBER ME ======================


    public void userLoginRememberMeToken(Context context, final RequestListener<LoginResponse> listener) {
        // No language is given here, so ddLanguage is sent as null, whereas authenticate defaults
        // it to en-US.
        userLoginRememberMeToken(context, getEnvironment().getUrl() + DEFAULT_AUTHENTICATE_SERVICE_PATH, null, listener);
    }

    public void userLoginRememberMeToken(Context context, String language, final RequestListener<LoginResponse> listener) {
        userLoginRememberMeToken(context, getEnvironment().getUrl() + DEFAULT_AUTHENTICATE_SERVICE_PATH, language, listener);
    }

    // Logs in with the stored login cookie instead of credentials, using the same device metadata
    // as authenticate but the LOGINMOBILEAPPSCOOKIE alias. No authToken is set and
    // StaticObject.mGUID is left unchanged.
    public void userLoginRememberMeToken(Context context, String url, String ddLanguage, final RequestListener<LoginResponse> listener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/javascript");

        RememberMeTokenRequest rememberMe = new RememberMeTokenRequest();

        RememberMeParameters rememberParameters = new RememberMeParameters();
        // Login cookie read from preferences at call time; its value is not checked before
        // sending.
        rememberParameters.loginCookie = PrefUtils.getLoginTokenData(context);
        rememberParameters.ObjectKey = objectKey;
        rememberParameters.ddLanguage = ddLanguage;


        rememberParameters.metaData = new RememberMeParameters.MetaData();
        rememberParameters.metaData.data = new RememberMeParameters.MetaData.Data();
        rememberParameters.metaData.data.deviceName = deviceName;
        rememberParameters.metaData.data.deviceOS = "ANDROID-" + Integer.toString(Build.VERSION.SDK_INT);
        rememberParameters.metaData.data.appName = appName;
        rememberParameters.metaData.data.appVersionName = appVersionName;
        rememberParameters.metaData.data.appVersionCode = appVersionCode;
        rememberParameters.metaData.data.deviceId = getCvsDeviceId(context);

        rememberMe.parameters = rememberParameters;

        rememberMe.alias = "LOGINMOBILEAPPSCOOKIE";

        rememberMe.methodId = 1;
        rememberMe.requestType = "procedure";
        rememberMe.saveRequest = false;
        String requestToSend = GsonUtils.toJson(rememberMe);

        // Passes through the same result check as authenticate, so a server result other than 1
        // reaches responseFail with a null VolleyError.
        basicJsonRequestGson(context, url, Request.Method.POST, requestToSend,
                LoginResponse.class, headers, new NetSingleton.RequestListener<LoginResponse>() {
                    @Override
                    public void responseOk(LoginResponse response) {
                        Timber.i("authenticate ok");
                        if (listener != null) listener.responseOk(response);
                    }

                    @Override
                    public void responseFail(VolleyError error, ErrorResponse errorResponse) {
                        Timber.e("authenticate error");

                        if (listener != null) listener.responseFail(error, errorResponse);
                    }
                });
    }

    // endregion

    // region ====================== UTILS ======================


    public static String getCvsDeviceId(Context applicationContext) {
        // Returns the Settings.Secure ANDROID_ID, or null when the context is null or the lookup
        // throws; callers send whatever this returns.
        String deviceId = null;
        if (applicationContext != null) {
            try {
                deviceId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {

            }
        }

        return deviceId;
    }

    // endregion

    // region ====================== GET FILE ======================

    public void getFile(Context context, final String fileID, final String fileExtension, final BitmapRequestListener listener) {
        // The URL is built from the environment and the authenticate service path, the same as for
        // login.
        getFile(context, getEnvironment().getUrl() + DEFAULT_AUTHENTICATE_SERVICE_PATH, fileID, fileExtension, listener);
    }

    // Serves the file from a private cache folder when a copy already exists. Otherwise it posts
    // an export request and lets getFileRequest save the returned data, then report the path
    // computed here.
    public void getFile(Context context, final String url, final String fileID, final String fileExtension, final BitmapRequestListener listener) {
        File folder = context.getDir("images", Context.MODE_PRIVATE);
        // Example: fileID 42 with extension jpg gives images/42.jpg in the app's private storage;
        // an empty extension still adds the dot, giving 42.
        final File file = new File(folder, fileID + "." + fileExtension);
        Log.e(TAG, "getFile: " + file.getAbsolutePath());

        // A cached file answers synchronously on the calling thread, with no network call.
        if (file.exists()) {
            Timber.e("File exists");
            BitmapFactory.decodeFile(file.getAbsolutePath());
            Log.e(TAG, "Path: " + file.getAbsolutePath());

            if (listener != null)
                listener.responseOk(file.getAbsolutePath());

        } else {
            Timber.e("File not exists");


            GetFileRequest fileRequest = new GetFileRequest();
            GetFileParameters getFileParameters = new GetFileParameters();
            // Only the file id is sent as a parameter; the data block carries an empty file name.
            getFileParameters.fid = fileID;

            GetFileData data = new GetFileData();
            data.fileName = "";

            fileRequest.requestType = "export";
            // Reuses the token stored by the latest authenticate call.
            fileRequest.authToken = StaticObject.mGUID;
            fileRequest.alias = "TMSFILEDOWNLOAD";
            fileRequest.parameters = getFileParameters;
            fileRequest.data = data;
            fileRequest.callbackId = String.valueOf(10);


            String requestToSend = GsonUtils.toJson(fileRequest);


            final String filePath = file.getAbsolutePath();
            getFileRequest(context, url, fileID, fileExtension, filePath, requestToSend, listener);
        }
    }

    // Convenience overload that targets the environment URL plus the authenticate path.
    public void getFileRequest(Context context, String fileID, String fileExtension, String filePath, String requestToSend, final BitmapRequestListener listener) {
        getFileRequest(context, getEnvironment().getUrl() + DEFAULT_AUTHENTICATE_SERVICE_PATH, fileID, fileExtension, filePath, requestToSend, listener);
    }

    // Posts the prepared JSON through basicJsonRequestStringGson, which skips the login result
    // check, and then decides success from the response body itself.
    public void getFileRequest(final Context context, String url, final String fileID, final String fileExtension, final String filePath, String requestToSend, final BitmapRequestListener listener) {
        basicJsonRequestStringGson(context, url, Request.Method.POST, requestToSend, GetFileResponse.class, new NetSingleton.RequestListener<GetFileResponse>() {
            @Override
            public void responseOk(GetFileResponse response) {
                Log.d(TAG, "getFileRequest response OK");
                // Null or empty data, or data containing EXCEPTION_SERVERSIDE, is reported as
                // responseFail with both arguments null, so listeners must cope with null error
                // objects.
                if (response == null
                        || response.data == null || response.data.equals("") || response.data.contains("EXCEPTION_SERVERSIDE")) {
                    if (listener != null) listener.responseFail(null, null);
                } else {
                    // Saving runs as an async task over dataRaw, and the listener is called only
                    // when that task reports saved or error.
                    new FileManagerAsync(context, response.dataRaw, fileID, "." + fileExtension, new FileManagerAsync.SaveListener() {
                        @Override
                        public void saved() {
                            // Reports the path computed in getFile, not a path returned by the
                            // save task.
                            if (listener != null) listener.responseOk(filePath);
                        }

                        @Override
                        public void error() {
                            if (listener != null) listener.responseFail(null, null);
                        }
                    }).execute();
                }
            }

            @Override
            public void responseFail(VolleyError error, ErrorResponse errorResponse) {
                if (listener != null) listener.responseFail(error, errorResponse);
            }

        });

    }

    // endregion

    // region ====================== CUSTOM REQUESTS ======================

    private void basicStringRequestHeader(String url, int method, final HashMap<String, String> params,
                                          final HashMap<String, String> headers, final String headerKeyInResponse, final RequestListener<String> listener) {
        // Filled in parseNetworkResponse on Volley's worker thread before onResponse runs, so the
        // header value is ready when the listener is called.
        final StringBuilder headerResponse = new StringBuilder();
        StringRequest reRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is ignored. The listener receives only the value of
                        // headerKeyInResponse, or null when no key was requested or the collected
                        // value is judged empty by isEmptyOrEqNull.
                        if (headerKeyInResponse == null || CvsUtils.Strings.isEmptyOrEqNull(headerResponse.toString())) {
                            listener.responseOk(null);
                        } else {
                            listener.responseOk(headerResponse.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.e(volleyError);

                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            Timber.e("Error data: %s", new String(volleyError.networkResponse.data));
                        }

                        ErrorResponse errorResponse = null;
                        // With no network response, reading its data throws inside this try and is
                        // caught, so errorResponse stays null here. The other helpers build a
                        // fallback object in that case.
                        try {
                            errorResponse = GsonUtils.fromJson(volleyError.networkResponse.data, ErrorResponse.class);
                        } catch (Exception e) {
                            Timber.e(e);
                        }

                        listener.responseFail(volleyError, errorResponse);
                    }
                }) {

            /***
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The caller's map is returned directly, not copied.
                return headers == null ? new HashMap<String, String>() : headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params == null ? new HashMap<String, String>() : params;
            }

            @Override
            public String getBodyContentType() {
                return "text/javascript";
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Appends the value only when a key was requested and the response carries it;
                // otherwise the builder stays empty.
                if (headerKeyInResponse != null && response.headers.containsKey(headerKeyInResponse)) {
                    headerResponse.append(response.headers.get(headerKeyInResponse));
                }

                // Body decoding is left to StringRequest, which uses the charset from the response
                // headers.
                return super.parseNetworkResponse(response);
            }

        };

        applyCommonRequestSettings(reRequest);

        mRequestQueue.add(reRequest);
    }

    // Overload that passes false for the cache flag.
    private <T> void basicStringRequest(String url, int method, final HashMap<String, String> params,
                                        final HashMap<String, String> headers, final RequestListenerString listener) {
        basicStringRequest(url, method, params, headers, listener, false);
    }

    // Sends a plain string request and returns the raw body through RequestListenerString; the
    // listener must be non-null, because both callbacks call it directly.
    private <T> void basicStringRequest(String url, int method, final HashMap<String, String> params,
                                        final HashMap<String, String> headers, final RequestListenerString listener, boolean cache) {

        Timber.d("StringRequest Url: %s", url);
        StringRequest reRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("Basic string req: %s", response);
                        listener.responseOkString(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.e(volleyError);
                        if (volleyError != null && volleyError.networkResponse != null)
                            Timber.e("Error status: %s", volleyError.networkResponse.statusCode);

                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            Timber.e("Error data: status: %s %s", volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                        }

                        ErrorResponse errorResponse = null;
                        // Without a network response, such as on a timeout or no connection, the
                        // listener gets an empty ErrorResponse whose data is null; a body that
                        // fails to parse leaves errorResponse null.
                        if (volleyError.networkResponse != null) {
                            try {
                                errorResponse = GsonUtils.fromJson(volleyError.networkResponse.data, ErrorResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            errorResponse = new ErrorResponse();
                        }

                        listener.responseFail(volleyError, errorResponse);
                    }
                }) {

            /***
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh copy is returned each time, so the map handed to Volley is separate from
                // the caller's.
                HashMap<String, String> extraHeadersToUse = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
                Timber.d("send headers: %s", extraHeadersToUse);

                return extraHeadersToUse;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A null params map becomes an empty one, and Volley then sends no form body.
                if (params == null) {
                    return new HashMap<>();
                } else {
                    Timber.d("send parameters: %s", params);
                    return params;
                }
            }

            @Override
            public String getBodyContentType() {
                return "text/javascript";
            }


        };

        applyCommonRequestSettings(reRequest);

        mRequestQueue.add(reRequest);
    }

    // Overload with no extra headers.
    private <T> void basicJsonRequestGson(final Context context, String url, int method, final String objectToSend, final Class<T> returnType, final RequestListener<T> listener) {
        basicJsonRequestGson(context, url, method, objectToSend, returnType, null, listener);
    }

    // Passes maxRequestAttempts as the retryCount value.
    private <T> void basicJsonRequestGson(final Context context, String url, int method, final String objectToSend, final Class<T> returnType, final HashMap<String, String> headers, final RequestListener<T> listener) {
        basicJsonRequestGson(context, url, method, objectToSend, returnType, headers, listener, maxRequestAttempts);
    }

    // Central JSON path for login calls. GsonRequest sends objectToSend as the body and parses the
    // reply into returnType, and the success callback then checks data.item.result, turning any
    // value other than 1 into a failure.
    private <T> void basicJsonRequestGson(final Context context, String url, int method, final String objectToSend, final Class<T> returnType, final HashMap<String, String> headers, final RequestListener<T> listener, int retryCount) {

        // Copied so that later changes to the caller's map do not reach the queued request.
        final HashMap<String, String> extraHeadersToUse = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);

        Timber.d("JsonRequest Url: %s", url);
        Timber.d("send headers: %s", extraHeadersToUse);
        Timber.d("retryCount: %s", retryCount);

        GsonRequest<T> reRequest = new GsonRequest<T>(method, url, objectToSend, returnType, extraHeadersToUse,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T t) {

                        // Callers in this class pass LoginResponse.class, so the parsed object is
                        // read as a LoginResponse.
                        LoginResponse loginResponse = (LoginResponse) t;

                        // Example: result 0 with denydesc INVALID_LOGIN_USERNAME_PASSWORD becomes
                        // responseFail(null, errorResponse) with the localized invalid-login text
                        // as its description. A reply without data or item passes through as
                        // success.
                        if (loginResponse.data != null && loginResponse.data.item != null && !loginResponse.data.item.result.equals("1")) {
                            ErrorResponse errorResponse = new ErrorResponse();
                            errorResponse.data = new DataErrorResponse();
                            errorResponse.data.item = new ItemErrorResponse();

                            errorResponse.data.item.result = loginResponse.data.item.result;
                            errorResponse.data.item.denydesc = loginResponse.data.item.denydesc;
                            errorResponse.data.item.displayText = loginResponse.data.item.displayText;
                            // The server's displayText is the fallback description for deny codes
                            // that have no local string.
                            errorResponse.data.item.description = getErrorCodeDescription(context, loginResponse.data.item.denydesc, loginResponse.data.item.displayText);


                            // A null VolleyError marks a rejection by the server, as opposed to a
                            // transport failure.
                            if (listener != null) listener.responseFail(null, errorResponse);
                        } else {
                            if (listener != null) listener.responseOk(t);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.e(volleyError);

                        if (volleyError != null && volleyError.networkResponse != null)
                            Timber.e("Error status: %s", volleyError.networkResponse.statusCode);


                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            Timber.e("Error data: status: %s %s", volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                        }

                        ErrorResponse errorResponse = null;
                        // A body that is not a valid ErrorResponse leaves errorResponse null after
                        // the exception is printed.
                        if (volleyError.networkResponse != null) {
                            try {
                                errorResponse = GsonUtils.fromJson(volleyError.networkResponse.data, ErrorResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When there was no HTTP response at all, such as on a timeout or no
                            // connection, the result is a synthetic error whose denydesc is the
                            // localized unknown-error text.
                            errorResponse = new ErrorResponse();
                            errorResponse.data = new DataErrorResponse();
                            errorResponse.data.item = new ItemErrorResponse();
                            errorResponse.data.item.denydesc = "" + context.getResources().getString(R.string.websocket_error_unknown);

                        }

                        if (listener != null) listener.responseFail(volleyError, errorResponse);
                    }

                }) {
            @Override
            public String getBodyContentType() {
                return "text/javascript";
            }
        };

        applyCommonRequestSettings(reRequest);

        mRequestQueue.add(reRequest);
    }

    private <T> void basicJsonRequestStringGson(final Context context, String url, int method, final String objectToSend, final Class<T> returnType, final RequestListener<T> listener) {
        basicJsonRequestStringGson(context, url, method, objectToSend, returnType, null, listener);
    }

    private <T> void basicJsonRequestStringGson(final Context context, String url, int method, final String objectToSend, final Class<T> returnType, final HashMap<String, String> headers, final RequestListener<T> listener) {
        basicJsonRequestStringGson(context, url, method, objectToSend, returnType, headers, listener, 0);
    }

    // Same transport and error handling as basicJsonRequestGson, but through GsonStringRequest and
    // without the result check; getFileRequest uses this path.
    private <T> void basicJsonRequestStringGson(final Context context, String url, int method, final String objectToSend, final Class<T> returnType, final HashMap<String, String> headers, final RequestListener<T> listener, int retryCount) {

        final HashMap<String, String> extraHeadersToUse = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        Timber.d("JsonRequest Url: %s", url);
        Timber.d("send headers: %s", extraHeadersToUse);
        GsonStringRequest<T> reRequest = new GsonStringRequest<T>(method, url, objectToSend, returnType, extraHeadersToUse,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T t) {

                        // Any parsed object, including one the server marked as failed, is passed
                        // on as success; callers inspect it themselves.
                        if (listener != null) listener.responseOk(t);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.e(volleyError);

                        if (volleyError != null && volleyError.networkResponse != null)
                            Timber.e("Error status: %s", volleyError.networkResponse.statusCode);


                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            Timber.e("Error data: status: %s %s", volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                        }

                        ErrorResponse errorResponse = null;
                        if (volleyError.networkResponse != null) {
                            try {
                                errorResponse = GsonUtils.fromJson(volleyError.networkResponse.data, ErrorResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            errorResponse = new ErrorResponse();
                            errorResponse.data = new DataErrorResponse();
                            errorResponse.data.item = new ItemErrorResponse();
                            errorResponse.data.item.denydesc = "" + context.getResources().getString(R.string.websocket_error_unknown);

                        }

                        if (listener != null) listener.responseFail(volleyError, errorResponse);
                    }

                }) {
            @Override
            public String getBodyContentType() {
                return "text/javascript";
            }
        };

        applyCommonRequestSettings(reRequest);

        mRequestQueue.add(reRequest);
    }

    // Overload that starts retryCount at 0.
    private void basicDataRequest(final Context context, final String url, final int method, final HashMap<String, String> headers, final RequestListener<byte[]> listener) {
        basicDataRequest(context, url, method, headers, listener, 0);
    }

    // Fetches raw bytes through DataRequest and passes them to the listener unchanged; the
    // listener must be non-null.
    private void basicDataRequest(final Context context, final String url, final int method, final HashMap<String, String> headers, final RequestListener<byte[]> listener, int retryCount) {

        final HashMap<String, String> extraHeadersToUse = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        Timber.d("DataRequest Url: %s", url);
        Timber.d("send headers: %s", extraHeadersToUse);

        DataRequest reRequest = new DataRequest(method, url, extraHeadersToUse,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] t) {

                        listener.responseOk(t);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.e(volleyError);

                        if (volleyError != null && volleyError.networkResponse != null)
                            Timber.e("Error status: %s", volleyError.networkResponse.statusCode);


                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            Timber.e("Error data: status: %s %s", volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                        }

                        ErrorResponse errorResponse = null;
                        if (volleyError.networkResponse != null) {
                            try {
                                errorResponse = GsonUtils.fromJson(volleyError.networkResponse.data, ErrorResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            errorResponse = new ErrorResponse();
                            errorResponse.data = new DataErrorResponse();
                            errorResponse.data.item = new ItemErrorResponse();
                            errorResponse.data.item.denydesc = "" + context.getResources().getString(R.string.websocket_error_unknown);

                        }

                        // The error path builds the same fallback as the JSON helpers, with a
                        // localized unknown-error denydesc when no response arrived.
                        listener.responseFail(volleyError, errorResponse);
                    }

                });

        applyCommonRequestSettings(reRequest);

        mRequestQueue.add(reRequest);
    }

    // Uploads one file as a multipart part named filePartName with no extra form fields. A
    // successful HTTP reply is still parsed as an ErrorResponse, and a non-empty denydesc in it
    // turns the call into a failure.
    private void basicMultipartRequest(final Context context, String url, String filePartName, String fileFullPath, String fileName, final RequestListener<String> listener) {
        HashMap<String, String> empty = new HashMap<>();
        MultipartRequest multipartRequest = new MultipartRequest(url, filePartName, fileFullPath, fileName, empty, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                ErrorResponse errorResponse = GsonUtils.fromJson(responseString, ErrorResponse.class);
                // Example: a reply whose data.item.denydesc is WRONG_DEVICE fails with the
                // localized wrong-device text; a reply without a denydesc is passed on as the raw
                // string.
                if (errorResponse.data != null && errorResponse.data.item != null && !CvsUtils.Strings.isEmptyOrEqNull(errorResponse.data.item.denydesc)) {
                    errorResponse.data.item.description = getErrorCodeDescription(context, errorResponse.data.item.denydesc, errorResponse.data.item.displayText);
                    if (listener != null) listener.responseFail(null, errorResponse);
                } else {
                    if (listener != null) listener.responseOk(responseString);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.e(volleyError);

                if (volleyError != null && volleyError.networkResponse != null)
                    Timber.e("Error status: %s", volleyError.networkResponse.statusCode);

                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    Timber.e("Error data: status: %s %s", volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                }

                ErrorResponse errorResponse = null;
                if (volleyError.networkResponse != null) {
                    try {
                        errorResponse = GsonUtils.fromJson(volleyError.networkResponse.data, ErrorResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    errorResponse = new ErrorResponse();
                    errorResponse.data = new DataErrorResponse();
                    errorResponse.data.item = new ItemErrorResponse();
                    // Here the fallback message is the VolleyError's own toString text, not a
                    // localized string.
                    errorResponse.data.item.denydesc = "" + volleyError;
                }

                if (listener != null) listener.responseFail(volleyError, errorResponse);
            }
        });
        applyCommonRequestSettings(multipartRequest);

        mRequestQueue.add(multipartRequest);
    }

    // endregion

    // region ====================== ERROR HANDLING ======================


    /**
     * @deprecated use {@link #getErrorCodeDescription(Context context, String denyCode, String defaultDescription)} instead
     */
    @Deprecated
    public String getErrorCodeDescription(Context context, String denyCode) {
        // Uses the generic unknown-error text as the default for unmapped codes.
        return getErrorCodeDescription(context, denyCode, context.getResources().getString(R.string.websocket_error_unknown));
    }

    // Maps known deny codes to localized strings. For example, WRONG_DEVICE gives
    // websocket_WRONG_DEVICE, while an unmapped code such as ACCOUNT_LOCKED gives
    // defaultDescription unchanged, even when that is null.
    public String getErrorCodeDescription(Context context, String denyCode, String defaultDescription) {
        String errorDescription;

        // An empty deny code ignores defaultDescription and always yields the unknown-error
        // string.
        if (CvsUtils.Strings.isEmptyOrEqNull(denyCode)) {
            errorDescription = context.getResources().getString(R.string.websocket_error_unknown);
        } else {
            switch (denyCode) {
                case "INVALID_LOGIN_USERNAME_PASSWORD":
                    errorDescription = context.getResources().getString(R.string.websocket_INVALID_LOGIN_USERNAME_PASSWORD);
                    break;
                case "WRONG_DEVICE":
                    errorDescription = context.getResources().getString(R.string.websocket_WRONG_DEVICE);
                    break;
                default:
                    errorDescription = defaultDescription;
            }
        }

        return errorDescription;
    }

    // endregion

    private void applyCommonRequestSettings(Request request) {
        // A null request is skipped without error.
        if (request == null) return;

        // Volley treats the second argument as retries after the first try. With the default
        // backoff multiplier of 1, each retry doubles the timeout, so the 10000 ms default becomes
        // 20000 ms on the retry.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeout,
                maxRequestAttempts,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);

        // Always false here, so responses are neither read from nor written to Volley's cache.
        request.setShouldCache(shouldCache);

        // Lets Volley retry connection failures, not only timeouts, under the same policy.
        request.setShouldRetryConnectionErrors(true);
    }


    // region ====================== INNER CLASSES ======================


    public interface RequestListener<T> {

        /**
         * Called on success with the parsed object; basicStringRequestHeader may pass null here.
         */
        void responseOk(T response);

        /**
         * Either argument may be null: a rejected login has a null VolleyError, and the download
         * path passes null for both.
         */
        void responseFail(VolleyError volleyError, ErrorResponse errorResponse);
    }

    // Listener for basicStringRequest, whose success callback delivers the raw body.
    public interface RequestListenerString {

        void responseOkString(String response);

        void responseFail(VolleyError volleyError, ErrorResponse errorResponse);
    }

    // Success delivers a local file path, not decoded bitmap data.
    public interface BitmapRequestListener {

        void responseOk(String path);

        void responseFail(VolleyError volleyError, ErrorResponse errorResponse);
    }

    // Collects the settings for buildSingleton; each setter returns the builder so calls can be
    // chained.
    public static class Builder {
        private CvsWebEnvironment environment;
        /**
         * Ten seconds, in the milliseconds that Volley expects.
         */
        private int timeout = (int) TimeUnit.SECONDS.toMillis(10);
        private int maxRequestAttempts = 1;
        private String objectKey;
        private String appName;
        private String appVersionName;
        private int appVersionCode;
        private String deviceName;

        public Builder setEnvironment(CvsWebEnvironment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setMaxRequestAttempts(int maxRequestAttempts) {
            // Negative values are ignored and the previous value is kept; 0 is accepted and gives
            // a single try with no retries.
            if (maxRequestAttempts >= 0) {
                this.maxRequestAttempts = maxRequestAttempts;
            }

            return this;
        }

        public Builder setObjectKey(String objectKey) {
            this.objectKey = objectKey;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder setAppVersionCode(int appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        /**
         * Each call replaces the shared instance with a new one that has its own request queue;
         * requests already queued on an earlier instance are not moved.
         */
        public void buildSingleton(Context context) {
            // Only the environment and context are required; the other settings may stay at their
            // defaults or null.
            if (environment == null || context == null) {
                throw new IllegalArgumentException("server environment and context must be supplied!");
            }

            mInstance = new NetSingleton(this, context);
        }
    }
    // endregion
}
