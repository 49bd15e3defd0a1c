/*
 * A top bar with a title, a left group for back or cancel, a right group for done, contacts, add
 * and refresh, and a connection banner. init inflates the layout, hooks one-time window inset
 * padding, hides every button, routes all taps to this view and ends in setMode(NONE). setMode
 * then picks which groups and buttons show, and onClick turns each tap into a CLICKED_* code for
 * the single ClickListener. Without a listener attached, taps do nothing.
 */
package com.torvalin.mobilechat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.utils.StringUtils;

public class TopNavigationView extends LinearLayout implements View.OnClickListener {
    /**
     * Public, so callers may also assign it directly; onClick reads it on each tap.
     */
    public ClickListener mListener;
    private Context mContext;
    private LinearLayout llLeft, llRight;
    private static final String TAG = "TopNavigationView";
    /**
     * Mode values for setMode; they overlap numerically with the CLICKED_* codes, e.g. REFRESH and
     * CLICKED_DONE are both 3.
     */
    public static final int NONE = 0;
    public static final int CANCEL_DONE = 1;
    public static final int BACK = 2;
    public static final int REFRESH = 3;
    public static final int ADD_CONTACT = 4;
    public static final int NEW_MESSAGE = 5;

    /**
     * Codes passed to ClickListener.itemClicked, one per tappable view in onClick.
     */
    public static final int CLICKED_TITLE = 0;
    public static final int CLICKED_CANCEL = 1;
    public static final int CLICKED_BACK = 2;
    public static final int CLICKED_DONE = 3;
    public static final int CLICKED_ADD = 4;
    public static final int CLICKED_CONTACTS = 5;
    public static final int CLICKED_REFRESH = 6;

    private AutoResizeTextView txtTitle;
    private TextView txtCancel;
    private TextView txtDone;
    private ImageView imgBack;
    private ImageView imgContacts;
    private ImageView imgAdd;
    private ImageView imgRefresh;
    private TextView txtConnection;

    public TopNavigationView(Context context) {
        super(context);
        init(context);
    }

