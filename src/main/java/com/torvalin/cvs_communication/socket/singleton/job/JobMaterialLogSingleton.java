/*
 * Sends job material log requests (list, delete and set) over the socket API and delivers parsed
 * replies to a JobMaterialRequestListener. Each method passes its request to sendToSocketAsJSON
 * with a CallbackRunnable wrapping the listener and LifecycleOwner. When deliverSuccessResponse
 * runs, it parses the response string with GsonUtils and calls the listener method for that
 * operation, or onResponseError with the request id and stack trace text. Unlike the asset and
 * order classes, these callbacks write no debug log when a response arrives.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.request.job.JobMaterialListRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobMaterialLogDeleteRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobMaterialLogSetRequest;
import com.torvalin.cvs_communication.socket.models.response.job.JobMaterialLogListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

/**
 * The type argument matches the CallbackRunnable type in each method, so deliverSuccessResponse
 * receives a JobMaterialRequestListener.
 */
public class JobMaterialLogSingleton extends BaseSocketCommunicationAPI<JobMaterialRequestListener> {

    /**
     * Shared instance, set on the first getInstance call that finds it null and then reused.
     */
    private static JobMaterialLogSingleton _instance = null;

    private JobMaterialLogSingleton() {
    }

    /**
     * Creates the instance on first use; any call made once the field is set returns that same
     * object.
     */
    public static JobMaterialLogSingleton getInstance() {
        if (_instance == null) {
            _instance = new JobMaterialLogSingleton();
        }
        return _instance;
    }

    /**
     * Nothing is returned; the list arrives as a JobMaterialLogListResponse through
     * onMaterialListReceived, or as onResponseError.
     */
    public void fetchMaterialLogList(final JobMaterialListRequest request,
                                     final JobMaterialRequestListener listener,
                                     LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobMaterialRequestListener>(listener, owner) {

            @Override
            public void deliverSuccessResponse(String response, @Nullable JobMaterialRequestListener responseListener, int requestId) {
                // A null listener means the response is ignored entirely: nothing is parsed,
                // logged or reported.
                if (responseListener != null) {
                    // Exceptions from parsing, or from the listener's own callback, both end in
                    // onResponseError with the request id.
                    try {
                        JobMaterialLogListResponse materialLogListResponse = GsonUtils
                                .fromJson(response, JobMaterialLogListResponse.class);
                        responseListener.onMaterialListReceived(materialLogListResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        responseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Write call; the acknowledgement is parsed as PostResponse and handed to
     * onMaterialLogDeleted.
     */
    public void deleteMaterialLog(final JobMaterialLogDeleteRequest request, final JobMaterialRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobMaterialRequestListener>(listener, owner) {

            @Override
            public void deliverSuccessResponse(String response, @Nullable JobMaterialRequestListener responseListener, int requestId) {
                if (responseListener != null) {
                    try {
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        responseListener.onMaterialLogDeleted(postResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        responseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Write call whose PostResponse goes to onMaterialLogSet. For request id 3, a reply that fails
     * to parse reaches the listener as onResponseError with 3 and the trace text instead of
     * onMaterialLogSet.
     */
    public void setMaterialLog(final JobMaterialLogSetRequest request, final JobMaterialRequestListener listener, LifecycleOwner owner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobMaterialRequestListener>(listener, owner) {

            @Override
            public void deliverSuccessResponse(String response, @Nullable JobMaterialRequestListener responseListener, int requestId) {
                if (responseListener != null) {
                    try {
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        responseListener.onMaterialLogSet(postResponse);
                    } catch (Exception e) {
                        Timber.e(e);
                        responseListener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

}
