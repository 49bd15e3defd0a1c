package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetLocationRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import timber.log.Timber;

/**
 * Only one pending listener is kept. A new fetchLocation replaces any earlier one, so only the
 * latest caller gets the reply.
 */
public class MapLocationSingleton {

    private static MapLocationSingleton mInstance = null;
    private static final String TAG = "MapLocationSingleton";

    private RequestListener mListener;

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
        if (mListener != null)
            mListener.onResponseError(sourceMessageMethodId);
    }

    public void fetchLocation(@NonNull final MapGetLocationRequest obj, RequestListener listener) {
        mListener = listener;
        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(obj));
    }

    /**
     * The listener runs on an AsyncTask background executor and is cleared after one call, so each
     * request is answered at most once.
     */
    public void onLocationFatched(String json) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onLocationFatched");

                    if (mListener != null) {
                        mListener.onLocationFatched(json);
                        mListener = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (mListener != null) {
                        mListener.onLocationFatched(null);
                        mListener = null;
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
