/*
 * Handles Firebase Cloud Messaging callbacks. On a token refresh it syncs the server with
 * FirebaseTokenSingleton: an empty token removes the stored key from the server and disables
 * notifications, while a non-empty token is sent only if notifications are enabled. In every case
 * the new token is then stored locally. For an incoming message it reads an optional Badge value
 * from the data payload and applies it as the launcher badge count.
 */
package com.torvalin.mobilechat;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenRemoveRequest;
import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenSetRequest;
import com.torvalin.cvs_communication.socket.singleton.firebase.AFirebaseRequestListener;
import com.torvalin.cvs_communication.socket.singleton.firebase.FirebaseTokenSingleton;
import com.torvalin.mobilechat.utils.L;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        L.e(TAG, "NEW_FIREBASE_TOKEN received");

        //if token is empty, just remove what we have (PrefUtils.notificationToken) from server
        if (TextUtils.isEmpty(token)) {
            //removing token from the server
            PrefUtils.setNotificationEnabled(MobileChatApplication.sCntx, false);
            // The notification key is read here, before setNotificationKey at the end overwrites
            // it, so the removal request names the previously stored key.
            FirebaseTokenRemoveRequest removeRequest = new FirebaseTokenRemoveRequest(StaticObject.mGUID,
                    new FirebaseTokenRemoveRequest.Params(PrefUtils.getNotificationKey(MobileChatApplication.sCntx)));
            FirebaseTokenSingleton.getInstance().removeFirebaseToken(removeRequest, null, null);

            //actual update of token is done after finishing sending whatever we need to send
        } else if (PrefUtils.getNotificationEnabled(MobileChatApplication.sCntx)) {
            //Changing token on server
            FirebaseTokenSetRequest request = new FirebaseTokenSetRequest(StaticObject.mGUID,
                    new FirebaseTokenSetRequest.Params(token, Build.MANUFACTURER, Build.MODEL));
            // The branch is gated on the enabled flag, so after a failed send later token
            // refreshes are only stored locally, not sent, until notifications are enabled again.
            FirebaseTokenSingleton.getInstance().setFirebaseToken(request, new AFirebaseRequestListener() {
                @Override
                public void onResponseError(int method, String error) {
                    L.e(TAG, "failed to send firebase token to server");
                    //Disabling notifications when the token could not be sent
                    PrefUtils.setNotificationEnabled(MobileChatApplication.sCntx, false);
                }
            }, null);
        }

        //Storing the new token locally
        PrefUtils.setNotificationKey(MobileChatApplication.sCntx, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "onMessageReceiver"+remoteMessage.getData().toString());
        Log.e("dataChat",remoteMessage.getData().toString());
        try{

            Map<String,String> dataChat = remoteMessage.getData();
            // The data map holds only strings, and getInt parses a numeric string. For example,
            // "5" gives a badge count of 5, while a non-numeric value throws a JSONException that
            // the catch below handles.
            JSONObject rootObj = new JSONObject(dataChat);
            if(rootObj.has("Badge")){
                int badgeCount = rootObj.getInt("Badge");
                ShortcutBadger.applyCount(this, badgeCount);
            }
        }catch (Exception ex){
            // Any failure while reading the payload is logged and reported to Crashlytics, then
            // swallowed, so the badge simply stays unchanged.
            String message = "onMessageReceived Exception:"+ex.getMessage().toString();
            Log.e(TAG, message);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
