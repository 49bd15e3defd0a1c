/*
 * Sends order requests over the socket through one shared instance and reports each reply to an
 * FccOrderRequestListener. Every method pairs its request with an anonymous CallbackRunnable from
 * the base class and hands both to sendToSocketAsJSON. The two fetch methods parse list and detail
 * replies into their own response types on AsyncTask's background executor. The six send methods
 * parse the reply into PostResponse on the delivering thread and call the matching save callback,
 * reporting failures only through onResponseError without the Timber error log that the fetch
 * methods write.
 */
package com.torvalin.cvs_communication.socket.singleton.fcc;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccOrderDetailsRequest;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccOrderListRequest;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccOrderTaskActionRequest;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccOrderTaskContainerActionRequest;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccOrderTaskContainerWeightRequest;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccOrderTaskDigitalSignatureRequest;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccOrderTaskObstacleRequest;
import com.torvalin.cvs_communication.socket.models.request.fcc.FccOrderTaskSelectRequest;
import com.torvalin.cvs_communication.socket.models.response.fcc.FccOrderDetailsResponse;
import com.torvalin.cvs_communication.socket.models.response.fcc.FccOrderListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

public class FccOrdersSingleton extends BaseSocketCommunicationAPI<FccOrderRequestListener> {
    private static final String TAG = "FccOrdersSingleton";
    private static FccOrdersSingleton mInstance;

    /**
     * Lazy creation under the class lock, so every caller shares one instance even if the first
     * calls race.
     */
    public static synchronized FccOrdersSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new FccOrdersSingleton();
        }
        return mInstance;
    }

    private FccOrdersSingleton() {

    }

    public void fetchOrders(FccOrderListRequest request, FccOrderRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        // Each call creates a new callback object, so concurrent requests keep separate listeners.
        // The requestId passed to deliverSuccessResponse is forwarded unchanged in
        // onResponseError, which lets a listener match an error to its request.
        sendToSocketAsJSON(request, new CallbackRunnable<FccOrderRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccOrderRequestListener listener, int requestId) {
                // Logged on the delivering thread before the listener check, so it appears even
                // when the listener is null.
                Timber.d("onFetchOrders response");
                if (listener != null) {
                    // The list is parsed on AsyncTask's background executor, so onOrdersFetched
                    // and any onResponseError run on that worker rather than on the delivering
                    // thread. The task calls the captured listener without checking the lifecycle
                    // owner again. A parse failure or an exception from onOrdersFetched is logged
                    // and reported with the same request id.
                    AsyncTask.execute(() -> {
                        try {
                            FccOrderListResponse response = GsonUtils.fromJson(responseBodyStr, FccOrderListResponse.class);
                            listener.onOrdersFetched(response);
                        } catch (Exception e) {
                            Timber.e(e);
                            listener.onResponseError(requestId, Log.getStackTraceString(e));
                        }
                    });
                }
            }
        });
    }

    public void fetchOrderDetailsData(FccOrderDetailsRequest request, FccOrderRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FccOrderRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccOrderRequestListener listener, int requestId) {
                Timber.d("onFetchOrderDetailsData response");
                if (listener != null) {
                    // Same background path as fetchOrders, parsing into FccOrderDetailsResponse
                    // and calling onOrderDetailDataFetched from the worker thread.
                    AsyncTask.execute(() -> {
                        try {
                            FccOrderDetailsResponse response = GsonUtils.fromJson(responseBodyStr, FccOrderDetailsResponse.class);
                            listener.onOrderDetailDataFetched(response);
                        } catch (Exception e) {
                            Timber.e(e);
                            listener.onResponseError(requestId, Log.getStackTraceString(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * A task selection reply is parsed as the generic PostResponse rather than an order-specific
     * type, as in every send method below.
     */
    public void sendOrderTaskSelect(FccOrderTaskSelectRequest request, FccOrderRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FccOrderRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccOrderRequestListener listener, int requestId) {
                Timber.d("onSendOrderTaskSelect response");
                if (listener != null) {
                    // Parsed inline as PostResponse, so the callback runs on the thread that
                    // called deliverSuccessResponse. Exceptions from the parse or from
                    // onOrderTaskSelectSave become onResponseError with the same request id and
                    // the stack trace text.
                    try {
                        listener.onOrderTaskSelectSave(GsonUtils.fromJson(responseBodyStr, PostResponse.class));
                    } catch (Exception e) {
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void sendOrderTaskAction(FccOrderTaskActionRequest request, FccOrderRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FccOrderRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccOrderRequestListener listener, int requestId) {
                Timber.d("onSendOrderTaskAction response");
                // Inline like sendOrderTaskSelect: the body becomes a PostResponse,
                // onOrderTaskActionSave runs on the delivering thread, and a failure becomes
                // onResponseError with the same request id. A null listener drops the reply after
                // the debug log.
                if (listener != null) {
                    try {
                        listener.onOrderTaskActionSave(GsonUtils.fromJson(responseBodyStr, PostResponse.class));
                    } catch (Exception e) {
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void sendOrderTaskContainerAction(FccOrderTaskContainerActionRequest request, FccOrderRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FccOrderRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccOrderRequestListener listener, int requestId) {
                Timber.d("onSendOrderTaskContainerAction response");
                // A container action reply follows the same inline PostResponse path and ends in
                // onOrderTaskContainerActionSave or onResponseError.
                if (listener != null) {
                    try {
                        listener.onOrderTaskContainerActionSave(GsonUtils.fromJson(responseBodyStr, PostResponse.class));
                    } catch (Exception e) {
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void sendOrderTaskContainerWeight(FccOrderTaskContainerWeightRequest request, FccOrderRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FccOrderRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccOrderRequestListener listener, int requestId) {
                Timber.d("onSendOrderTaskContainerWeight response");
                // A container weight reply is parsed to PostResponse inline and passed to
                // onOrderTaskContainerWeightSave; the catch covers exceptions from both the parse
                // and the callback.
                if (listener != null) {
                    try {
                        listener.onOrderTaskContainerWeightSave(GsonUtils.fromJson(responseBodyStr, PostResponse.class));
                    } catch (Exception e) {
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void sendOrderTaskObstacle(FccOrderTaskObstacleRequest request, FccOrderRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FccOrderRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccOrderRequestListener listener, int requestId) {
                Timber.d("onSendOrderTaskObstacle response");
                // An obstacle reply uses the same inline path; an error is reported only to the
                // listener, and nothing goes to the Timber error log.
                if (listener != null) {
                    try {
                        listener.onOrderTaskObstacleSave(GsonUtils.fromJson(responseBodyStr, PostResponse.class));
                    } catch (Exception e) {
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void sendOrderTaskDigitalSignature(FccOrderTaskDigitalSignatureRequest request, FccOrderRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FccOrderRequestListener>(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, FccOrderRequestListener listener, int requestId) {
                Timber.d("onSendOrderTaskDigitalSignature response");
                // A digital signature reply ends in onOrderTaskDigitalSignatureSave on the
                // delivering thread, or in onResponseError with the stack trace text if parsing or
                // the callback throws.
                if (listener != null) {
                    try {
                        listener.onOrderTaskDigitalSignatureSave(GsonUtils.fromJson(responseBodyStr, PostResponse.class));
                    } catch (Exception e) {
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }
}
