package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetLocationRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * Only one pending listener is kept. A new fetchLocation replaces any earlier one, so only the
 * latest caller gets the reply. The reply takes the listener as it arrives, so a fetch made
 * meanwhile keeps its own.
 */
public class MapLocationSingleton {

    private static MapLocationSingleton mInstance = null;
    private static final String TAG = "MapLocationSingleton";

    private final AtomicReference<RequestListener> mListener = new AtomicReference<>();

    private MapLocationSingleton() {

    }

    public static synchronized MapLocationSingleton getInstance() {
        if(mInstance == null) {
            mInstance = new MapLocationSingleton();
        }
        return mInstance;
    }

    /**
     * The listener stays registered after an error, so a later onLocationFatched still reaches it.
     */
    public void onResponseError(int sourceMessageMethodId) {
        RequestListener listener = mListener.get();
        if (listener != null)
            listener.onResponseError(sourceMessageMethodId);
    }

    public void fetchLocation(@NonNull final MapGetLocationRequest request, RequestListener listener) {
        mListener.set(listener);
        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(request));
    }

    /**
     * The listener runs on an AsyncTask background executor and is taken for one call, so each
     * request is answered at most once.
     */
    public void onLocationFatched(String json) {
        final RequestListener listener = mListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onLocationFatched");

                    if (listener != null) {
                        listener.onLocationFatched(json);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (listener != null) {
                        listener.onLocationFatched(null);
                    }
                }
            }
        });
    }

    public interface RequestListener {
        void onLocationFatched(String json);
        void onResponseError(Integer sourceMessageMethodId);
    }

    public static abstract class AMapLocationRequestListener implements RequestListener {
        public void onLocationFatched(String json) {
        }
    }
}
