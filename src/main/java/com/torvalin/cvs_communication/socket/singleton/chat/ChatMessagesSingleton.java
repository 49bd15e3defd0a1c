/*
 * Sends chat message operations over the socket through one shared instance: a new message, an
 * acknowledgement, a read notice and a message list request. Each method pairs its request with a
 * ChatMessagesCallbackRunnable that carries the listener and the optional lifecycle owner. On
 * reply, the raw body string goes to the matching listener method without any parsing here. The
 * four methods differ only in the request type they accept and the callback they invoke, and they
 * handle errors the same way.
 */
package com.torvalin.cvs_communication.socket.singleton.chat;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.models.request.chat.ChatMessageListRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageAckRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageReadRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageRequest;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

public class ChatMessagesSingleton extends BaseSocketCommunicationAPI<ChatMessagesRequestListener> {

    private static ChatMessagesSingleton mInstance;

    /**
     * Built lazily on the first call; the synchronized modifier ensures that concurrent first
     * calls end up with one instance.
     */
    public static synchronized ChatMessagesSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ChatMessagesSingleton();
        }
        return mInstance;
    }

    private ChatMessagesSingleton() {
    }

    public void sendMessage(ChatSendMessageRequest request, ChatMessagesRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new ChatMessagesCallbackRunnable(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, ChatMessagesRequestListener listener, int requestId) {
                // A null listener means the reply is dropped with nothing logged.
                if (listener != null) {
                    try {
                        // The body goes to the listener unparsed, so the catch below only sees
                        // exceptions thrown by the listener itself. Those are turned into
                        // onResponseError with the same request id.
                        listener.onMessageSend(responseBodyStr);
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void sendMessageAck(ChatSendMessageAckRequest request, ChatMessagesRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new ChatMessagesCallbackRunnable(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, ChatMessagesRequestListener listener, int requestId) {
                // Same shape as sendMessage: the raw body goes to onMessageAck, and only an
                // exception thrown by that callback reaches the catch, where it is logged and
                // passed to onResponseError.
                if (listener != null) {
                    try {
                        listener.onMessageAck(responseBodyStr);
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void sendMessageRead(ChatSendMessageReadRequest request, ChatMessagesRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new ChatMessagesCallbackRunnable(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, ChatMessagesRequestListener listener, int requestId) {
                // The read-notice reply is likewise passed on as an unparsed string; a failure
                // inside onMessageRead comes back to the same listener as onResponseError.
                if (listener != null) {
                    try {
                        listener.onMessageRead(responseBodyStr);
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void fetchMessages(ChatMessageListRequest request, ChatMessagesRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new ChatMessagesCallbackRunnable(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, ChatMessagesRequestListener listener, int requestId) {
                // onMessagesFetched receives the list reply as an unparsed string, so any decoding
                // of the message list happens in the listener.
                if (listener != null) {
                    try {
                        listener.onMessagesFetched(responseBodyStr);
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    private abstract class ChatMessagesCallbackRunnable extends BaseSocketCommunicationAPI<ChatMessagesRequestListener>.CallbackRunnable<ChatMessagesRequestListener> {

        protected ChatMessagesCallbackRunnable(ChatMessagesRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
            super(requestListener, lifeCycleOwner);

        }

        /**
         * Returns true for any body, so the content of a reply is never used here to decide
         * between success and failure.
         */
        @Override
        protected boolean isResponseSuccess(String response) {
            return true;
        }
    }
}
