package com.torvalin.mobilechat.activity;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.cvs_fragments.CVSActivity;
import com.torvalin.cvs_utils.CvsUtils;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.mobilechat.utils.DialogUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

/**
 * Base for chat screens. Subclasses must register their socket listener in setSocketListener(),
 * which runs on every onStart.
 */
public abstract class AbstractActivity extends CVSActivity {

    private static final int CAMERA_REQ_CODE = 100;
    private static final int REQ_PERMISSION_CAMERA_CODE = 101;

    /**
     * Static, so one dialog slot is shared by all activities. The error dialogs below also land
     * here, so hideProgressDialog() can dismiss them too.
     */
    public static Dialog progress;

    /**
     * A composite of all RXJava subscriptions that needs to be disposed when this Activity
     * gets terminated
     */
    protected final CompositeDisposable RX_DISPOSABLES = new CompositeDisposable();
    private File imageFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        // Kept for callbacks such as callOnConnectionError that run outside the activity's own
        // methods.
        mContext = this;
        // hide bar
        getSupportActionBar().hide();
    }

    @Override
    protected void onStart() {
        Timber.d("onStart");
        super.onStart();
        setSocketListener();
        // Counts started activities across all instances. onStop decrements it but never below
        // zero.
        sessionDepth++;
    }

    @Override
    protected void onResume() {
        Timber.d("onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Timber.d("onStop");

        if (sessionDepth > 0) {
            sessionDepth--;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes the current subscriptions but leaves the composite usable, unlike
        // dispose().
        RX_DISPOSABLES.clear();
    }

    public abstract void setSocketListener();

    @Override
    protected void onPause() {

        Timber.d("onPause");

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent input) {
        super.onActivityResult(requestCode, resultCode, input);
        // The camera flag is reset whatever the result code, including a cancelled capture.
        if (requestCode == CAMERA_REQ_CODE) {
            MobileChatApplication.setCameraLaunched(false);
            onCameraResult(resultCode, input, imageFilePath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CAMERA_CODE) {
            // An empty array means the request was interrupted, so the camera is not launched.
            // Only the first result is checked, because just CAMERA is requested.
            if (ArrayUtils.isNotEmpty(grantResults)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCameraApp();
            }
        }
    }

    /**
     * Static on purpose: a count shared by every subclass instance.
     */
    private static int sessionDepth;

    /**
     * show a progress dialog on the UI thread
     *
     * @param context      - context in which the dialog is shown
     * @param isPrimary    - use the primary color
     * @param isCancelable - whether the dialog can be cancelled
     */
    public void showProgressDialog(final Context context, boolean isPrimary, boolean isCancelable) {
        runOnUiThread(() -> {
            // A second request while a dialog is showing is ignored rather than stacking dialogs.
            if (DialogUtils.isValidLifecycleState(this) && (progress == null || !progress.isShowing())) {
                progress = DialogUtils.showProgressDialog(context,
                        context.getResources().getString(R.string.please_wait),
                        context.getResources().getString(R.string.loading),
                        isCancelable,
                        isPrimary);
                progress.show();
            }
        });

    }

    /**
     * hide the progress dialog that is currently presented
     */
    public void hideProgressDialog() {
        runOnUiThread(() -> {
            if (DialogUtils.isValidLifecycleState(this) && progress != null && progress.isShowing()) {
                try {
                    // dismiss() can throw once the dialog's window is no longer attached. The
                    // failure is only logged.
                    progress.dismiss();
                } catch (IllegalArgumentException ex) {
                    Timber.w(ex, "invalid lifecycle state for dialog dismiss");
                }
            }
        });

    }

    /**
     * @param context             a context to view the dialog in
     * @param errorIdString       id of the string to show in the error box
     * @param customDialogButtons listener object
     */
    public void showErrorDialog(Context context, int errorIdString, DialogUtils.CustomAlertDialogListener customDialogButtons) {
        if (DialogUtils.isValidLifecycleState(this)) {
            progress = DialogUtils.showAlertDialogError(context, context.getResources().getString(errorIdString),
                    customDialogButtons);
            progress.show();
        }
    }

    /**
     * @param context             a context to view the dialog in
     * @param errorString         Error String
     * @param customDialogButtons listener object
     */
    public void showErrorDialog(Context context, String errorString, DialogUtils.CustomAlertDialogListener customDialogButtons) {
        if (DialogUtils.isValidLifecycleState(this)) {
            progress = DialogUtils.showAlertDialogError(context, errorString, customDialogButtons);
            progress.show();
        }
    }

    /**
     * context of this activity
     */
    public Context mContext;

    /**
     * call back method when data received
     *
     * @param msg message
     */
    public void onReceiveChatMessages(String msg) {
        Timber.d("onReceiveChatMessages");

        if (msg == null) {
            return;
        }

        // Expected form is three fields, "MSG", "N" or "U", then the payload, compared ignoring
        // case. split drops trailing empty fields, so "MSG¹N¹" yields two parts and is ignored.
        final String[] message = msg.split("¹");
        if (message.length == 3) { // check if size of array is 3
            if (message[0].equalsIgnoreCase("MSG")
                    && message[1].equalsIgnoreCase("N")) { // new message response

                // Only the new-message payload loses a trailing "¸". Update payloads are passed on
                // unchanged.
                if (message[2].substring(message[2].length() - 1).equalsIgnoreCase("¸")) {
                    message[2] = message[2].substring(0, message[2].length() - 1);
                }
                MessagesStatic.getInstance().saveNewMessageToSql(message[2], new MessagesStatic.RequestListener() {
                    @Override
                    public void responseOk() {
                        // The status callback fires whether the save succeeds or fails.
                        onNewMessageStatusReceived(message[2], true);
                    }

                    @Override
                    public void responseFail() {
                        onNewMessageStatusReceived(message[2], true);
                    }
                });
            } else if (message[0].equalsIgnoreCase("MSG")
                    && message[1].equalsIgnoreCase("U")) { // update message response

                MessagesStatic.getInstance().updateMessageToSql(message[2], new MessagesStatic.RequestListener() {
                    @Override
                    public void responseOk() {
                        onNewMessageStatusReceived(message[2], false);
                    }

                    @Override
                    public void responseFail() {
                        onNewMessageStatusReceived(message[2], false);
                    }
                });
            }
        }
    }

    /**
     * Call back method after update messageStatus send from server
     *
     * @param msg           received message
     * @param isNewMessage  Message is "New" or "Update"
     */
    public void onNewMessageStatusReceived(String msg, boolean isNewMessage) {
    }

    public void callOnConnectionError(int errorCode) {
        switch (errorCode) {
            // Only code 1 is handled. Other codes are ignored.
            case SocketSingleton.ERROR_EXCEPTION_AUTHENTICATION: {
                Timber.i("callOnConnectionError(): ERROR_EXCEPTION_AUTHENTICATION");
                runOnUiThread(() -> {
                    // Stored auth is cleared before the login screen opens. CLEAR_TASK takes
                    // effect only with NEW_TASK, so the whole back stack is dropped.
                    PrefUtils.clearTokenAuthData(mContext);
                    Intent splashIntent = new Intent(mContext, LoginActivity.class);
                    splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(splashIntent);
                });
                break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump lets its inflation interceptors apply to this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Set the Gradiant colors to the window
     *
     * @param activity activity
     */
    public static void setStatusBarGradiant(Activity activity) {
        Window window = activity.getWindow();
        Drawable background = activity.getResources().getDrawable(R.drawable.top_header);
        // The bars are made transparent and this flag is set, so the window background drawable
        // shows behind the status and navigation bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(background);
    }

    /**
     * Prepare the camera intent
     */
    protected void launchCameraApp() {
        // Without permission, this requests it and returns. onRequestPermissionsResult calls this
        // method again once it is granted.
        if (!CvsUtils.Permissions.isPermissionGranted(this, permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[] {permission.CAMERA}, REQ_PERMISSION_CAMERA_CODE);
            return;
        }
        MobileChatApplication.setCameraLaunched(true);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File rootFile = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Named by the current time in milliseconds. The path is assigned even when the directory
        // check below fails, and in that case no camera is started and the flag is reset.
        imageFilePath = new File(rootFile, new Date().getTime() + ".jpg");
        if (rootFile != null && (rootFile.exists() || rootFile.mkdirs())) {
            Uri outFile = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", imageFilePath);
            // The authority must match the FileProvider declared as package name plus ".provider",
            // or getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outFile);
            // Limit photos to 2MB
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2 * 1024L * 1024L);
            // Vertical requested
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intent, CAMERA_REQ_CODE);
        } else {
            MobileChatApplication.setCameraLaunched(false);
        }
    }

    /**
     * To get the result of camera activity
     * @param resultCode returned result code
     * @param input intent
     * @param imageFilePath image path
     */
    protected void onCameraResult(int resultCode, Intent input, File imageFilePath) {

    }
}
