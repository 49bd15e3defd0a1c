/*
 * Fetches mobile permissions over the socket. fetchMobilePermissions passes the request to the
 * base class's sendToSocketAsJSON together with a callback that holds the listener and lifecycle
 * owner. The callback's deliverSuccessResponse parses the reply JSON into a
 * MobilePermissionsResponse and hands it to the listener. One shared instance is created lazily by
 * getInstance.
 */
package com.torvalin.cvs_communication.socket.singleton.mobile_permissions;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.mobile_permissions.MobilePermissionsRequest;
import com.torvalin.cvs_communication.socket.models.response.mobile_permissions.MobilePermissionsResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

public class MobilePermissionsSingleton extends BaseSocketCommunicationAPI<MobilePermissionsRequestListener> {

    /**
     * Set on the first getInstance call and never reset afterwards.
     */
    private static MobilePermissionsSingleton _instance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private MobilePermissionsSingleton() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * their own instance.
     */
    public static synchronized MobilePermissionsSingleton getInstance() {
        if (_instance == null) {
            _instance = new MobilePermissionsSingleton();
        }
        return _instance;
    }

    public void fetchMobilePermissions(MobilePermissionsRequest request, MobilePermissionsRequestListener listener, LifecycleOwner lifecycleOwner) {
        this.sendToSocketAsJSON(request, new CallbackRunnable<MobilePermissionsRequestListener>(listener, lifecycleOwner) {
            @Override
            public void deliverSuccessResponse(String json, MobilePermissionsRequestListener listener, int requestId) {
                Timber.d("fetchMobilePermissions response");
                // With a null listener the reply is neither parsed nor reported.
                if (listener != null) {
                    try {
                        // A parse failure and an exception thrown inside onPermissionsFetched both
                        // end in the catch. The listener then gets onResponseError with the
                        // request id and the stack trace text instead.
                        MobilePermissionsResponse response = GsonUtils.fromJson(json, MobilePermissionsResponse.class);
                        listener.onPermissionsFetched(response);
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

}
