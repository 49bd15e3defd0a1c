/*
 * Sends job asset requests over the socket API and turns each reply into a typed callback on a
 * JobAssetRequestListener. Each request method hands its request to sendToSocketAsJSON together
 * with an anonymous CallbackRunnable built from the caller's listener and LifecycleOwner. The
 * overridden deliverSuccessResponse parses the raw response string with GsonUtils into the type
 * that call expects and passes it to the matching listener method. Reads of the asset list, the
 * caller's own assets and a checklist use dedicated response classes, while add, remove and
 * checklist-set all parse into the shared PostResponse. One instance is shared through
 * getInstance.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.request.job.JobAssetAddRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobAssetChecklistGetRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobAssetChecklistSetRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobAssetListRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobAssetRemoveRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobGetMyAssetListRequest;
import com.torvalin.cvs_communication.socket.models.response.job.JobAssetChecklistGetResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobAssetListResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobGetMyAssetListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

/**
 * The type argument fixes the listener type used by every CallbackRunnable below, so
 * deliverSuccessResponse receives a JobAssetRequestListener and can call its asset callbacks
 * directly.
 */
public class JobAssetsSingleton extends BaseSocketCommunicationAPI<JobAssetRequestListener> {

    /**
     * Holds the shared instance; null until getInstance first runs, and nothing here resets it.
     */
    private static JobAssetsSingleton mInstance = null;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private JobAssetsSingleton() {
    }

    /**
     * Synchronized, so concurrent first calls cannot build two instances; later calls return the
     * stored one.
     */
    public static synchronized JobAssetsSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new JobAssetsSingleton();
        }
        return mInstance;
    }

    /**
     * Nothing is returned to the caller; the outcome reaches the listener later as onAssetsFetched
     * with a JobAssetListResponse, or as onResponseError. The owner is passed to CallbackRunnable
     * with the listener and used nowhere else here.
     */
    public void fetchAssets(final JobAssetListRequest request, final JobAssetRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobAssetRequestListener>(listener, owner) {

            @Override
            public void deliverSuccessResponse(String response, @Nullable JobAssetRequestListener responseListener, int requestId) {
                Timber.d("onFetchAssets response");
                // The callback's listener is declared @Nullable; when it is null the response is
                // dropped after the debug log, with no parsing and no error callback.
                if (responseListener != null) {
                    try {
                        // The catch covers both parsing and onAssetsFetched itself. For example,
                        // if the reply to request 12 cannot be parsed, onAssetsFetched is never
                        // called and the listener gets onResponseError with 12 and the trace text.
                        JobAssetListResponse assetListResponse = GsonUtils
                                .fromJson(response, JobAssetListResponse.class);
                        responseListener.onAssetsFetched(assetListResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        // The id passed on is the request's own id, not a local error code. The
                        // message is the full stack trace text rather than a short reason.
                        responseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Same flow as fetchAssets, but the reply is parsed as JobGetMyAssetListResponse and delivered
     * through onMyAssetsFetched.
     */
    public void fetchMyAssets(final JobGetMyAssetListRequest request,
                            final JobAssetRequestListener listener,
                            LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobAssetRequestListener>(listener, owner) {
            @Override
            public void deliverSuccessResponse(String response, @Nullable JobAssetRequestListener responseListener, int requestId) {
                Timber.d("fetchMyAssets response");
                if (responseListener != null) {
                    try {
                        JobGetMyAssetListResponse myAssetListResponse = GsonUtils
                                .fromJson(response, JobGetMyAssetListResponse.class);
                        responseListener.onMyAssetsFetched(myAssetListResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        responseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Write call; the acknowledgement is parsed as PostResponse and handed to onAssetRemove, or
     * onResponseError with the request id on failure.
     */
    public void removeAsset(final JobAssetRemoveRequest request, final JobAssetRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobAssetRequestListener>(listener, owner) {

            @Override
            public void deliverSuccessResponse(String response, @Nullable JobAssetRequestListener responseListener, int requestId) {
                Timber.d("removeAsset response");
                if (responseListener != null) {
                    try {
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        responseListener.onAssetRemove(postResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        responseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Also parses into PostResponse, like removeAsset, so the listener method called, not the
     * payload type, tells which write finished.
     */
    public void addAsset(final JobAssetAddRequest request, final JobAssetRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobAssetRequestListener>(listener, owner) {

            @Override
            public void deliverSuccessResponse(String response, @Nullable JobAssetRequestListener responseListener, int requestId) {
                Timber.d("addAsset response");
                if (responseListener != null) {
                    try {
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        responseListener.onAssetAdded(postResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        responseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Reads a checklist as JobAssetChecklistGetResponse for onAssetChecklistFetched, with the same
     * null-check and error path as the other reads.
     */
    public void fetchAssetChecklist(final JobAssetChecklistGetRequest request,
                                    final JobAssetRequestListener listener,
                                    LifecycleOwner owner) {

        sendToSocketAsJSON(request, new CallbackRunnable<JobAssetRequestListener>(listener, owner) {

            @Override
            public void deliverSuccessResponse(String response,
                                        @Nullable JobAssetRequestListener responseListener,
                                        int requestId) {
                Timber.d("fetchAssetChecklist response");
                if (responseListener != null) {
                    try {
                        JobAssetChecklistGetResponse assetChecklistResponse =
                                GsonUtils.fromJson(response, JobAssetChecklistGetResponse.class);
                        responseListener.onAssetChecklistFetched(assetChecklistResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        responseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }

            }
        });
    }

    /**
     * Writes a checklist; the reply is only a PostResponse for onAssetChecklistSet, so checklist
     * data itself comes from fetchAssetChecklist.
     */
    public void setAssetChecklist(final JobAssetChecklistSetRequest request,
                                  final JobAssetRequestListener listener,
                                  LifecycleOwner owner) {

        sendToSocketAsJSON(request,
                new CallbackRunnable<JobAssetRequestListener>(listener, owner) {

                    @Override
                    public void deliverSuccessResponse(String response,
                                                @Nullable JobAssetRequestListener responseListener,
                                                int requestId) {
                        Timber.d("setAssetChecklist response");
                        if (responseListener != null) {
                            try {
                                PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                                responseListener.onAssetChecklistSet(postResponse);
                            } catch (Exception e) {
                                Timber.e(e);
                                // onResponseError sits inside the catch block without its own
                                // guard, so an exception it throws propagates out of
                                // deliverSuccessResponse.
                                responseListener.onResponseError(requestId, Log.getStackTraceString(e));
                            }
                        }
                    }
                });
    }

}
