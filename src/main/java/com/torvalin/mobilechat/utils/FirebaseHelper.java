/*
 * Registers and unregisters the device for push notifications by pairing Firebase Messaging token
 * calls with requests to the app's own server. It records the outcome in two preferences: the
 * stored notification key and the notifications-enabled flag. Subscribing fetches a token, saves
 * it, then sends it to the server with the device manufacturer and model. Unsubscribing deletes
 * the token from Firebase first and only then asks the server to drop the token saved earlier.
 * Both flows are asynchronous and report their result through an optional FirebaseListener, which
 * may be null. The saved key is shared state, so unsubscribe sends whichever token the last
 * subscribe stored, or null if that fetch failed.
 */
package com.torvalin.mobilechat.utils;

import android.os.Build;
import android.text.TextUtils;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenRemoveRequest;
import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenSetRequest;
import com.torvalin.cvs_communication.socket.singleton.firebase.AFirebaseRequestListener;
import com.torvalin.cvs_communication.socket.singleton.firebase.FirebaseTokenSingleton;
import com.torvalin.mobilechat.MobileChatApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import timber.log.Timber;

/**
 * Exposes only static entry points and holds no instance state, so every call works from the
 * shared preferences and the Firebase and server singletons.
 */
public class FirebaseHelper {
    
    
    /**
     * Tag passed to L.e for the error messages in both flows.
     */
    private static final String TAG = "FirebaseHelper";
    
    
    
    /**
     * Callback contract for the outcome of one subscribe or unsubscribe call; in the shown code
     * paths at most one of the two methods for that flow is called per call.
     */
    public interface FirebaseListener {
        /**
         * Receives the token that was saved locally and then accepted by the server.
         */
        void onNotificationSubscribeSuccess(String token);
        
        /**
         * Called when Firebase could not produce a token or the server rejected it; in both cases
         * the enabled flag has already been set to false.
         */
        void onNotificationSubscribeFailure();
        
        /**
         * Receives the token read from preferences before deletion, because by the time this runs
         * the stored key has been cleared to null.
         */
        void onNotificationsUnsubscribeSuccess(String token);
        
