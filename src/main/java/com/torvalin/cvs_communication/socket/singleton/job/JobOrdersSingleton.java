/*
 * Sends job order requests over the socket API and turns each reply into a callback on a
 * JobOrderRequestListener. Reads cover the order list, one order's details, attachments, comments,
 * items, the allowed status list and the attachment type list, each parsed into its own response
 * class. Writes change status, set a comment, set an attachment, and set or remove items, each
 * parsed into the shared PostResponse. Each request method gives sendToSocketAsJSON its request
 * and an anonymous CallbackRunnable holding the listener and LifecycleOwner. The overridden
 * deliverSuccessResponse parses the reply with GsonUtils and calls the one listener method for
 * that operation. One instance is shared through getInstance.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderAttachmentSetRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderAttachmentsRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderAttachmentsTypeListRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderChangeStatusRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderCommentSetRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderCommentsRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderDetailsRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderItemsRemoveRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderItemsRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderItemsSetRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderListRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobOrderStatusAllowedListRequest;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderAttachmentsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderAttachmentsTypeListResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderCommentsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderDetailsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderItemsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderListResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobOrderStatusListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

/**
 * The listener type argument matches the CallbackRunnable type used in every request method below,
 * so deliverSuccessResponse receives a JobOrderRequestListener and can call its order callbacks
 * directly.
 */
public class JobOrdersSingleton extends BaseSocketCommunicationAPI<JobOrderRequestListener> {

    /**
     * Holds the shared instance; stays null until getInstance first runs, and nothing here resets
     * it.
     */
    private static JobOrdersSingleton mInstance = null;

    /**
     * Private so callers must go through getInstance.
     */
    private JobOrdersSingleton() {
    }

