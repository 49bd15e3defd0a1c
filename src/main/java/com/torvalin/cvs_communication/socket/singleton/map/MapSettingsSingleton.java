package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetCurrServerTimeRequest;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetSettingsRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import timber.log.Timber;

/**
 * One listener is shared by the settings and server-time requests. If fetchSettings then
 * fetchServerTime are issued before any reply, the first reply reaches the second listener and
 * clears it, so the other reply finds no listener.
 */
public class MapSettingsSingleton {

    private static MapSettingsSingleton mInstance = null;
    private static final String TAG = "MapSettingsSingleton";

    private RequestListener mListener;

    private MapSettingsSingleton() {

    }

    public static synchronized MapSettingsSingleton getInstance() {
        if(mInstance == null) {
            mInstance = new MapSettingsSingleton();
        }
        return mInstance;
    }

    /**
     * The listener is not cleared on error, so a later reply can still reach it.
     */
    public void onResponseError(int sourceMessageMethodId) {
        if (mListener != null)
            mListener.onResponseError(sourceMessageMethodId);
    }

    public void fetchSettings(@NonNull final MapGetSettingsRequest obj, RequestListener listener) {
        mListener = listener;
        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(obj));
    }

    /**
     * The listener runs on an AsyncTask background executor and is cleared after one call.
     */
    public void onSettingsFatched(String json) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onSettingsFatched");

                    if (mListener != null) {
                        mListener.onSettingsFatched(json);
                        mListener = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (mListener != null) {
                        mListener.onSettingsFatched(null);
                        mListener = null;
                    }
                }
            }
        });
    }

    public void fetchServerTime(@NonNull final MapGetCurrServerTimeRequest obj, RequestListener listener) {
        mListener = listener;
        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(obj));
    }

    /**
     * Cleared after one call, so a late settings reply finds no listener.
     */
    public void onServerTimeFatched(String json) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onServerTimeFatched");

                    if (mListener != null) {
                        mListener.onServerTimeFatched(json);
                        mListener = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (mListener != null) {
                        mListener.onServerTimeFatched(null);
                        mListener = null;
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

    public static abstract class AMapSettingsRequestListener implements RequestListener {
        public void onSettingsFatched(String json) {
        }

        public void onServerTimeFatched(String json) {
        }
    }
}
