package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetTravelDataRequest;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetTravelHistoryRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import timber.log.Timber;

/**
 * One listener field serves both the travel data and travel history requests. Starting either
 * request replaces whatever listener was waiting.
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

    public void onResponseError(int jobId) {
        // Copied to a local so the null check and the call use the same reference. The listener is
        // not cleared here, so it still receives a later data or history response.
        RequestListener listener = mListener;
        if (listener != null) {
            listener.onResponseError(jobId);
        }
    }

    private RequestListener mListener;

    public void fetchTravelData(MapGetTravelDataRequest request, RequestListener listener) {
        // Overwrites any listener still waiting, so an earlier caller gets no answer.
        mListener = listener;
        String json = GsonUtils.toJson(request);
        SocketSingleton.getInstance().sendToSocket(json);
    }

    public void onTravelDataFatched(final String json) {
        // The listener runs on AsyncTask's shared background executor, not the main thread, so UI
        // work must be posted by the listener itself.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onTravelDataFatched");
                    if (mListener != null) {
                        mListener.onTravelDataFatched(json);
                        // Cleared after one delivery, so a response that arrives with no pending
                        // request is dropped.
                        mListener = null;
                    }
                } catch (Exception e) {
                    // If the listener itself throws, it is called once more with null json, so
                    // listeners must accept null.
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onTravelDataFatched(null);
                        mListener = null;
                    }
                }
            }
        });
    }

    public void fetchTravelHistory(MapGetTravelHistoryRequest request, RequestListener listener) {
        mListener = listener;
        String json = GsonUtils.toJson(request);
        SocketSingleton.getInstance().sendToSocket(json);
    }

    public void onTravelHistoryFatched(final String json) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onTravelHistoryFatched");
                    if (mListener != null) {
                        mListener.onTravelHistoryFatched(json);
                        mListener = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onTravelHistoryFatched(null);
                        mListener = null;
                    }
                }
            }
        });
    }

    public interface RequestListener {
        void onResponseError(Integer jobId);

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
