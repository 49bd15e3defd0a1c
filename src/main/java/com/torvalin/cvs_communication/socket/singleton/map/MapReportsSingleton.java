/*
 * Sends map report requests over the socket and hands the replies to callers' listeners. List,
 * filter and PDF requests are sent straight through SocketSingleton. Their replies arrive through
 * the matching on...Fatched methods, which run the listener on an AsyncTask executor. Data-alias
 * requests go through the private sendToSocket, which stores a CallbackRunnable under the
 * request's method ID. handleResult passes the raw reply to that runnable, which checks it with
 * SocketSingleton.isResponseSuccess and calls either onResponseError or its deliverResponse. A
 * stored runnable leaves the map after it delivers, when its lifecycle owner is destroyed, or
 * through either removeListener.
 */
package com.torvalin.cvs_communication.socket.singleton.map;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetDataAliasListRequest;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetReportsFiltersRequest;
import com.torvalin.cvs_communication.socket.models.request.map.MapGetReportsListRequest;
import com.torvalin.cvs_communication.socket.models.request.map.MapSocketRequest;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * There are two delivery paths. List, filters and PDF replies go to the single mListener, which
 * a reply takes as it arrives, so a fetch made meanwhile keeps its own. Data-alias replies go
 * to a per-method-ID CallbackRunnable, and handleResult routes only those.
 */
public class MapReportsSingleton {

    private static final String TAG = "MapReportsSingleton";
    
    private static MapReportsSingleton mInstance = null;
    /**
     * Keyed by request method ID. SparseArray.put replaces an existing key, so a second request
     * with the same ID drops the first runnable.
     */
    private final SparseArray<CallbackRunnable> reportsRequestListeners = new SparseArray<>();
    private final AtomicReference<RequestListener> mListener = new AtomicReference<>();

    private MapReportsSingleton() {
    }

