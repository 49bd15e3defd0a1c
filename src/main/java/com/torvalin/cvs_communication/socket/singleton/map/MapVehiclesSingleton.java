package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetVehicleDetailRequest;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetVehiclesRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import timber.log.Timber;

/**
 * One listener field serves both the vehicle list and vehicle detail requests. Starting either
 * request replaces whatever listener was waiting.
 */
public class MapVehiclesSingleton {

    private static final String TAG = "MapVehiclesSingleton";

    private static MapVehiclesSingleton mInstance = null;

    public static synchronized MapVehiclesSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new MapVehiclesSingleton();
        }
        return mInstance;
    }

    private MapVehiclesSingleton() {
    }

    public void onResponseError(int jobId) {
        // Copied to a local so the check and the call use the same reference. The listener stays
        // registered, so a later vehicles or details response still reaches it.
        RequestListener listener = mListener;
        if (listener != null) {
            listener.onResponseError(jobId);
        }
    }

    private RequestListener mListener;

    public void fetchVehicles(MapGetVehiclesRequest request, RequestListener listener) {
        // Overwrites any listener still waiting, so an earlier caller gets no answer.
        mListener = listener;
        String json = GsonUtils.toJson(request);
        SocketSingleton.getInstance().sendToSocket(json);
    }

    public void onVehiclesFatched(final String json) {
        // The listener runs on AsyncTask's shared background executor, not the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onVehiclesFatched");
                    if (mListener != null) {
                        mListener.onVehiclesFatched(json);
                        // Cleared after one delivery, so each request is answered at most once.
                        mListener = null;
                    }
                } catch (Exception e) {
                    // If the listener throws, it is called again with null json, so listeners must
                    // accept null.
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onVehiclesFatched(null);
                        mListener = null;
                    }
                }
            }
        });
    }

    public void fetchVehicleDetails(MapGetVehicleDetailRequest request, RequestListener listener) {
        mListener = listener;
        String json = GsonUtils.toJson(request);
        SocketSingleton.getInstance().sendToSocket(json);
    }

    public void onVehicleDetailsFatched(final String json) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onVehicleDetailsFatched");
                    if (mListener != null) {
                        mListener.onVehicleDetailsFatched(json);
                        mListener = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onVehicleDetailsFatched(null);
                        mListener = null;
                    }
                }
            }
        });
    }

    public interface RequestListener {
        void onResponseError(Integer jobId);

        void onVehiclesFatched(String json);

        void onVehicleDetailsFatched(String json);
    }

    /**
     * Empty bodies let subclasses implement only onResponseError and the callback they need.
     */
    public static abstract class AMapVehiclesRequestListener implements RequestListener {

        @Override
        public void onVehiclesFatched(String json) {

        }

        @Override
        public void onVehicleDetailsFatched(String json) {

        }
    }

}