        /**
         * Called when Firebase deletion fails, or when the server refuses removal for a reason
         * other than a missing token; the enabled flag has already been set back to true.
         */
        void onNotificationsUnsubscribeFailure();
    }
    
    
    /**
     * Fetches the current Firebase token and registers it with the server. The token is saved
     * before the server replies, so a server error leaves the new token stored while notifications
     * are marked disabled. Example: the fetch succeeds and the server call errors, giving key =
     * token, enabled = false and onNotificationSubscribeFailure.
     */
    public static void subscribeForNotifications(FirebaseListener listener) {
        // getToken runs asynchronously, so this method returns at once and all work happens in the
        // completion listener. Play Services tasks run such listeners on the main thread when no
        // executor is given.
        FirebaseMessaging.getInstance().getToken()
                         .addOnCompleteListener(new OnCompleteListener<String>() {
                             @Override
                             public void onComplete(Task<String> task) {
                                 // isSuccessful is false for both a failed and a cancelled fetch,
                                 // and either case takes the else branch.
                                 if (task.isSuccessful()) {
                                     String token = task.getResult();
                                     // Saved regardless of the server outcome, so a later
                                     // unsubscribe can read this token even if the server round
                                     // trip never completes.
                                     PrefUtils.setNotificationKey(MobileChatApplication.sCntx, token);
                                     // send new token to server
                                     FirebaseTokenSetRequest request = new FirebaseTokenSetRequest(
                                             StaticObject.mGUID,
                                             new FirebaseTokenSetRequest.Params(token,
                                                                                Build.MANUFACTURER,
                                                                                Build.MODEL)
                                     );
                                     
                                     // The third argument is passed as null; the result arrives
                                     // through one of the two overridden callbacks below.
                                     FirebaseTokenSingleton.getInstance()
                                                           .setFirebaseToken(request,
                                                                             new AFirebaseRequestListener() {
                                                                                 @Override
                                                                                 public void onResponseError(
                                                                                         int clientMethodId,
                                                                                         String responseString) {
                                                                                     L.e(TAG,
                                                                                         "error sending new firebase token to server!");
                                                                                     // Notifications are marked off because the server
                                                                                     // did not confirm the token, even though the token
                                                                                     // stays saved locally.
                                                                                     PrefUtils.setNotificationEnabled(MobileChatApplication.sCntx,
                                                                                                                      false);
                                                                                     // The listener is optional, so each callback site
                                                                                     // checks it for null before calling it.
                                                                                     if (listener != null) {
                                                                                         listener.onNotificationSubscribeFailure();
                                                                                     }
                                                                                 }
                                                                                 
                                                                                 @Override
                                                                                 public void onFirebaseTokenSet(
                                                                                         String message) {
                                                                                     // Runs the base listener's own handling before the
                                                                                     // local bookkeeping below.
                                                                                     super.onFirebaseTokenSet(
                                                                                             message);
                                                                                     Timber.d(
                                                                                             "server notified about new firebase token %s",
                                                                                             token);
                                                                                     // This is the only place in subscribe where the
                                                                                     // enabled flag becomes true, and it happens only
                                                                                     // after the server has acknowledged the token.
                                                                                     PrefUtils.setNotificationEnabled(MobileChatApplication.sCntx,
                                                                                                                      true);
                                                                                     
                                                                                     if (listener != null) {
                                                                                         listener.onNotificationSubscribeSuccess(
                                                                                                 token);
                                                                                     }
                                                                                 }
                                                                             },
                                                                             null);
                                 } else {
                                     // When the fetch fails, both the stored key and the enabled
                                     // flag are reset, so a later unsubscribe reads null rather
                                     // than an older token.
                                     Timber.d("new firebase token failed");
                                     PrefUtils.setNotificationKey(MobileChatApplication.sCntx, null);
                                     PrefUtils.setNotificationEnabled(MobileChatApplication.sCntx, false);
                                     if (listener != null) {
                                         listener.onNotificationSubscribeFailure();
                                     }
                                 }
                             }
                         });
    }
    
