package com.torvalin.cvs_communication.socket.singleton.tms;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.tms.TmsGetFileInfoRequest;
import com.torvalin.cvs_communication.socket.models.response.tms.TmsGetFileInfoResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

import timber.log.Timber;

public class TmsSingleton extends BaseSocketCommunicationAPI<TmsRequestListener> {

    private static TmsSingleton _instance = null;

    public static TmsSingleton getInstance() {
        if (_instance == null) {
            _instance = new TmsSingleton();
        }

        return _instance;
    }

    private TmsSingleton() {
    }

    /**
     * @param request File info request
     * @param listener {@link TmsRequestListener}
     * @param lifecycleOwner {@link LifecycleOwner}
     */
    public void getFileInfo(TmsGetFileInfoRequest request, TmsRequestListener listener, LifecycleOwner lifecycleOwner) {
        this.sendToSocketAsJSON(request, new CallbackRunnable<TmsRequestListener>(listener, lifecycleOwner) {
            @Override
            public void deliverSuccessResponse(String json, TmsRequestListener listener, int requestId) {
                // With no listener, the response is not parsed at all.
                if(listener != null){
                    try{
                        // A parse failure or an exception thrown from onFileInfoFetched both land
                        // in the catch. They are reported through onResponseError with the request
                        // id and the full stack trace as text.
                        final TmsGetFileInfoResponse response = GsonUtils.fromJson(json, TmsGetFileInfoResponse.class);
                        listener.onFileInfoFetched(response);
                    }catch (Exception e){
                        Timber.e(e);
                        listener.onResponseError(requestId, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

}
