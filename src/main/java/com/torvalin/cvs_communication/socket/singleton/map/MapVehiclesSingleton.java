package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetVehicleDetailRequest;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetVehiclesRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * The vehicle list and vehicle detail requests each keep their own pending listener. Starting a
 * request replaces the listener still waiting for that same request.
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

    public void onResponseError(int sourceMessageMethodId) {
        // Copied to locals so the check and the call use the same reference. The listeners stay
        // registered, so a later vehicles or details response still reaches them.
        RequestListener listener = mVehiclesListener.get();
        RequestListener detailsListener = mVehicleDetailsListener.get();
        if (listener != null) {
            listener.onResponseError(sourceMessageMethodId);
        }
        if (detailsListener != null && detailsListener != listener) {
            detailsListener.onResponseError(sourceMessageMethodId);
        }
    }

    private final AtomicReference<RequestListener> mVehiclesListener = new AtomicReference<>();
    private final AtomicReference<RequestListener> mVehicleDetailsListener = new AtomicReference<>();

    public void fetchVehicles(MapGetVehiclesRequest request, RequestListener listener) {
        // Overwrites any listener still waiting, so an earlier caller gets no answer.
        mVehiclesListener.set(listener);
        String json = GsonUtils.toJson(request);
        SocketSingleton.getInstance().sendToSocket(json);
    }

    public void onVehiclesFatched(final String json) {
        // The listener runs on AsyncTask's shared background executor, not the main thread.
        // The reply takes the waiting listener as it arrives, so each request is answered at most
        // once and a fetch made meanwhile keeps its own listener.
        final RequestListener listener = mVehiclesListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onVehiclesFatched");
                    if (listener != null) {
                        listener.onVehiclesFatched(json);
                    }
                } catch (Exception e) {
                    // If the listener throws, it is called again with null json, so listeners must
                    // accept null.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onVehiclesFatched(null);
                    }
                }
            }
        });
    }

    public void fetchVehicleDetails(MapGetVehicleDetailRequest request, RequestListener listener) {
        mVehicleDetailsListener.set(listener);
        String json = GsonUtils.toJson(request);
        SocketSingleton.getInstance().sendToSocket(json);
    }

    public void onVehicleDetailsFatched(final String json) {
        final RequestListener listener = mVehicleDetailsListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onVehicleDetailsFatched");
                    if (listener != null) {
                        listener.onVehicleDetailsFatched(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onVehicleDetailsFatched(null);
                    }
                }
            }
        });
    }

    public interface RequestListener {
        void onResponseError(Integer sourceMessageMethodId);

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
