package com.torvalin.cvs_communication.socket.singleton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.R;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.AddChannelRequest;
import com.torvalin.cvs_communication.socket.models.request.MobileAppValidateTokenRequest;
import com.torvalin.cvs_utils.CvsUtils;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import timber.log.Timber;

/**
 * Class that manages WebSocket connection. It is a singleton there can be only one instance with one set of url endPoint. <br>
 * Before first accessing SocketSingleton you have to build it from your {@link Application}:
 *
 * <p><blockquote><pre>
 * new SocketSingleton.Builder()
 *      .setEnvironment(environment)
 *      .setContext(getApplicationContext())
 *      .buildSingleton();
 * </pre></blockquote><p>
 *
 * <br>
 * <br>
 * This class integrates with lifecycle of {@link Activity} / {@link Fragment} and will remove all its {@link SocketListener}
 * registrations during onDestroy() lifecycle of objects which were used to register {@link SocketListener}
 * so there will not be any memory leak.
 */
public class SocketSingleton implements AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback,
        CompletedCallback {

    private void logDebug(String message) {
        Timber.d(message);
    }

    private void logError(String message, Exception e) {
        Timber.e(e, message);
        // A null exception is passed from several callers, and the stack trace string is then
        // empty.
        StaticObject.saveToLog(mContext, Log.getStackTraceString(e));
    }

    /**
     * Used to synchronize access to socketListeners
     */
    private static final Object SOCKET_LISTENERS_LOCK = new Object();
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(1);

    private static final String AUTH_TOKEN_PREFIX = "AUTH_TOKEN=";

    private final CvsWebEnvironment environment;
    private CvsWebEnvironment customEnvironment;
    private Context mContext;
    private String mChannelList;
    private WebSocket webSocket;
    private Timer mReconnectTimer;
    private TimerTask mReconnectSocketTask;
    private Timer mCheckConnectionTimer;
    private TimerTask mCheckConnectionTask;
    private boolean mCheckingConnection = false;
    private boolean mTimerHasStarted = false;
    private int mTimerNumOfTry = 0;
    private final int maxConnectRetries;
    private final int maxConnectRetryDelay;
    private OnPingListener mPingListener;

    public static final int ERROR_UNKNOWN_ERROR = 0;
    public static final int ERROR_EXCEPTION_AUTHENTICATION = 1;
    public static final int ERROR_NETWORK = 2;

    /**
     * Group 1 is the request id and group 2 the rest, e.g. "12;{...}" gives id 12. Without DOTALL,
     * data containing a line break does not match and is logged as unhandled.
     */
    private static final Pattern METHOD_RESPONSE = Pattern.compile("(\\d+);(.*)");
    private static final Pattern RESPONSE_OK_MESSAGE = Pattern.compile("OK|\\{\\s*\"data\":.*\\}");

    private final List<SocketListenerLifecycleObserver> socketListeners = Collections.synchronizedList(new ArrayList<>());

    private Integer sslExceptionRepeatLimit = 1;
    private boolean skipUnknownErrorShow = false;

    private SocketSingleton(Builder builder) {
        this.environment = builder.environment;
        this.mContext = builder.context;
        this.mChannelList = builder.channelList;
        this.maxConnectRetries = builder.maxConnectRetries;
        this.maxConnectRetryDelay = builder.maxConnectRetryDelay;
    }

    /**
     * Returns unique id for JsonRpc method call. ID-s are used to pair request with its response<br>
     * <br>
     *
     * @return id upto 100, in never ending cycle
     */
    public static int nextRequestID() {
        return nextRequestID(0);
    }

    /**
     * Returns unique id for JsonRpc method call. ID-s are used to pair request with its response<br>
     *
     * @param rangeStart offset added to the cycled id
     * @return id upto 100 plus rangeStart
     */
    public static int nextRequestID(int rangeStart) {
        // getAndIncrement returns the value before the increment, so ids run 1..100 and then
        // restart. For example, 99 is returned, then 100 is returned and the counter goes back to
        // 1. Responses with id 7 or 77 are consumed in onStringAvailable and never reach
        // listeners.
        int requestID = ID_GENERATOR.getAndIncrement();
        if (requestID >= 100) {
            ID_GENERATOR.set(1);
        }
        return requestID + rangeStart;
    }

    /**
     * environment selection
     *
     * @return custom environment if set, otherwise the environment given to the builder
     */
    public CvsWebEnvironment getEnvironment() {
        return customEnvironment != null ? customEnvironment : environment;
    }

    public void setCustomEnvironment(CvsWebEnvironment customEnvironment) {
        this.customEnvironment = customEnvironment;
    }

    /**
     * @deprecated Use {@link #setCustomEnvironment(CvsWebEnvironment)} instead.
     */
    @Deprecated(forRemoval = true)
    public void setEnvironment(CvsWebEnvironment environment) {
        this.customEnvironment = environment;
    }

    /**
     * Singleton pattern implementation - {@link Builder#buildSingleton()}
     */
    private static SocketSingleton mInstance;

    /**
     * This will return the already defined singleton instance of {@link SocketSingleton}
     * Before first access you have to build SocketSingleton with {@link Builder#buildSingleton()},
     * otherwise an {@link IllegalStateException} is thrown.
     */
    public static SocketSingleton getInstance() {
        // Read once into a local so the null check and the return see the same instance.
        SocketSingleton instance = mInstance;
        if (instance == null) {
            throw new IllegalStateException("SocketSingleton has not been initialized. Use SocketSingleton.Builder");
        }
        return instance;
    }

    /**
     * this will set the custom environment and return the already existing Instance of SocketSingleton
     */
    public static SocketSingleton getInstance(CvsWebEnvironment environment) {
        SocketSingleton instance = SocketSingleton.getInstance();
        // Every call overwrites the custom environment. Only reconnect tasks created afterwards
        // use its url.
        instance.customEnvironment = environment;
        return instance;
    }


    /**
     * register a socket listener if it is not registered yet
     *
     * @param socketListener
     * @param lifecycleOwner
     */
    public void addSocketListener(SocketListener socketListener, LifecycleOwner lifecycleOwner) {
        logDebug("addSocketListener()");
        if (socketListener != null) {
            boolean alreadyRegistered = false;
            synchronized (SOCKET_LISTENERS_LOCK) {
                // Listeners are compared by identity, not equals. Iterating over a copy keeps the
                // loop independent of the list itself.
                for (SocketListenerLifecycleObserver socketListenerLifecycleObserver : new ArrayList<>(socketListeners)) {
                    if (socketListenerLifecycleObserver.socketListener == socketListener) {
                        alreadyRegistered = true;
                    }
                }
                if (!alreadyRegistered) {
                    socketListeners.add(new SocketListenerLifecycleObserver(socketListener, lifecycleOwner));
                }
            }
        }
    }

    /**
     * remove a socket Listener
     */
    public void removeSocketListener(SocketListener socketListener) {
        logDebug("removeSocketListener()");
        if (socketListener != null) {
            synchronized (SOCKET_LISTENERS_LOCK) {
                Iterator<SocketListenerLifecycleObserver> iterator = socketListeners.iterator();
                while (iterator.hasNext()) {
                    SocketListenerLifecycleObserver observer = iterator.next();
                    if (observer.socketListener == socketListener) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Start WebSocket to automatically check for socket connection
     * if it is not connected mCheckTimer will handle it.
     *
     * @param socketListener socket listener which will get triggered on socket
     *                       connection success, onDataSend, onDataReceived, onConnectionError or onDisconnect
     */
    public void startWebSocket(SocketListener socketListener, LifecycleOwner lifecycleOwner) {
        logDebug("startWebSocket()");
        // Stops the old socket and all timers first, so the new listener never sees callbacks from
        // the previous connection's tasks.
        stopWebSocket(true);
        synchronized (SOCKET_LISTENERS_LOCK) {
            // Replaces every registered listener, including those added through addSocketListener
            // by other owners.
            socketListeners.clear();
            socketListeners.add(new SocketListenerLifecycleObserver(socketListener, lifecycleOwner));
        }
        checkConnection(true);
    }

    /**
     * Start WebSocket to automatically check for socket connection
     * if it is not connected mCheckTimer will handle it.
     *
     * @param activityName   on which is error or exception occured
     * @param socketListener socket listener which will get triggered on socket
     *                       connection success, onDataSend, onDataReceived, onConnectionError or onDisconnect
     * @deprecated {@link SocketSingleton} now integrates with {@link Lifecycle} by providing {@link LifecycleOwner} parameter.<br>
     * So there is no need for additional activityName param <br>
     *
     */
    @Deprecated(forRemoval = true)
    public void startWebSocket(String activityName, SocketListener socketListener, LifecycleOwner lifecycleOwner) {
        logDebug("startWebSocket()");
        stopWebSocket(true);
        synchronized (SOCKET_LISTENERS_LOCK) {
            socketListeners.clear();
            socketListeners.add(new SocketListenerLifecycleObserver(socketListener, lifecycleOwner));
        }
        checkConnection(true);
    }

    /**
     * Call when activity is stopped or no socket connection needed
     *
     * @param stopTimers also stop reconnect and connection check timers
     */
    public void stopWebSocket(boolean stopTimers) {
        logDebug("stopWebSocket() stopTimers: " + stopTimers);
        try {
            if (stopTimers) {
                stopAllTimers();
            }
            mPingListener = null;
            if (webSocket != null)
                webSocket.close();
            // Reset so the next checkConnection sends a fresh PING instead of assuming one is
            // pending.
            mCheckingConnection = false;
            sslExceptionRepeatLimit = 1;
        } catch (Exception ex) {
            logError("stopWebSocket() catch exception: ", ex);
        }
    }

    /**
     * reconnect socket connection if NOT logged in nothing changes
     */
    public void reconnectSocket() {
        logDebug("reconnectSocket()");
        // Without a stored token, the handshake cannot succeed, so no attempt is made.
        if (PrefUtils.getTokenAuthData(mContext).isEmpty()) {
            logDebug("no auth token -> skip reconnect");
            return;
        }
        checkConnection(true);
    }

    /**
     * Triggers callback {@link SocketListener#onDataSend(String)} when msg is sent to socket.
     *
     * @param msg message to send to socket
     * @return true if socket is open
     */
    public boolean sendToSocket(String msg) {
        // never write the auth token into logs
        String loggedMsg = msg != null && msg.startsWith(AUTH_TOKEN_PREFIX) ? AUTH_TOKEN_PREFIX + "***" : msg;
        // Returns true for an empty or null message while connected, even though nothing is sent.
        if (webSocket != null && isConnected()) {
            if (!TextUtils.isEmpty(msg)) {
                webSocket.send(msg);
                notifyDataSend(msg);
                logDebug(String.format("sendToSocket: %s", loggedMsg));
            }
            return true;
        } else {
            logError("sendToSocket error SOCKET IS NULL or DISCONNECTED; msg: " + loggedMsg, null);
            return false;
        }
    }

    @Override
    public void onCompleted(Exception ex, WebSocket ws) {
        if (ex != null) {
            logError("onCompleted(Exception ex, WebSocket ws)", ex);

            stopWebSocket(false);
            if (CvsUtils.Network.isDataNetworkAvailable(mContext)) {
                // Exact class match: subclasses of SSLHandshakeException count as ordinary unknown
                // errors.
                if (ex.getClass().equals(SSLHandshakeException.class)) {
                    // stop showing unknown errors once the SSL failure limit is used up
                    sslExceptionRepeatLimit--;
                    skipUnknownErrorShow = sslExceptionRepeatLimit == 0;
                }
                if (!skipUnknownErrorShow) {
                    notifyConnectionError(ERROR_UNKNOWN_ERROR);
                }
            } else {
                notifyConnectionError(ERROR_NETWORK);
                notifySocketDisconnect();
            }
            // Not forced, so the retry count is kept and the back-off keeps growing across
            // failures.
            checkConnection(false);
        } else {
            logDebug("onCompleted(Exception ex, WebSocket ws) success");
            // Only the socket handed to this callback is kept. The string, closed and end
            // callbacks all route back into this instance before the auth token is sent.
            webSocket = ws;
            webSocket.setStringCallback(this);
            webSocket.setClosedCallback(this);
            webSocket.setEndCallback(this);
            // Handshake order: token, then "TOKEN_ACCEPTED" triggers the validation request, then
            // a reply to id 77 containing OK triggers the channel subscription.
            sendAuthToken();
        }
    }

    @Override
    public void onCompleted(Exception ex) {
        // Serves both the closed and the end callback. ex may be null on a normal close; then
        // listeners still get onDisconnect, but no reconnect is started.
        logError("onCompleted(Exception ex)", ex);
        notifySocketDisconnect();
        stopWebSocket(false);
        if (ex != null) {
            checkConnection(false);
        }
    }

    private void notifyConnectionError(int errorType) {
        for (SocketListenerLifecycleObserver lifecycleObserver : safeCopyOfSocketListeners()) {
            lifecycleObserver.socketListener.onConnectionError(errorType);
        }
    }

    private void notifyConnectionSuccess() {
        for (SocketListenerLifecycleObserver lifecycleObserver : safeCopyOfSocketListeners()) {
            lifecycleObserver.socketListener.onConnectionSuccess();
        }
    }

    private void notifySocketDisconnect() {
        for (SocketListenerLifecycleObserver lifecycleObserver : safeCopyOfSocketListeners()) {
            lifecycleObserver.socketListener.onDisconnect();
        }
    }

    private void notifyDataSend(String msg) {
        for (SocketListenerLifecycleObserver lifecycleObserver : safeCopyOfSocketListeners()) {
            lifecycleObserver.socketListener.onDataSend(msg);
        }
    }

    private void notifyDataReceived(int requestId, String jsonData) {
        for (SocketListenerLifecycleObserver lifecycleObserver : safeCopyOfSocketListeners()) {
            lifecycleObserver.socketListener.onDataReceived(requestId, jsonData);
        }
    }

    private List<SocketListenerLifecycleObserver> safeCopyOfSocketListeners() {
        synchronized (SOCKET_LISTENERS_LOCK) {
            return new ArrayList<>(socketListeners);
        }
    }

    @Override
    public void onStringAvailable(String message) {
        logDebug(String.format("onStringAvailable: %s", message));
        if (CvsUtils.Strings.isEmptyOrEqNull(message)) {
            return;
        }
        // All control words are compared case-insensitively, so "pong" and "PONG" are treated the
        // same.
        if ("TOKEN_ACCEPTED".equalsIgnoreCase(message)) {
            sendAuthTokenValidationRequest();
            return;
        }
        if (message.equalsIgnoreCase("EXCEPTION_AUTHENTICATION")) {
            logError("onStringAvailable() EXCEPTION_AUTHENTICATION", null);
            stopWebSocket(true);
            notifyConnectionError(ERROR_EXCEPTION_AUTHENTICATION);
            return;
        }
        if (message.equalsIgnoreCase("PONG")) {
            if (mPingListener != null) {
                mPingListener.success();
                mPingListener = null;
            }
            return;
        }

        // expected format: <requestId>;<data>
        Matcher matchedResponse = METHOD_RESPONSE.matcher(message);
        if (matchedResponse.matches()) {
            // \d+ accepts any number of digits. An id beyond int range makes parseInt throw
            // NumberFormatException, which is not caught here.
            int requestId = Integer.parseInt(matchedResponse.group(1));
            String jsonText = matchedResponse.group(2);
            if ("EXCEPTION_AUTHENTICATION".equalsIgnoreCase(jsonText)) {
                stopWebSocket(true);
                notifyConnectionError(ERROR_EXCEPTION_AUTHENTICATION);
                return;
            }
            switch (requestId) {
                case 7: {
                    //register pinger
                    mTimerNumOfTry = 0;
                    // A successful reply to id 7 resets the back-off and starts the periodic ping
                    // check before listeners hear of the connection.
                    checkConnection(false);
                    notifyConnectionSuccess();
                    break;
                }
                case 77: {
                    //register to server
                    if (jsonText != null && jsonText.contains("OK")) {
                        subscribeToChannels();
                    } else {
                        stopWebSocket(true);
                        notifyConnectionError(ERROR_EXCEPTION_AUTHENTICATION);
                    }
                    break;
                }
                default:
                    notifyDataReceived(requestId, jsonText);
            }
        } else {
            logDebug(String.format("unhandled response: %s", message));
        }
    }

    /**
     * @param response response data
     * @return true if response is OK or contains data
     */
    public boolean isResponseSuccess(String response) {
        // Whole-string, case-sensitive match: "OK" and {"data":1} pass, while "ok" and "OK " do
        // not.
        return response != null && RESPONSE_OK_MESSAGE.matcher(response).matches();
    }

    /**
     * sending auth token taken from preferences
     */
    private void sendAuthToken() {
        String cvsToken = PrefUtils.getTokenAuthData(mContext);
        String msg = AUTH_TOKEN_PREFIX + cvsToken;
        sendToSocket(msg);
    }

    private void sendAuthTokenValidationRequest() {
        String authTokenValidationRequest = GsonUtils.toJson(new MobileAppValidateTokenRequest(StaticObject.mGUID));
        sendToSocket(authTokenValidationRequest);
    }

    private void subscribeToChannels() {
        // With no channel list (null or empty), no subscription request is sent.
        if (!TextUtils.isEmpty(mChannelList)) {
            String addChannelRequest = GsonUtils.toJson(new AddChannelRequest(StaticObject.mGUID, new AddChannelRequest.Params(mChannelList)));
            sendToSocket(addChannelRequest);
        }
    }

    /**
     * Start Timer to reconnect to socket if we does not have connection every 5 sec
     * Ping server and wait the response -> instant check or start connection or reconnect if no response
     * after pining the server. Whene ping is success restart timer with @param isForce true ->
     * instant sending - for resume Activity check
     */
    public void checkConnection(final boolean isForce) {
        // A scheduled check or reconnect task that has not run yet blocks any new check. isDone
        // only becomes true inside run() or cancelTask(), not through TimerTask.cancel().
        if (mCheckConnectionTask != null && !((CheckConnection) mCheckConnectionTask).isDone()
                || mReconnectSocketTask != null && !((ConnectToSocketTask) mReconnectSocketTask).isDone()) {
            logDebug("checkConnection() connection task already running");
            return;
        }
        logDebug(String.format("checkConnection(%s)", isForce));
        if (isConnected()) {
            logDebug(String.format("checkConnection;isConnected = true, mCheckingConnection = %s", mCheckingConnection));
            // True while a PING is still waiting for its PONG. A second check in that state goes
            // straight to the reconnect timer instead of pinging again.
            if (mCheckingConnection) {
                if (isForce) mTimerNumOfTry = 0;
                logDebug("checkConnection isConnected(): true, checkingConnection: true");
                startReconnectTimer();
            } else {
                //CHECK if CONNECTION IS ALIVE
                mCheckingConnection = true;
                // The listener is stored in mPingListener and fired by onStringAvailable on
                // "PONG". stopWebSocket clears it, so a PONG arriving after a stop is ignored.
                getInstance().pingServer(new OnPingListener() {
                    @Override
                    public void success() {
                        mCheckingConnection = false;
                        if (mCheckConnectionTimer == null) {
                            mCheckConnectionTimer = new Timer();
                        } else {
                            try {
                                mCheckConnectionTimer.cancel();
                            } catch (Exception ex) {
                                logError("checkConnection mCheckTimer.cancel()", ex);
                            }
                            // Same as the reconnect timer: a cancelled Timer cannot schedule
                            // again, so it is replaced.
                            mCheckConnectionTimer = new Timer();
                        }

                        if (mCheckConnectionTask == null) {
                            mCheckConnectionTask = new CheckConnection();
                        } else {
                            try {
                                mCheckConnectionTask.cancel();
                            } catch (Exception ex) {
                                logError("checkConnection checkConnectionTask.cancel()", ex);
                            }
                            mCheckConnectionTask = new CheckConnection();
                        }

                        // A forced check runs after 1 ms. Otherwise the next keep-alive ping is
                        // sent 5 s after a successful PONG, so ping success and CheckConnection
                        // keep calling each other.
                        mCheckConnectionTimer.schedule(mCheckConnectionTask, isForce ? 1 : 5 * 1000);
                    }

                    @Override
                    public void error() {
                        mCheckingConnection = false;
                        if (isForce) mTimerNumOfTry = 0;
                        logError("checkConnection pingServer error", null);
                        startReconnectTimer();
                    }
                });
            }
        } else {
            if (isForce) mTimerNumOfTry = 0;
            logError("checkConnection isConnected(): false", null);
            startReconnectTimer();
        }
    }

    class CheckConnection extends TimerTask {
        private boolean isDone = false;
        private boolean mCancel = false;

        @Override
        public void run() {
            logDebug(String.format("CheckConnection run; isDone[%s], mCancel[%s]", isDone, mCancel));
            if (!mCancel) {
                // isDone must be set before checkConnection runs, otherwise the guard at the top
                // of checkConnection would see this task as still pending and return at once.
                isDone = true;
                checkConnection(false);
            }
        }

        public boolean isDone() {
            return isDone;
        }

        public boolean cancelTask() {
            mCancel = true;
            isDone = true;
            return false;
        }
    }

    class ConnectToSocketTask extends TimerTask {
        private boolean isDone = false;
        private boolean mCancel = false;
        private String url;

        public ConnectToSocketTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // An already open socket is not reopened. The auth token is sent again to restart the
            // handshake; the task is done, and the unanswered PING is no longer awaited, so the
            // reply to id 7 starts the ping check again.
            if (webSocket != null && webSocket.isOpen()) {
                logDebug("ConnectToSocketTask.run; socket already connected -> don't reconnect");
                isDone = true;
                mCheckingConnection = false;
                sendAuthToken();
            } else {
                logDebug(String.format("ConnectToSocketTask run; isDone[%s], mCancel[%s]", isDone, mCancel));
                if (!mCancel) {
                    // Set before connecting so that a failure callback reaching
                    // checkConnection/startReconnectTimer is not blocked by this same task.
                    isDone = true;

                    if (url != null) {
                        // The callback is whatever instance getInstance returns when the task
                        // runs, which after a rebuild is the new instance.
                        AsyncHttpClient.getDefaultInstance().websocket(url, "", SocketSingleton.getInstance());
                    }
                }
            }
        }

        public boolean isDone() {
            return isDone;
        }

        public boolean cancelTask() {
            mCancel = true;
            isDone = true;
            return false;
        }
    }

    /**
     * Implementation to set different callbacks for ping
     */
    public interface OnPingListener {
        void error();

        void success();
    }

    private void pingServer(OnPingListener pingListener) {
        this.mPingListener = pingListener;
        // When the socket is not open, error() is called synchronously, before pingServer returns.
        if (isConnected()) {
            sendToSocket("PING");
            return;
        }
        if (this.mPingListener != null) {
            pingListener.error();
        }
    }

    /**
     * @return WebSocket is connected
     */
    public boolean isConnected() {
        if (webSocket != null && webSocket.isOpen()) {
            logDebug("isConnected() == true");
            return true;
        }
        logDebug("isConnected() == false");
        return false;
    }

    /**
     * Calculates the interval in which we will try to connection to the hub
     */
    private int getTimerPeriod() {
        int period = 0;
        if (mTimerNumOfTry >= 2) {
            // Tries 0 and 1 get no back-off. From try 2 on, the delay grows with the try count,
            // e.g. try 3 with a random 5000 gives (3-1)*5000 = 10000 ms before the +1 and the cap
            // in startReconnectTimer.
            period = (mTimerNumOfTry - 1) * CvsUtils.Number.getRandom(3000, 7000);
        }
        return period;
    }

    public void startReconnectTimer() {
        try {
            if (mReconnectSocketTask != null && !((ConnectToSocketTask) mReconnectSocketTask).isDone()) {
                logDebug("startReconnectTimer() is not done yet");
                return;
            }
            // With the Builder default of 0 retries, only the first attempt (count 0) is
            // scheduled. After that the timers stop, and stopTimers sets the count to 1.
            if (mTimerNumOfTry > maxConnectRetries) {   // Will not try to reconnect
                logDebug("startReconnectTimer() mTimerNumOfTry > maxConnectRetries");
                stopTimers();
                return;
            }
            int period = getTimerPeriod();
            logDebug("startReconnectTimer(): " + period);
            if (mTimerNumOfTry >= 2) {
                period += 1;//add 1 ms if it 2 or more because 0 is run instantly
            } else {
                period = 1;//delay for instant check
            }
            // maxConnectRetryDelay defaults to 0 in the Builder. Then every attempt is capped to 0
            // ms and runs immediately.
            if (period > maxConnectRetryDelay) {
                period = maxConnectRetryDelay;
            }
            if (mReconnectTimer == null) {
                mReconnectTimer = new Timer();
            } else {
                try {
                    mReconnectTimer.cancel();
                } catch (Exception ex) {
                    logError("setSocketReconnectReceiver startTimer mTimer.cancel()", ex);
                }
                // Timer.cancel ends the old timer thread and drops its pending tasks. The next
                // schedule therefore needs a fresh Timer.
                mReconnectTimer = new Timer();
            }
            if (mReconnectSocketTask == null) {
                mReconnectSocketTask = new ConnectToSocketTask(getEnvironment().getSocketUrl());
            } else {
                try {
                    mReconnectSocketTask.cancel();
                } catch (Exception ex) {
                    logError("setSocketReconnectReceiver startTimer mTimer.cancel()", ex);
                }
                // A TimerTask can be scheduled only once, so a new task is built each time. The
                // socket url is read now, so a later environment change only affects tasks created
                // after it.
                mReconnectSocketTask = new ConnectToSocketTask(getEnvironment().getSocketUrl());
            }
            mReconnectTimer.schedule(mReconnectSocketTask, period);
            mTimerHasStarted = true;
            // The count goes up only after scheduling, so the next call computes a longer delay. A
            // successful reply to id 7 or a forced check resets it to 0.
            mTimerNumOfTry++;
        } catch (Exception ex) {
            logError("setSocketReconnectReceiver startTimer", ex);
        }
    }

    private void stopTimers() {
        logDebug("stopTimers");
        try {
            // The count is reset to 1, not 0. The next unforced attempt still waits only 1 ms.
            mTimerNumOfTry = 1;
            mTimerHasStarted = false;
            if (mReconnectTimer != null) {
                try {
                    mReconnectTimer.cancel();
                } catch (Exception ex) {
                    logError("setSocketReconnectReceiver stopTimer mTimer.cancel()", ex);
                }
            }
            if (mReconnectSocketTask != null) {
                try {
                    mReconnectSocketTask.cancel();
                } catch (Exception ex) {
                    logError("setSocketReconnectReceiver stopTimer mTimer.cancel()", ex);
                }
            }
            mReconnectTimer = null;
            mReconnectSocketTask = null;
        } catch (Exception ex) {
            logError("setSocketReconnectReceiver stopTimer", ex);
        }
    }

    public void stopAllTimers() {
        logDebug("stopAllTimers");
        // Besides the reconnect timer, also stops the periodic ping check. stopWebSocket(false)
        // keeps that check running.
        stopTimers();
        if (mCheckConnectionTimer != null) {
            try {
                mCheckConnectionTimer.cancel();
            } catch (Exception ex) {
                logError("onPause mCheckTimer mTimer.cancel()", ex);
            }
        }
        if (mCheckConnectionTask != null) {
            try {
                mCheckConnectionTask.cancel();
            } catch (Exception ex) {
                logError("setSocketReconnectReceiver stopTimer mTimer.cancel()", ex);
            }
        }
        mCheckConnectionTimer = null;
        mCheckConnectionTask = null;
    }

    /**
     * @param errorType error type - will get appropriate message for it
     * @return error msg for showing when connection error occurs
     */
    public String getErrorMessage(int errorType) {
        // Unknown codes fall back to the unknown-error message.
        switch (errorType) {
            case ERROR_EXCEPTION_AUTHENTICATION: {
                return mContext.getResources().getString(R.string.websocket_error_wrong_token);
            }
            case ERROR_NETWORK: {
                return mContext.getResources().getString(R.string.websocket_error_no_network);
            }
            case ERROR_UNKNOWN_ERROR:
            default: {
                return mContext.getResources().getString(R.string.websocket_error_unknown);
            }
        }
    }

    public interface SocketListener {

        /**
         * Connection to socket is ready to receive and send data
         */
        void onConnectionSuccess();

        /**
         * Disconnect from socket connected
         */
        void onDisconnect();

        /**
         * CHECK the {@link SocketSingleton#ERROR_UNKNOWN_ERROR} -> ... variables for what typeof error this is
         *
         * @param errorType error type - will get appropriate message for it
         */
        void onConnectionError(int errorType);

        /**
         * Data part of a received socket message in the form <code>request_id;data</code>
         *
         * @param requestId used to link the request for other messages
         * @param jsonData   data response for the given request id
         */
        void onDataReceived(int requestId, String jsonData);

        /**
         * Message sent to socket
         *
         * @param message
         */
        void onDataSend(String message);

        void onReconnect();
    }

    public static class Builder {
        private CvsWebEnvironment environment;
        private Context context;
        private int maxConnectRetries;
        private int maxConnectRetryDelay;
        private String channelList;

        public Builder() {
        }

        public Builder setEnvironment(CvsWebEnvironment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }


        public Builder setMaxConnectRetries(int maxConnectRetries) {
            this.maxConnectRetries = maxConnectRetries;
            return this;
        }

        public Builder setMaxConnectRetryDelay(int maxConnectRetryDelay) {
            this.maxConnectRetryDelay = maxConnectRetryDelay;
            return this;
        }

        public Builder setChannelList(String channelList) {
            this.channelList = channelList;
            return this;
        }

        public void buildSingleton() {
            if (environment == null || context == null) {
                throw new IllegalArgumentException("socket environment and context must be defined");
            }
            // A rebuild closes the old socket and stops its timers. Listeners of the old instance
            // are not carried over.
            if (SocketSingleton.mInstance != null) {
                mInstance.stopWebSocket(true);
            }
            mInstance = new SocketSingleton(this);
        }
    }

    /**
     * LifecycleObserver to unregister {@link SocketListener}s registered by lifecycle objects (Activity/ Fragment etc)
     * to avoid memory leaks
     */
    private class SocketListenerLifecycleObserver implements LifecycleObserver {
        private SocketListener socketListener;

        public SocketListenerLifecycleObserver(SocketListener socketListener, LifecycleOwner lifecycleOwner) {
            this.socketListener = socketListener;
            // Without an owner, the listener stays registered until removeSocketListener is
            // called.
            if (lifecycleOwner != null) {
                // observers have to be added on the main thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The observer is added later on the main thread. A listener removed before
                    // this runs is still observed, but onDestroy then removes nothing.
                    lifecycleOwner.getLifecycle().addObserver(this);
                });
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onDestroy() {
            // Removes by listener identity, so duplicates added through startWebSocket are removed
            // together.
            removeSocketListener(socketListener);
        }
    }
}
