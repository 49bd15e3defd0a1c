/*
 * Sends push-token set and remove requests through the base class's sendToSocketAsJSON and hands
 * each reply to the caller's listener through a CallbackRunnable. The single instance is created
 * lazily under the class lock. Each request method wraps the listener and the optional lifecycle
 * owner in a CallbackRunnable, whose deliverSuccessResponse passes on the raw reply string. If the
 * listener throws an exception, it is logged and reported through onResponseError with the same
 * request id.
 */
package com.torvalin.cvs_communication.socket.singleton.firebase;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenRemoveRequest;
import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenSetRequest;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

/**
 * Socket API that registers and removes the push token of this device. A reply other than "OK" or
 * {"data":...} (e.g. FIREBASETOKEN_MISSING) reaches the listener through onResponseError.
 */
public class FirebaseTokenSingleton extends BaseSocketCommunicationAPI<FirebaseRequestListener> {

    private static FirebaseTokenSingleton mInstance;

    /**
     * Synchronized, so two threads calling this for the first time at once cannot create two
     * instances.
     */
    public static synchronized FirebaseTokenSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseTokenSingleton();
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private FirebaseTokenSingleton() {
    }

    public void setFirebaseToken(FirebaseTokenSetRequest request, @Nullable FirebaseRequestListener requestListener, @Nullable LifecycleOwner lifecycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FirebaseRequestListener>(requestListener, lifecycleOwner) {
            @Override
            public void deliverSuccessResponse(String response, FirebaseRequestListener listener, int requestId) {
                // When the listener is null, the reply is dropped without logging.
                if (listener != null) {
                    try {
                        listener.onFirebaseTokenSet(response);
                    } catch (Exception e) {
                        // Logs the exception and then sends its stack trace text as the error, so
                        // a failure inside the success callback reaches onResponseError instead of
                        // propagating to the caller of deliverSuccessResponse.
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void removeFirebaseToken(FirebaseTokenRemoveRequest request, @Nullable FirebaseRequestListener requestListener, @Nullable LifecycleOwner lifecycleOwner) {
        sendToSocketAsJSON(request, new CallbackRunnable<FirebaseRequestListener>(requestListener, lifecycleOwner) {
            // Handles delivery and errors the same way as setFirebaseToken, but calls
            // onFirebaseTokenRemove.
            @Override
            public void deliverSuccessResponse(String response, FirebaseRequestListener listener, int requestId) {
                if (listener != null) {
                    try {
                        listener.onFirebaseTokenRemove(response);
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }
}
