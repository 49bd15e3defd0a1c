/*
 * A row with a title and a switch that reports every checked-state change to a ClickListener as
 * itemClicked(isChecked). The code-facing constructor takes the listener; the layout constructors
 * pass null, and setListener can attach or replace it later. setTitle, setCheckedStatus and
 * getCheckedStatus act directly on the views found in init, which each constructor runs first.
 */
package com.torvalin.mobilechat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torvalin.mobilechat.R;

public class SwitchItemView extends LinearLayout {
    private Context mContext;
    private ClickListener mListener;
    private TextView txtTitle;
    private LinearLayout llSwitch;
    private Switch switchCompat;

    public SwitchItemView(Context context, ClickListener listener) {
        super(context);
        init(context, listener);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    public void init(Context context, ClickListener listener) {
        mContext = context;
        mListener = listener;

        LayoutInflater.from(context).inflate(R.layout.switch_item_view, this, true);

        txtTitle = findViewById(R.id.txtTitle);
        llSwitch = findViewById(R.id.llSwitch);
        switchCompat = findViewById(R.id.switchCompat);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is read on each change, so a listener set later through setListener
                // still receives events; with none set, changes are dropped.
                if (SwitchItemView.this.mListener != null) {
                    SwitchItemView.this.mListener.itemClicked(isChecked);
                }
            }
        });
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * setChecked fires onCheckedChanged when the value actually changes, so this also reaches the
     * listener; setting the initial state before a listener is attached keeps that change silent.
     */
    public void setCheckedStatus(boolean status) {
        switchCompat.setChecked(status);
    }

    public boolean getCheckedStatus() {
        return switchCompat.isChecked();
    }

    public interface ClickListener {
        void itemClicked(boolean status);
    }
}