    /**
     * Synchronized, so concurrent first calls cannot build two instances; later calls return the
     * stored one.
     */
    public static synchronized JobOrdersSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new JobOrdersSingleton();
        }
        return mInstance;
    }

    /**
     * Asks for the order list; nothing is returned, and the result reaches the listener as
     * onOrdersFetched with a JobOrderListResponse, or as onResponseError. The owner goes to
     * CallbackRunnable alongside the listener and is used nowhere else here.
     */
    public void fetchOrders(final JobOrderListRequest request, final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener ordersListResponseListener, int requestId) {
                Timber.d("fetchOrders response");
                // The callback's listener is declared @Nullable; when it is null the response is
                // dropped after the debug log, with no parsing and no error callback.
                if (ordersListResponseListener != null) {
                    // A parse failure, or an exception thrown by the listener's own success
                    // callback, becomes onResponseError. The error carries the request id and
                    // the stack trace as text, so a listener whose success handler throws also
                    // receives the error callback.
                    try {
                        // GsonUtils.fromJson converts the raw response text into
                        // JobOrderListResponse; the parsed object is passed on without any check
                        // of its content.
                        JobOrderListResponse ordersListResponse = GsonUtils.fromJson(response, JobOrderListResponse.class);
                        ordersListResponseListener.onOrdersFetched(ordersListResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        ordersListResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Fetches one order's details, parsed as JobOrderDetailsResponse and passed to
     * onOrderDetailDataFetched; a failure goes to onResponseError with this call's request id.
     */
    public void fetchOrderDetailsData(final JobOrderDetailsRequest request, final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener orderDetailsDataResponseListener, int requestId) {
                Timber.d("onFetchOrderDetailsData response");
                if (orderDetailsDataResponseListener != null) {
                    try {
                        // For example, if the reply to request 42 cannot be parsed,
                        // onOrderDetailDataFetched is never called and the listener gets
                        // onResponseError with 42 and the trace text.
                        JobOrderDetailsResponse orderDetailsResponse = GsonUtils.fromJson(response, JobOrderDetailsResponse.class);
                        orderDetailsDataResponseListener.onOrderDetailDataFetched(orderDetailsResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        orderDetailsDataResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Fetches attachments as JobOrderAttachmentsResponse for onOrderAttachmentFetched; writing one
     * is the separate attachmentSet call, whose reply is only a PostResponse.
     */
    public void fetchOrderAttachmentsData(final JobOrderAttachmentsRequest request, final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener orderAttachmentsResponseListener, int requestId) {
                Timber.d("onFetchOrderDetailsData response");
                if (orderAttachmentsResponseListener != null) {
                    try {
                        JobOrderAttachmentsResponse orderAttachmentsResponse = GsonUtils.fromJson(response, JobOrderAttachmentsResponse.class);
                        orderAttachmentsResponseListener.onOrderAttachmentFetched(orderAttachmentsResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        orderAttachmentsResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Fetches comments as JobOrderCommentsResponse for onOrderCommentsFetched, following the same
     * null-check, parse and error path as fetchOrders.
     */
    public void fetchOrderCommentsData(final JobOrderCommentsRequest request, final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener orderCommentsResponseListener, int requestId) {
                Timber.d("onFetchOrderCommentsData response");
                if (orderCommentsResponseListener != null) {
                    try {
                        JobOrderCommentsResponse commentsResponse = GsonUtils.fromJson(response, JobOrderCommentsResponse.class);
                        orderCommentsResponseListener.onOrderCommentsFetched(commentsResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        orderCommentsResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void changeOrderStatus(@NonNull final JobOrderChangeStatusRequest request, @NonNull final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener orderStatusChangeResponseListener, int requestId) {
                Timber.d("onChangeOrderStatus response");
                if (orderStatusChangeResponseListener != null) {
                    try {
                        // The same PostResponse type serves every write call here, so the listener
                        // method called, not the payload type, tells which write finished.
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        orderStatusChangeResponseListener.onOrderStatusChanged(postResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        orderStatusChangeResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }

        });
    }

    /**
     * Write call. The PostResponse goes to onCommentSet; a failure to parse it goes to
     * onResponseError with the request id.
     */
    public void commentSet(@NonNull final JobOrderCommentSetRequest request, @NonNull final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener commentSetResponseListener, int requestId) {
                Timber.d("onCommentSet response");
                if (commentSetResponseListener != null) {
                    try {
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        commentSetResponseListener.onCommentSet(postResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        commentSetResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }

        });
    }

    /**
     * Write call for an attachment; the reply is a PostResponse routed to onAttachmentSet, unlike
     * fetchOrderAttachmentsData, whose callback carries attachment data.
     */
    public void attachmentSet(@NonNull final JobOrderAttachmentSetRequest request, @NonNull final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener attachmentSetResponseListener, int requestId) {
                Timber.d("onAttachmentSet response");
                if (attachmentSetResponseListener != null) {
                    try {
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        attachmentSetResponseListener.onAttachmentSet(postResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        attachmentSetResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }

        });
    }

    /**
     * Reads the allowed status list. The response class is JobOrderStatusListResponse, whose name
     * does not mirror the request class, and it reaches onOrderStatusAllowedListFetched.
     */
    public void fetchOrderStatusAllowedList(final JobOrderStatusAllowedListRequest request, final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener orderStatusAllowedListResponseListener, int requestId) {
                Timber.d("onFetchOrderStatusAllowedList response");
                if (orderStatusAllowedListResponseListener != null) {
                    try {
                        JobOrderStatusListResponse jobOrderStatusListResponse = GsonUtils.fromJson(response, JobOrderStatusListResponse.class);
                        orderStatusAllowedListResponseListener.onOrderStatusAllowedListFetched(jobOrderStatusListResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        orderStatusAllowedListResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Reads the attachment type list into JobOrderAttachmentsTypeListResponse for
     * onOrderAttachmentsTypeListFetched, with the same error path as the other reads.
     */
    public void fetchOrderAttachmentsTypeList(final JobOrderAttachmentsTypeListRequest request, final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener orderAttachmentsTypeListResponseListener, int requestId) {
                Timber.d("onFetchOrderAttachmentsTypeList response");
                if (orderAttachmentsTypeListResponseListener != null) {
                    try {
                        JobOrderAttachmentsTypeListResponse jobOrderAttachmentsTypeListResponse = GsonUtils.fromJson(response, JobOrderAttachmentsTypeListResponse.class);
                        orderAttachmentsTypeListResponseListener.onOrderAttachmentsTypeListFetched(jobOrderAttachmentsTypeListResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        orderAttachmentsTypeListResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Reads items into JobOrderItemsResponse for onOrderItemsFetched. itemsSet and itemsRemove
     * report only a PostResponse, so among these calls this is the one that returns item data.
     */
    public void fetchOrderItems(final JobOrderItemsRequest request, final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener orderItemsResponseListener, int requestId) {
                Timber.d("onFetchOrderItems response");
                if (orderItemsResponseListener != null) {
                    try {
                        JobOrderItemsResponse jobOrderItemsListResponse = GsonUtils.fromJson(response, JobOrderItemsResponse.class);
                        orderItemsResponseListener.onOrderItemsFetched(jobOrderItemsListResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        orderItemsResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Write call for items; the acknowledgement is a PostResponse delivered to onItemsSet, or
     * onResponseError with the request id when it cannot be handled.
     */
    public void itemsSet(@NonNull final JobOrderItemsSetRequest request, @NonNull final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {

            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener orderItemsSetResponseListener, int requestId) {
                Timber.d("onItemsSet response");
                if (orderItemsSetResponseListener != null) {
                    try {
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        orderItemsSetResponseListener.onItemsSet(postResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        orderItemsSetResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }

        });
    }

    public void itemsRemove(@NonNull final JobOrderItemsRemoveRequest request, @NonNull final JobOrderRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobOrderRequestListener>(listener, owner) {

            @Override
            public void deliverSuccessResponse(String response, @Nullable JobOrderRequestListener orderItemsDeleteResponseListener, int requestId) {
                Timber.d("onItemsRemove response");
                if (orderItemsDeleteResponseListener != null) {
                    try {
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        orderItemsDeleteResponseListener.onItemsRemove(postResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        // onResponseError sits inside the catch block without its own guard, so an
                        // exception it throws propagates out of deliverSuccessResponse.
                        orderItemsDeleteResponseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }

        });
    }
}
