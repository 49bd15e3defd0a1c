package com.torvalin.mobilechat.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Helper class for soft-input keyboard.
 */
public class KeyboardUtils {

    /**
     * Shows soft-input keyboard.
     *
     * @param activityContext the activity context
     * @param editTextToFocus the edit text that gets focus and receives the keyboard input
     */
    public static void showKeyboard(Context activityContext, EditText editTextToFocus) {
        // Taken from the given context, which is expected to be an activity context.
        final InputMethodManager imm = (InputMethodManager) activityContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!editTextToFocus.hasFocus()) {
            editTextToFocus.requestFocus();
        }

        // Posted so the soft input is requested on a later pass of the view's message queue, after
        // the focus request above.
        editTextToFocus.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editTextToFocus, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    /**
     * Hides soft-input keyboard.
     *
     * @param activity activity
     */

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View stands in so there is still a view to ask for a window
        // token.
        if (view == null) view = new View(activity);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
