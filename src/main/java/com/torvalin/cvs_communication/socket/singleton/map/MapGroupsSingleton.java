package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetGroupsRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * Only one pending listener is kept. A new fetchGroups replaces any earlier one, so only the
 * latest caller hears the reply. The reply takes the listener as it arrives, so a fetch made
 * meanwhile keeps its own.
 */
public class MapGroupsSingleton {

    private static MapGroupsSingleton mInstance = null;
    private static final String TAG = "MapGroupsSingleton";

    private final AtomicReference<RequestListener> mListener = new AtomicReference<>();

    private MapGroupsSingleton() {

    }

    public static synchronized MapGroupsSingleton getInstance() {
        if(mInstance == null) {
            mInstance = new MapGroupsSingleton();
        }
        return mInstance;
    }

    /**
     * The listener is not cleared here, so a later onGroupsFatched still reaches it.
     */
    public void onResponseError(int sourceMessageMethodId) {
        RequestListener listener = mListener.get();
        if (listener != null)
            listener.onResponseError(sourceMessageMethodId);
    }

    public void fetchGroups(@NonNull final MapGetGroupsRequest request, RequestListener listener) {
        mListener.set(listener);
        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(request));
    }

    /**
     * The listener runs on an AsyncTask background executor, not the main thread. It is taken
     * for one call so each request is answered once.
     */
    public void onGroupsFatched(String json) {
        final RequestListener listener = mListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onGroupsFatched");

                    if (listener != null) {
                        listener.onGroupsFatched(json);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (listener != null) {
                        listener.onGroupsFatched(null);
                    }
                }
            }
        });
    }

    public interface RequestListener {
        void onGroupsFatched(String json);
        void onResponseError(Integer sourceMessageMethodId);
    }

    public static abstract class AMapGroupsRequestListener implements RequestListener {
        public void onGroupsFatched(String json) {
        }
    }
}
