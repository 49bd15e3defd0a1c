/*
 * A borderless progress-spinner dialog that takes one of two layouts, chosen by the constructor
 * flag, over a transparent window that does not dim the screen behind it.
 */
package com.torvalin.mobilechat.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.torvalin.mobilechat.R;

public class SpinnerDialog extends Dialog {

    private ProgressBar mProgressBar;
    private Context mContext;
    private boolean mPrimaryColor;

    public SpinnerDialog(Context context, boolean primaryColor) {
        super(context);
        mContext=context;
        mPrimaryColor = primaryColor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts must be set in onCreate, and the flag picks the primary-colored or the white
        // spinner layout.
        if (mPrimaryColor) {
            setContentView(R.layout.spinner_dialog_primary);
        }else {
            setContentView(R.layout.spinner_dialog_white);
        }
        mProgressBar = findViewById(R.id.progressBar);
        // A transparent background with zero dim leaves only the layout's own content visible over
        // the screen underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0.0f);
    }
}
