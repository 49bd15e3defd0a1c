/*
 * Sends dashboard and end-obstacle requests over the socket through one shared instance and
 * reports the replies to an FccDashboardRequestListener. Both methods give sendToSocketAsJSON an
 * anonymous CallbackRunnable from the base class. fetchDashboard moves parsing and the listener
 * call onto AsyncTask's background executor. endObstacle parses into PostResponse and calls back
 * on the delivering thread, so the two callbacks reach the listener on different threads.
 */
package com.torvalin.cvs_communication.socket.singleton.fcc;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccDashboardRequest;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccEndObstacleRequest;
import com.torvalin.cvs_communication.socket.models.response.fcc.FccDashboardResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

public class FccDashboardSingleton extends BaseSocketCommunicationAPI<FccDashboardRequestListener> {

    private static final String TAG = "FccDashboardSingleton";
    private static FccDashboardSingleton mInstance;

    /**
     * Created once on the first call; synchronized prevents a race that would create two
     * instances.
     */
    public static synchronized FccDashboardSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new FccDashboardSingleton();
        }
        return mInstance;
    }

    private FccDashboardSingleton() {

    }

    public void fetchDashboard(FccDashboardRequest request, FccDashboardRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FccDashboardRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccDashboardRequestListener listener, int requestId) {
                Timber.d("onFetchDashboard response");
                if (listener != null) {
                    // Parsing runs off the delivering thread, so onDashboardFetched and
                    // onResponseError are both called from the AsyncTask worker, and a listener
                    // that touches the UI must switch threads itself. Nothing inside the task
                    // checks the lifecycle owner again before calling the captured listener.
                    AsyncTask.execute(() -> {
                        try {
                            FccDashboardResponse response = GsonUtils.fromJson(
                                    responseBodyStr,
                                    FccDashboardResponse.class
                            );
                            listener.onDashboardFetched(response);
                        } catch (Exception e) {
                            Timber.e(e);
                            listener.onResponseError(requestId, Log.getStackTraceString(e));
                        }
                    });
                }
            }
        });
    }

    public void endObstacle(FccEndObstacleRequest request, FccDashboardRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FccDashboardRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccDashboardRequestListener listener, int requestId) {
                if (listener != null) {
                    // Unlike fetchDashboard, this parses on the delivering thread and calls
                    // onEndObstacle there. Failures of the parse or the callback are logged and
                    // sent to onResponseError with the same request id.
                    try {
                        listener.onEndObstacle(GsonUtils.fromJson(responseBodyStr, PostResponse.class));
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }
}
