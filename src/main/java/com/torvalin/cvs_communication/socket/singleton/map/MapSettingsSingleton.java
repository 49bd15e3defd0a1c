/*
 * Sends map settings and server-time requests over the socket and runs each reply's listener on an
 * AsyncTask executor. Each fetch stores its listener in the field for its request type and then
 * sends the request as JSON. The matching on...Fatched method takes that listener, clears the
 * field and calls it; if the listener throws, it is called again with null. onResponseError
 * informs both stored listeners without clearing them.
 */
package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetCurrServerTimeRequest;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetSettingsRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * The settings and server-time requests each keep their own pending listener. A reply takes the
 * listener of its request as it arrives, so a fetch made meanwhile keeps its own.
 */
public class MapSettingsSingleton {

    private static MapSettingsSingleton mInstance = null;
    private static final String TAG = "MapSettingsSingleton";

    /**
     * Separate fields keep a settings fetch from replacing a pending server-time listener, and the
     * other way round.
     */
    private final AtomicReference<RequestListener> mSettingsListener = new AtomicReference<>();
    private final AtomicReference<RequestListener> mServerTimeListener = new AtomicReference<>();

    private MapSettingsSingleton() {

    }

    public static synchronized MapSettingsSingleton getInstance() {
        if(mInstance == null) {
            mInstance = new MapSettingsSingleton();
        }
        return mInstance;
    }

    /**
     * The listeners are not cleared on error, so a later reply can still reach them.
     */
    public void onResponseError(int sourceMessageMethodId) {
        RequestListener settingsListener = mSettingsListener.get();
        RequestListener serverTimeListener = mServerTimeListener.get();
        if (settingsListener != null)
            settingsListener.onResponseError(sourceMessageMethodId);
        // The identity check means one object registered for both requests gets the error once,
        // not twice.
        if (serverTimeListener != null && serverTimeListener != settingsListener)
            serverTimeListener.onResponseError(sourceMessageMethodId);
    }

    public void fetchSettings(@NonNull final MapGetSettingsRequest request, RequestListener listener) {
        // Replaces any earlier pending settings listener, which then hears no reply.
        mSettingsListener.set(listener);
        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(request));
    }

    /**
     * The listener runs on an AsyncTask background executor and is taken for one call.
     */
    public void onSettingsFatched(String json) {
        // The listener is taken on the calling thread before the task is queued. If it is null,
        // the task only logs.
        final RequestListener listener = mSettingsListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onSettingsFatched");

                    if (listener != null) {
                        listener.onSettingsFatched(json);
                    }
                } catch (Exception ex) {
                    // If the listener threw, it is called once more with null, so listener code
                    // must accept a null json.
                    ex.printStackTrace();

                    if (listener != null) {
                        listener.onSettingsFatched(null);
                    }
                }
            }
        });
    }

    public void fetchServerTime(@NonNull final MapGetCurrServerTimeRequest request, RequestListener listener) {
        // Replaces any earlier pending server-time listener; the settings listener is untouched.
        mServerTimeListener.set(listener);
        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(request));
    }

    /**
     * Taken for one call, so a repeated server-time reply finds no listener.
     */
    public void onServerTimeFatched(String json) {
        final RequestListener listener = mServerTimeListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onServerTimeFatched");

                    if (listener != null) {
                        listener.onServerTimeFatched(json);
                    }
                } catch (Exception ex) {
                    // As with settings, a listener that throws is called again with null.
                    ex.printStackTrace();

                    if (listener != null) {
                        listener.onServerTimeFatched(null);
                    }
                }
            }
        });
    }

    public interface RequestListener {
        void onSettingsFatched(String json);
        void onServerTimeFatched(String json);
        void onResponseError(Integer sourceMessageMethodId);
    }

    /**
     * Gives no-op reply callbacks, so a subclass need only implement onResponseError and the reply
     * it waits for.
     */
    public static abstract class AMapSettingsRequestListener implements RequestListener {
        public void onSettingsFatched(String json) {
        }

        public void onServerTimeFatched(String json) {
        }
    }
}
