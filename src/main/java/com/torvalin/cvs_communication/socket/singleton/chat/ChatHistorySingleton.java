/*
 * Requests chat history over the socket through a single shared instance and hands the parsed
 * reply to a ChatHistoryRequestListener. getHistoryList builds a ChatHistoryListRequest from
 * StaticObject.mGUID and the two dates, and fetchHistory sends it with a HistoryCallbackRunnable.
 * On reply the body is parsed into ChatHistoryResponse, fixObject is called on each item's
 * sub-item, and only then is the listener told.
 */
package com.torvalin.cvs_communication.socket.singleton.chat;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatHistoryListRequest;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatHistoryResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

public class ChatHistorySingleton extends BaseSocketCommunicationAPI<ChatHistoryRequestListener> {

    private static ChatHistorySingleton mInstance;

    /**
     * Created on the first call under the class lock; later calls return the same object.
     */
    public static synchronized ChatHistorySingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ChatHistorySingleton();
        }
        return mInstance;
    }

    private ChatHistorySingleton() {
    }

    public void fetchHistory(ChatHistoryListRequest request, ChatHistoryRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        sendToSocketAsJSON(request, new HistoryCallbackRunnable(requestListener, lifeCycleOwner) {
            @Override
            public void deliverSuccessResponse(String responseBodyStr, ChatHistoryRequestListener listener, int requestId) {
                if (listener != null) {
                    try {
                        ChatHistoryResponse response = GsonUtils.fromJson(responseBodyStr, ChatHistoryResponse.class);
                        // The null checks skip the fixObject pass when the response, its data or
                        // its item list is missing, and the listener still receives the response,
                        // which may be null. A null sub-item inside the loop throws, and the catch
                        // turns that into onResponseError.
                        if (response != null && response.getData() != null && response.getData().getItem() != null) {
                            for (ChatHistoryResponse.ItemHistory history : response.getData().getItem()) {
                                history.getSubItem().fixObject();
                            }
                        }
                        listener.onHistoryFetched(response);
                    } catch (Exception e) {
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void getHistoryList(String startDate, String endDate, ChatHistoryRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
        fetchHistory(new ChatHistoryListRequest(StaticObject.mGUID,
                new ChatHistoryListRequest.Params(startDate, endDate, "200", "1"))
                , requestListener,
                lifeCycleOwner);
    }

    private abstract class HistoryCallbackRunnable extends BaseSocketCommunicationAPI<ChatHistoryRequestListener>.CallbackRunnable<ChatHistoryRequestListener> {

        protected HistoryCallbackRunnable(ChatHistoryRequestListener requestListener, @Nullable LifecycleOwner lifeCycleOwner) {
            super(requestListener, lifeCycleOwner);

        }

        @Override
        protected boolean isResponseSuccess(String responseBody) {
            return true;
        }
    }
}
