/*
 * Sends three kinds of job work-log requests over the socket and turns each reply into a typed
 * response for the caller's listener. Each public method passes its request to the inherited
 * sendToSocketAsJSON together with a new CallbackRunnable holding the listener and lifecycle
 * owner. When a successful reply is delivered, the runnable parses the JSON string with GsonUtils
 * into that call's response class and invokes the matching listener method. A failure in parsing
 * or in the listener is logged and reported through onResponseError with the message method ID and
 * the stack trace text. SocketListenerJob reaches the shared instance through getInstance and
 * offers it incoming messages via handleResult.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.models.request.job.JobWorkLogDetailsRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobWorkLogListRequest;
import com.torvalin.cvs_communication.socket.models.request.job.JobWorkLogSetRequest;
import com.torvalin.cvs_communication.socket.models.response.job.JobWorkLogDetailsResponse;
import com.torvalin.cvs_communication.socket.models.response.job.JobWorkLogListResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

public class JobWorkLogSingleton extends BaseSocketCommunicationAPI<JobWorkLogRequestListener> {

    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static JobWorkLogSingleton _instance;

    /********************
     * Private constructor
     */

    private JobWorkLogSingleton() {

    }

    /********************
     * Public API
     */

    public static JobWorkLogSingleton getInstance() {
        if (_instance == null) {
            _instance = new JobWorkLogSingleton();
        }

        return _instance;
    }

    public void fetchWorkLogList(JobWorkLogListRequest request, JobWorkLogRequestListener listener, LifecycleOwner lifecycleOwner) {
        // A fresh anonymous CallbackRunnable is built for each call, so every request carries its
        // own listener and lifecycle owner.
        sendToSocketAsJSON(request, new CallbackRunnable<JobWorkLogRequestListener>(listener, lifecycleOwner) {
            @Override
            public void deliverSuccessResponse(String response, JobWorkLogRequestListener listener, int sourceMessageMethodId) {
                // With no listener the reply is dropped unparsed and no error is reported.
                if (listener != null) {
                    try {
                        // The try also covers the listener's own callback, so a listener method
                        // that throws gets onResponseError too.
                        JobWorkLogListResponse workLogListResponse = GsonUtils.fromJson(response, JobWorkLogListResponse.class);
                        listener.onWorkLogListReceived(workLogListResponse);
                    } catch (Exception ex) {
                        Timber.e(ex);
                        // The error callback receives the exception as text from
                        // Log.getStackTraceString, not the exception object.
                        listener.onResponseError(sourceMessageMethodId, Log.getStackTraceString(ex));
                    }
                }
            }
        });
    }

    public void fetchWorkLogDetails(JobWorkLogDetailsRequest request, JobWorkLogRequestListener listener, LifecycleOwner lifecycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<JobWorkLogRequestListener>(listener, lifecycleOwner) {
            @Override
            public void deliverSuccessResponse(String response, JobWorkLogRequestListener listener, int sourceMessageMethodId) {
                if (listener != null) {
                    try {
                        JobWorkLogDetailsResponse workLogDetailsResponse = GsonUtils.fromJson(response, JobWorkLogDetailsResponse.class);
                        listener.onWorkLogDetailsReceived(workLogDetailsResponse);
                    } catch (Exception ex) {
                        Timber.e(ex);
                        listener.onResponseError(sourceMessageMethodId, Log.getStackTraceString(ex));
                    }
                }
            }
        });
    }

    public void setWorkLog(JobWorkLogSetRequest request, JobWorkLogRequestListener listener, LifecycleOwner lifecycleOwner) {
    	sendToSocketAsJSON(request, new CallbackRunnable<JobWorkLogRequestListener>(listener, lifecycleOwner) {
            @Override
            public void deliverSuccessResponse(String response, JobWorkLogRequestListener listener, int sourceMessageMethodId) {
                if (listener != null) {
                    try {
                        // The set call's reply is parsed as PostResponse, not as a work-log type.
                        PostResponse postResponse = GsonUtils.fromJson(response, PostResponse.class);
                        listener.onWorkLogSet(postResponse);
                    } catch (Exception ex) {
                        Timber.e(ex);
                        listener.onResponseError(sourceMessageMethodId, Log.getStackTraceString(ex));
                    }
                }
            }
        });
    }
}
