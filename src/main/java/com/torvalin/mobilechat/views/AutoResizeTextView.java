package com.torvalin.mobilechat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A one-line TextView that shrinks its text, down to 12sp, until it fits the view's width. The text
 * size set in the layout is the largest size used.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private static final int MIN_TEXT_SIZE_SP = 12;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMaxLines(1);
        int minTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        int maxTextSizePx = Math.max(minTextSizePx, (int) getTextSize());
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minTextSizePx, maxTextSizePx, 1,
                TypedValue.COMPLEX_UNIT_PX);
    }
}
