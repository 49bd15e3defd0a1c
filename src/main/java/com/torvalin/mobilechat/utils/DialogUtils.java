/*
 * Builds Android dialogs, shows them at once and returns them so callers can dismiss them later.
 * The message and error overloads all end in showAlertDialog and differ only in the title string
 * and which arguments they pass as null. List dialogs report a choice through
 * CustomListDialogListener, alert buttons through CustomAlertDialogListener, and either listener
 * may be null. isValidLifecycleState lets callers check a context before showing a dialog.
 */
package com.torvalin.mobilechat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.torvalin.mobilechat.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DialogUtils {

    /**
     * Items are added in list order, so the index passed to itemSelectedID matches the position in
     * data. When cancel is false, there is no cancel button, and back presses or outside touches
     * do not close the dialog.
     */
    public static AlertDialog showListDialog(Context context, String title, ArrayList<String> data, boolean cancel, final CustomListDialogListener listener) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        // data is iterated directly, so it must not be null.
        for (String item : data) {
            arrayAdapter.add(item);
        }

        if (cancel) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // Without a cancel button or cancelable state, the dialog closes only when the user
            // picks an item.
            builder.setCancelable(false);
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter is queried by position. The listener gets the text first and then
                // the index, in that order.
                String result = arrayAdapter.getItem(which);
                if (listener != null) {
                    listener.itemSelected(result);
                    listener.itemSelectedID(which);
                }
            }
        });
        return builder.show();
    }

    public static AlertDialog showAlertDialogMessage(Context context, int messageID) {
        return showAlertDialogMessage(context, context.getResources().getString(messageID));
    }

    public static AlertDialog showAlertDialogMessage(Context context, String message) {
        // The title and message are fixed here, while button texts and listener are null, so
        // showAlertDialog supplies a default OK button with no callback.
        return showAlertDialog(context, context.getString(R.string.message), message, null, null, null);
    }

    public static AlertDialog showAlertDialogMessage(Context context, int messageID, final CustomAlertDialogListener listener) {
        return showAlertDialog(context, context.getString(R.string.message), context.getResources().getString(messageID), null, null, listener);
    }

    public static AlertDialog showAlertDialogError(Context context, int messageID) {
        return showAlertDialogError(context, context.getResources().getString(messageID));
    }

    public static AlertDialog showAlertDialogError(Context context, String errorMessage) {
        return showAlertDialog(context, context.getString(R.string.error), errorMessage, null, null, null);
    }

    public static AlertDialog showAlertDialogError(Context context, String errorMessage, final CustomAlertDialogListener listener) {
        return showAlertDialog(context, context.getString(R.string.error), errorMessage, null, null, listener);
    }

    public static AlertDialog showAlertDialogOptionMessage(Context context, String message, final CustomAlertDialogListener listener) {
        // Passes explicit OK and Cancel texts, which gives a dialog with both a positive and a
        // neutral button.
        return showAlertDialog(context, context.getString(R.string.message), message, context.getString(R.string.ok), context.getString(R.string.cancel), listener);
    }

    /**
     * A null positiveText is replaced with the OK string, so every dialog built here has a
     * positive button. Buttons call the listener if present, and the dialog closes after the click
     * in either case.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String positiveText, String negativeText, final CustomAlertDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);

        if (positiveText == null) {
            positiveText = context.getString(R.string.ok);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.positiveClick();
                    }
                }
            });
        }

        // The negative text is placed on the neutral button slot, yet a click on it still calls
        // negativeClick.
        if (negativeText != null) {
            builder.setNeutralButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.negativeClick();
                    }
                }
            });
        }

        return builder.show();
    }

    // title, content and cancelable are not used by the spinner dialog
    public static Dialog showProgressDialog(final Context context, final String title, final String content, boolean cancelable, boolean primaryColor) {
        // SpinnerDialog receives only the context and primaryColor. It is shown before being
        // returned.
        SpinnerDialog dialog = new SpinnerDialog(context, primaryColor);
        dialog.show();
        return dialog;
    }

    /**
     * A null date falls back to the current date. Calendar.MONTH is zero-based, like
     * DatePickerDialog's month argument, so it is passed on unchanged.
     */
    public static Dialog showDatePickerDialog(Context context, Calendar date, final DatePickerDialog.OnDateSetListener listener) {

        if (date == null)
            date = Calendar.getInstance();

        int day = date.get(Calendar.DAY_OF_MONTH);
        int month = date.get(Calendar.MONTH);
        int year = date.get(Calendar.YEAR);

        DatePickerDialog picker = new DatePickerDialog(context, listener, year, month, day);

        picker.show();

        return picker;
    }

    public interface CustomListDialogListener {
        void itemSelected(String item);

        void itemSelectedID(int id);
    }

    public interface CustomAlertDialogListener {
        void negativeClick();

        void positiveClick();
    }

    /**
     * Any context that is not an Activity counts as valid. An Activity counts as invalid once it
     * is finishing or destroyed, because showing a window on it then fails.
     */
    public static boolean isValidLifecycleState(Context context) {
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity activity = (Activity) context;
        return !(activity.isFinishing() || activity.isDestroyed());
    }
}
