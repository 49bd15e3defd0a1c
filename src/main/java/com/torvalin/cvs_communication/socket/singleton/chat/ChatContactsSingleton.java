/*
 * Sends chat contact requests over the socket through one shared instance and turns each reply
 * into a listener callback. Each public call wraps its request in a ChatContactsCallbackRunnable
 * that carries the listener and the optional lifecycle owner into the base class. When a reply
 * arrives, deliverSuccessResponse parses the body with GsonUtils into the matching response type
 * and calls the listener. getContactsList is a shortcut that builds the request from
 * StaticObject.mGUID and then goes through fetchContacts.
 */
package com.torvalin.cvs_communication.socket.singleton.chat;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatContactsListRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatDriversRefreshRequest;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatDriversRefreshResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

public class ChatContactsSingleton extends BaseSocketCommunicationAPI<ChatContactsRequestListener> {

    private static ChatContactsSingleton mInstance;

    /**
     * Creates the single instance lazily on the first call; synchronized stops two threads from
     * each building one, so all callers share the same object.
     */
    public static synchronized ChatContactsSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ChatContactsSingleton();
        }
        return mInstance;
    }

    private ChatContactsSingleton() {
    }

    public void fetchContacts(ChatContactsListRequest request, ChatContactsRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new ChatContactsCallbackRunnable(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, ChatContactsRequestListener listener, int requestId) {
                // With a null listener the reply is dropped silently, including any parse error. A
                // parse failure or an exception thrown by onContactsFetched is logged and reported
                // as onResponseError with the same request id and the stack trace text.
                if (listener != null) {
                    try {
                        listener.onContactsFetched(GsonUtils.fromJson(responseBodyStr, ChatContactsResponse.class));
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void fetchDriversRefresh(ChatDriversRefreshRequest request, ChatContactsRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new ChatContactsCallbackRunnable(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, ChatContactsRequestListener listener, int requestId) {
                // Same path as fetchContacts, except that the body is parsed into
                // ChatDriversRefreshResponse and handed to onDriversRefreshFetched.
                if (listener != null) {
                    try {
                        listener.onDriversRefreshFetched(GsonUtils.fromJson(responseBodyStr, ChatDriversRefreshResponse.class));
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void getContactsList(ChatContactsRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        Timber.d("getContactsList");
        // mGUID is read when this line runs, so the request carries whatever value the field holds
        // at that moment.
        fetchContacts(new ChatContactsListRequest(StaticObject.mGUID), requestListener, lifeCycleOwner);
    }

    private abstract class ChatContactsCallbackRunnable extends BaseSocketCommunicationAPI<ChatContactsRequestListener>.CallbackRunnable<ChatContactsRequestListener> {

        protected ChatContactsCallbackRunnable(ChatContactsRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
            super(requestListener, lifeCycleOwner);
        }

        /**
         * Every body counts as a success whatever its content, so no reply is screened out here
         * before it reaches deliverSuccessResponse.
         */
        @Override
        protected boolean isResponseSuccess(String responseBody) {
            return true;
        }
    }
}