    public static synchronized MapReportsSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new MapReportsSingleton();
        }
        return mInstance;
    }

    /**
     * Only the shared mListener is told here. It is read but not cleared, so it can still receive
     * a later reply. Data-alias runnables report their errors from consumeMessage instead.
     */
    public void onResponseError(int sourceMessageMethodId) {
        RequestListener listener = mListener.get();
        if (listener != null)
            listener.onResponseError(sourceMessageMethodId);
    }

    /****************
     * Sending to Socket
     */

    private void sendToSocket(MapSocketRequest request, CallbackRunnable listener) {
        // save the request's listener
        reportsRequestListeners.put(request.getMethodId(), listener);

        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(request));
    }

    /**
     * SparseArray.get with a default returns the fallback when no entry exists. The fallback has
     * method ID -1, no listener and no owner, so no lifecycle observer is registered for it. It is
     * built on every call even when an entry exists.
     */
    private CallbackRunnable getListenerWithId(int sourceMessageMethodId) {
        // find the listener, included a "default" method. No response required
        return reportsRequestListeners.get(sourceMessageMethodId,
                new CallbackRunnable(-1, null, null) {
                    @Override
                    public void deliverResponse(String response) {
                        Timber.d("dummy listener");
                    }
                });
    }


    /****************
     * Receiving from Socket
     */

    public boolean handleResult(int sourceMessageMethodId, String response) {
        // only messages with a registered listener are handled here
        if (reportsRequestListeners.get(sourceMessageMethodId) == null)
            return false;

        // consumeMessage is private to the nested class but still callable here, because Java lets
        // an outer class use its nested classes' private members.
        getListenerWithId(sourceMessageMethodId).consumeMessage(response);

        // True tells the caller the message was taken, even when consumeMessage reported it as an
        // error.
        return true;
    }


    /****************
     * Listeners removing
     */

    public void removeListener(int sourceMessageMethodId) {
        // we are not interested anymore
        if (reportsRequestListeners.get(sourceMessageMethodId) != null) {
            reportsRequestListeners.remove(sourceMessageMethodId);
        }
    }

    /**
     * Removes every data-alias runnable whose listener equals the given one; mListener is left as
     * it is.
     */
    public void removeListener(RequestListener listener) {
        if (listener == null)
            return;

        // Walks from the end so that removing the current entry does not shift the indices still
        // to be visited.
        for (int i = reportsRequestListeners.size() - 1; i >= 0; i--) {
            int methodId = reportsRequestListeners.keyAt(i);

            if (listener.equals(reportsRequestListeners.get(methodId).listener))
                reportsRequestListeners.remove(methodId);
        }
    }


    /**
     * Overwrites any pending listener, so an earlier list, filters or PDF caller then gets no
     * reply.
     */
    public void fetchReportsList(@NonNull final MapGetReportsListRequest request, RequestListener listener) {
        mListener.set(listener);
        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(request));
    }

    public void onReportsListFatched(String json) {
        // The listener is taken on the calling thread before the task is queued. If it is null,
        // the task only logs.
        final RequestListener listener = mListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onReportsListFatched");

                    if (listener != null) {
                        listener.onReportsListFatched(json);
                    }
                } catch (Exception ex) {
                    // If the listener threw, it is called once more with null, so listener code
                    // must cope with a null json.
                    ex.printStackTrace();

                    if (listener != null) {
                        listener.onReportsListFatched(null);
                    }
                }
            }
        });
    }

    public void fetchReportsFilters(@NonNull MapGetReportsFiltersRequest request, RequestListener listener) {
        mListener.set(listener);
        SocketSingleton.getInstance().sendToSocket(GsonUtils.toJson(request));
    }

    public void onReportsFiltersFatched(String json) {
        final RequestListener listener = mListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onReportsFilterFatched");

                    if (listener != null) {
                        listener.onReportsFiltersFatched(json);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (listener != null) {
                        listener.onReportsFiltersFatched(null);
                    }
                }
            }
        });
    }

    public void fetchReportsDataAliasList(@NonNull MapGetDataAliasListRequest request, RequestListener listener, LifecycleOwner lifecycleOwner) {
        // Clearing the shared listener means a list, filters or PDF reply still pending no longer
        // reaches its caller.
        mListener.set(null);

        // The request's method ID both keys the stored runnable and is what the runnable reports
        // on error.
        sendToSocket(request, new CallbackRunnable(request.getMethodId(), listener, lifecycleOwner) {
            @Override
            public void deliverResponse(String response) {
                Log.e(TAG, "deliverResponse");
                // Runs on the thread that called handleResult, not on an AsyncTask.
                listener.onReportsDataAliasListFatched(response);
                // Removal after delivery answers each data-alias request once. A failed reply goes
                // to onResponseError in consumeMessage and leaves the entry in place.
                removeListener(request.getMethodId());
            }
        });
    }

    public void fetchReportsPdf(String json, RequestListener listener) {
        mListener.set(listener);
        // The json string is sent exactly as given, with no GsonUtils conversion.
        SocketSingleton.getInstance().sendToSocket(json);
    }

    public void onReportsPdfFatched(String json) {
        final RequestListener listener = mListener.getAndSet(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("onReportsPdfFatched");

                    if (listener != null) {
                        listener.onReportsPdfFatched(json);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (listener != null) {
                        listener.onReportsPdfFatched(null);
                    }
                }
            }
        });
    }

    public interface RequestListener {
        void onReportsListFatched(String json);

        void onReportsFiltersFatched(String json);

        void onReportsDataAliasListFatched(String json);

        void onReportsPdfFatched(String json);

        void onResponseError(Integer sourceMessageMethodId);
    }

    public static abstract class AMapReportsListRequestListener implements RequestListener {
        public void onReportsListFatched(String json) {
        }

        public void onReportsFiltersFatched(String json) {
        }

        public void onReportsDataAliasListFatched(String json) {
        }

        public void onReportsPdfFatched(String json) {
        }
    }

    /**
     * Holds the listener and method ID of one data-alias request. When given an owner, it also
     * observes that owner's lifecycle.
     */
    private static abstract class CallbackRunnable implements LifecycleObserver {
        protected RequestListener listener;
        protected int methodId;

        private CallbackRunnable(int methodId, RequestListener listener, LifecycleOwner lifeCycleOwner) {
            this.listener = listener;
            this.methodId = methodId;

            // androidx Lifecycle registration must happen on the main thread, so addObserver is
            // posted there. The observer is therefore attached some time after the constructor
            // returns, not at once.
            if(lifeCycleOwner != null)
                new Handler(Looper.getMainLooper())
                        .post(() -> lifeCycleOwner.getLifecycle().addObserver(this));
        }

        // if something went wrong, let the listener know;
        // otherwise hand the response to deliverResponse
        private void consumeMessage(String response) {
            if (!SocketSingleton.getInstance().isResponseSuccess(response)) {
                listener.onResponseError(methodId);
                return;
            }

            deliverResponse(response);
        }

        public abstract void deliverResponse(String response);


        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onLifecycleOwnerDestroy(){
            Log.e(TAG, "removing listener for requestId:" + methodId);
            // Removal is by method ID, so it drops whatever runnable is stored under that ID at
            // the time, which may belong to a newer request.
            getInstance().removeListener(this.methodId);
        }
    }
}