    /**
     * Deletes the Firebase token, then asks the server to forget the token saved when subscribing.
     * Local state is cleared only when the server confirms removal or reports the token as already
     * missing. Any other failure sets the enabled flag back to true and keeps the saved key.
     */
    public static void unsubscribeFromNotifications(FirebaseListener listener) {
        // The work starts on a new thread, but the Task listeners below are registered without an
        // executor, so they run on the main thread rather than this one.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Read before deleteToken so the request can name the token the server knows; the
                // value is null if no subscribe stored one or if the last fetch failed.
                String fireBaseToken = PrefUtils.getNotificationKey(MobileChatApplication.sCntx);
                // Both listeners attach to the same deletion task; on success only the completion
                // listener does any work.
                FirebaseMessaging.getInstance().deleteToken()
                                 .addOnCompleteListener(new OnCompleteListener<Void>() {
                                     @Override
                                     public void onComplete(Task<Void> task) {
                                         // A failed deletion is handled by the failure listener below.
                                         if (!task.isSuccessful()) return;
                                         // The removal request carries the token read at the start
                                         // of run, because the completed Task<Void> yields no
                                         // value.
                                         FirebaseTokenRemoveRequest request = new FirebaseTokenRemoveRequest(
                                                 StaticObject.mGUID,
                                                 new FirebaseTokenRemoveRequest.Params(
                                                         fireBaseToken)
                                         );
                                         // As in subscribe, the trailing argument is null and the
                                         // outcome arrives through the overrides below.
                                         FirebaseTokenSingleton.getInstance()
                                                               .removeFirebaseToken(request,
                                                                                    new AFirebaseRequestListener() {
                                                                                        @Override
                                                                                        public void onFirebaseTokenRemove(
                                                                                                String message) {
                                                                                            Timber.d(
                                                                                                    "firebase instance id deleted");
                                                                                            // On confirmed removal both preferences are reset,
                                                                                            // the reverse of a successful subscribe.
                                                                                            PrefUtils.setNotificationEnabled(
                                                                                                    MobileChatApplication.sCntx,
                                                                                                    false);
                                                                                            PrefUtils.setNotificationKey(
                                                                                                    MobileChatApplication.sCntx,
                                                                                                    null);
                                                                                            if (listener != null) {
                                                                                                listener.onNotificationsUnsubscribeSuccess(
                                                                                                        fireBaseToken);
                                                                                            }
                                                                                        }
                                                                                        
                                                                                        // Any error whose response text contains the
                                                                                        // missing-token marker counts as success; an empty
                                                                                        // or null response falls through to the failure
                                                                                        // branch.
                                                                                        @Override
                                                                                        public void onResponseError(
                                                                                                int clientMethodId,
                                                                                                String responseString) {
                                                                                            
                                                                                            /**
                                                                                             * If the token does not exist on the server, you can remove it locally
                                                                                             */
                                                                                            if (!TextUtils.isEmpty(
                                                                                                    responseString)
                                                                                                    && responseString.contains(
                                                                                                    "FIREBASETOKEN_MISSING")) {
                                                                                                Timber.d(
                                                                                                        "FIREBASETOKEN_MISSING");
                                                                                                PrefUtils.setNotificationEnabled(
                                                                                                        MobileChatApplication.sCntx,
                                                                                                        false);
                                                                                                PrefUtils.setNotificationKey(
                                                                                                        MobileChatApplication.sCntx,
                                                                                                        null);
                                                                                                if (listener != null) {
                                                                                                    listener.onNotificationsUnsubscribeSuccess(
                                                                                                            fireBaseToken);
                                                                                                }
                                                                                            } else {
                                                                                                L.e(
                                                                                                        TAG,
                                                                                                        "failed to notify server about token removal: " +
                                                                                                                responseString);
                                                                                                // Firebase deletion has already succeeded here, but
                                                                                                // the flag is set to true and the saved key is kept,
                                                                                                // so a later unsubscribe sends the same token again.
                                                                                                PrefUtils.setNotificationEnabled(
                                                                                                        MobileChatApplication.sCntx,
                                                                                                        true);
                                                                                                if (listener != null) {
                                                                                                    listener.onNotificationsUnsubscribeFailure();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    },
                                                                                    null);
                                     }
                                 })
                                 .addOnFailureListener(new OnFailureListener() {
                                     @Override
                                     public void onFailure(Exception e) {
                                         Timber.d("firebase instance failed to delete");
                                         // Firebase deletion failed, so nothing was sent to the
                                         // server; the flag is set to true and the saved key is
                                         // left unchanged.
                                         PrefUtils.setNotificationEnabled(MobileChatApplication.sCntx, true);
                                         if (listener != null) {
                                             listener.onNotificationsUnsubscribeFailure();
                                         }
                                     }
                                 });
            }
        });
        // run returns as soon as deleteToken has been requested; the thread does not wait for the
        // task to finish.
        thread.start();
    }
    
    
    /**
     * Convenience base whose four callbacks only write debug logs, so callers can extend it and
     * override just the outcomes they need.
     */
    public static abstract class AFirebaseListener implements FirebaseListener {
        
        @Override
        public void onNotificationSubscribeSuccess(String token) {
            Timber.d("firebase token retrieve success: %s", token);
        }
        
        @Override
        public void onNotificationSubscribeFailure() {
            Timber.d("firebase token retrieve failed");
        }
        
        @Override
        public void onNotificationsUnsubscribeSuccess(String token) {
            Timber.d("firebase token delete success");
        }
        
        @Override
        public void onNotificationsUnsubscribeFailure() {
            Timber.d("firebase token delete failed");
        }
    }
}