    public TopNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.top_navigation_view, this);
        applySystemViewInsets(this);
        mContext = context;
        llLeft = findViewById(R.id.llLeft);
        llLeft.setVisibility(View.GONE);
        llRight = findViewById(R.id.llRight);
        llRight.setVisibility(View.GONE);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setVisibility(VISIBLE);
        txtTitle.setOnClickListener(this);
        txtCancel = findViewById(R.id.txtCancel);
        txtCancel.setVisibility(GONE);
        txtCancel.setOnClickListener(this);
        txtDone = findViewById(R.id.txtDone);
        txtDone.setVisibility(GONE);
        txtDone.setOnClickListener(this);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setVisibility(GONE);
        imgBack.setOnClickListener(this);
        imgContacts = findViewById(R.id.imgContacts);
        imgContacts.setVisibility(GONE);
        imgContacts.setOnClickListener(this);
        imgAdd = findViewById(R.id.imgAdd);
        imgAdd.setVisibility(GONE);
        imgAdd.setOnClickListener(this);
        imgRefresh = findViewById(R.id.imgRefresh);
        imgRefresh.setVisibility(GONE);
        imgRefresh.setOnClickListener(this);
        txtConnection = findViewById(R.id.txtConnection);
        // Gives the banner its disconnected text and color before any caller reports a status.
        setConnectionStatus(false);
        // NONE hides only the two groups; each child's own visibility was already set to GONE
        // above.
        setMode(NONE);
    }

    private void applySystemViewInsets(TopNavigationView topNavigationView) {
        // Adds the system bar and display cutout insets to the left, top and right padding,
        // leaving the bottom as is; a top padding of 8 px with a 24 px status bar becomes 32 px.
        ViewCompat.setOnApplyWindowInsetsListener(topNavigationView, (view, insetsCompat) -> {
            Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            topNavigationView.setPadding(
                    view.getPaddingLeft() + insets.left,
                    view.getPaddingTop() + insets.top,
                    view.getPaddingRight() + insets.right,
                    view.getPaddingBottom()
            );
            // Each pass adds to the current padding, so removing the listener after the first pass
            // keeps padding from growing on later inset dispatches. The insets are returned
            // unconsumed, so children still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(topNavigationView, null);
            return insetsCompat;
        });
    }

    public void setListener(ClickListener l) {
        mListener = l;
    }

    /**
     * Both states set the banner GONE; only its text and background color differ.
     */
    public void setConnectionStatus(boolean status) {
        if (status) {
            txtConnection.setVisibility(GONE);
            txtConnection.setText(getResources().getText(R.string.ok_connection));
            txtConnection.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        } else {
            txtConnection.setVisibility(GONE);
            txtConnection.setText(getResources().getText(R.string.no_connection));
            txtConnection.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
    }

    public void setTitle(String title) {
        // A null or empty title is ignored and the previous title stays.
        if (!StringUtils.isNullOrEmpty(title)) {
            txtTitle.setText(title);
        }
    }

    /**
     * Cases do not reset every button, so a child a case skips keeps whatever visibility an
     * earlier call gave it and shows again once its group is visible. After CANCEL_DONE then BACK,
     * the right group is hidden, imgBack shows and txtCancel is gone, while txtDone stays visible
     * inside the hidden right group. A value matching no case changes nothing.
     */
    public void setMode(int mode) {
        switch (mode) {
            case NONE:
                llLeft.setVisibility(View.GONE);
                llRight.setVisibility(View.GONE);
                break;
            case CANCEL_DONE:
                txtCancel.setVisibility(VISIBLE);
                txtDone.setVisibility(VISIBLE);
                imgBack.setVisibility(GONE);
                imgContacts.setVisibility(GONE);
                imgAdd.setVisibility(GONE);
                imgRefresh.setVisibility(GONE);
                llLeft.setVisibility(View.VISIBLE);
                llRight.setVisibility(View.VISIBLE);
                break;
            // REFRESH and NEW_MESSAGE leave imgBack and txtCancel untouched, but both hide the
            // left group, so neither shows.
            case REFRESH:
                imgRefresh.setVisibility(View.VISIBLE);
                imgContacts.setVisibility(View.GONE);
                imgAdd.setVisibility(View.GONE);
                txtDone.setVisibility(View.GONE);
                llLeft.setVisibility(View.GONE);
                llRight.setVisibility(View.VISIBLE);
                break;
            // ADD_CONTACT is the only mode besides CANCEL_DONE that shows both groups, with back
            // on the left and add on the right.
            case ADD_CONTACT:
                imgAdd.setVisibility(View.VISIBLE);
                imgContacts.setVisibility(View.GONE);
                imgRefresh.setVisibility(View.GONE);
                txtDone.setVisibility(View.GONE);
                imgBack.setVisibility(View.VISIBLE);
                txtCancel.setVisibility(View.GONE);
                llLeft.setVisibility(View.VISIBLE);
                llRight.setVisibility(View.VISIBLE);
                break;
            case NEW_MESSAGE:
                imgContacts.setVisibility(View.VISIBLE);
                imgRefresh.setVisibility(View.GONE);
                imgAdd.setVisibility(View.GONE);
                txtDone.setVisibility(View.GONE);
                llLeft.setVisibility(View.GONE);
                llRight.setVisibility(View.VISIBLE);
                break;
            case BACK:
                imgBack.setVisibility(View.VISIBLE);
                txtCancel.setVisibility(View.GONE);
                llLeft.setVisibility(View.VISIBLE);
                llRight.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Disabling stops Done from taking taps and greys its text with the unselected tab color;
     * enabling restores white text.
     */
    public void setDoneStatus(boolean enabled) {
        if (enabled) {
            txtDone.setEnabled(enabled);
            txtDone.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            txtDone.setEnabled(enabled);
            txtDone.setTextColor(getResources().getColor(R.color.colorTabUnselected));
        }
    }

    @Override
    public void onClick(View v) {
        // Each tappable view maps to one CLICKED_* code; with no listener set, the tap is dropped.
        switch (v.getId()) {
            case R.id.txtTitle:
                if (mListener != null) {
                    mListener.itemClicked(CLICKED_TITLE);
                }
                break;
            case R.id.txtCancel:
                if (mListener != null) {
                    mListener.itemClicked(CLICKED_CANCEL);
                }
                break;
            case R.id.txtDone:
                if (mListener != null) {
                    mListener.itemClicked(CLICKED_DONE);
                }
                break;
            case R.id.imgBack:
                if (mListener != null) {
                    mListener.itemClicked(CLICKED_BACK);
                }
                break;
            case R.id.imgContacts:
                if (mListener != null) {
                    mListener.itemClicked(CLICKED_CONTACTS);
                }
                break;
            case R.id.imgAdd:
                if (mListener != null) {
                    mListener.itemClicked(CLICKED_ADD);
                }
                break;
            case R.id.imgRefresh:
                if (mListener != null) {
                    mListener.itemClicked(CLICKED_REFRESH);
                }
                break;
        }
    }

    /**
     * clickedItem receives one of the CLICKED_* codes, not a mode constant.
     */
    public interface ClickListener {
        void itemClicked(int clickedItem);
    }
}
