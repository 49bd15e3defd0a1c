package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetTravelDataRequest;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetTravelHistoryRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * The travel data and travel history requests each keep their own pending listener. Starting a
 * request replaces the listener still waiting for that same request.
 */
public class MapTravelDataSingleton {

    private static final String TAG = "MapTravelDataSingleton";

    private static MapTravelDataSingleton mInstance = null;

    public static synchronized MapTravelDataSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new MapTravelDataSingleton();
        }
        return mInstance;
    }

    private MapTravelDataSingleton() {
    }

    public void onResponseError(int sourceMessageMethodId) {
        // Copied to locals so the null check and the call use the same reference. The listeners
        // are not cleared here, so they still receive a later data or history response.
        RequestListener listener = mTravelDataListener.get();
        RequestListener historyListener = mTravelHistoryListener.get();
        if (listener != null) {
            listener.onResponseError(sourceMessageMethodId);
        }
        if (historyListener != null && historyListener != listener) {
            historyListener.onResponseError(sourceMessageMethodId);
        }
    }

    private final AtomicReference<RequestListener> mTravelDataListener = new AtomicReference<>();
    private final AtomicReference<RequestListener> mTravelHistoryListener = new AtomicReference<>();

    public void fetchTravelData(MapGetTravelDataRequest request, RequestListener listener) {
        // Overwrites any listener still waiting, so an earlier caller gets no answer.
        mTravelDataListener.set(listener);
        String json = GsonUtils.toJson(request);
        SocketSingleton.getInstance().sendToSocket(json);
    }

    public void onTravelDataFatched(final String json) {
        // The listener runs on AsyncTask's shared background executor, not the main thread, so UI
        // work must be posted by the listener itself.
        // The reply takes the waiting listener as it arrives, so a response that arrives with no
        // pending request is dropped and a fetch made meanwhile keeps its own listener.
        final RequestListener listener = mTravelDataListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onTravelDataFatched");
                    if (listener != null) {
                        listener.onTravelDataFatched(json);
                    }
                } catch (Exception e) {
                    // If the listener itself throws, it is called once more with null json, so
                    // listeners must accept null.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onTravelDataFatched(null);
                    }
                }
            }
        });
    }

    public void fetchTravelHistory(MapGetTravelHistoryRequest request, RequestListener listener) {
        mTravelHistoryListener.set(listener);
        String json = GsonUtils.toJson(request);
        SocketSingleton.getInstance().sendToSocket(json);
    }

    public void onTravelHistoryFatched(final String json) {
        final RequestListener listener = mTravelHistoryListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onTravelHistoryFatched");
                    if (listener != null) {
                        listener.onTravelHistoryFatched(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onTravelHistoryFatched(null);
                    }
                }
            }
        });
    }

    public interface RequestListener {
        void onResponseError(Integer sourceMessageMethodId);

        void onTravelDataFatched(String json);

        void onTravelHistoryFatched(String json);
    }

    /**
     * Empty bodies let subclasses implement only onResponseError and the callback they need.
     */
    public static abstract class AMapTravelDataRequestListener implements RequestListener {

        @Override
        public void onTravelDataFatched(String json) {

        }

        @Override
        public void onTravelHistoryFatched(String json) {

        }
    }

}
