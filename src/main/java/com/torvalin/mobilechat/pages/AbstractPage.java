/*
 * Base view for the app's pages: subclasses inflate their own layout into this LinearLayout and
 * supply the title, refresh, menu and hide hooks. A SwipeRefreshLayout with id swiperefresh is
 * looked up lazily, its pull gesture calls refreshData(true), and it serves as the progress
 * spinner. RxJava subscriptions are kept in one CompositeDisposable that is cleared on detach.
 * Subclasses must set mContext to an Activity before the progress helpers run.
 */
package com.torvalin.mobilechat.pages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.utils.DialogUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class AbstractPage extends LinearLayout {

    private static final String TAG = AbstractPage.class.getSimpleName();

    /**
     * Filled by initSwipeRefreshLayout and left null when the layout has no swiperefresh view; the
     * helpers in this class check for null before using it.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The constructors here do not set it; subclasses assign it, and hideProgressBar casts it to
     * Activity.
     */
    public Context mContext;
    public AbstractPage mCurrentPage;

    public Dialog mDialog;
    /**
     * clear() disposes the held subscriptions but keeps the container usable, so a page attached
     * again later can still register new ones.
     */
    private final CompositeDisposable RX_DISPOSABLES = new CompositeDisposable();
    public static final long REFRESH_TIME_MILLIS = 300000;//1000 * 60 * 5

    public AbstractPage(Context context) {
        super(context);
    }

    public AbstractPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbstractPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Releases the RxJava disposables when the page is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearRxDisposables();
    }

    /**
     * Add the reference of the RxJava disposable to be cleared later
     */
    protected void addRxDisposable(Disposable disposable) {
        // Null or already disposed handles are skipped, so the container only holds live
        // subscriptions.
        if (disposable != null && !disposable.isDisposed())
            RX_DISPOSABLES.add(disposable);
    }

    /**
     * Release all references
     */
    protected void clearRxDisposables() {
        RX_DISPOSABLES.clear();
    }

    /**
     * Initialise SwipeRefreshLayout.
     */
    protected SwipeRefreshLayout initSwipeRefreshLayout() {
        // The view is cached after the first successful lookup; if the lookup fails the field
        // stays null and the next call searches again.
        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
                // A pull always forces a refresh.
                mSwipeRefreshLayout.setOnRefreshListener(
                        () -> {
                            refreshData(true);
                        }
                );
            }
        }
        return mSwipeRefreshLayout;
    }


    /**
     * The listener that handles <code>AbsListView.OnScrollListener</code> callbacks.
     */
    public class RefreshOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Enable pull-to-refresh only when the list is scrolled to the top
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0);
        }
    }

    abstract public String getTitle();

    abstract public void refreshData(boolean forceRefresh);

    public abstract void menuClicked(int id);

    public void searchDialog() {
    }

    public abstract void hide();

    /**
     * Goes through initSwipeRefreshLayout so the spinner works even if nothing looked the view up
     * earlier; bringToFront keeps it above sibling views.
     */
    protected void showProgressBar() {
        SwipeRefreshLayout swipeRefreshLayout = initSwipeRefreshLayout();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.bringToFront();
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void hideProgressBar() {
        Log.e(TAG, "hideProgressBar");
        // Does nothing if the view was never found or is not spinning; the check runs on the
        // calling thread and only the change is posted.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            // Socket and background callbacks call this too; the view is changed on the UI thread.
            ((Activity) mContext).runOnUiThread(() -> mSwipeRefreshLayout.setRefreshing(false));
    }

    public void show() {
        SwipeRefreshLayout swipeRefreshLayout = mSwipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            // A running spinner is switched off and on again, while an idle one is left alone, so
            // show never starts a refresh on its own.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void showProgressDialog() {
        // Overwrites mDialog, so hideProgressDialog can only close the newest dialog.
        mDialog = DialogUtils.showProgressDialog(mContext, getResources().getString(R.string.wait)
                , getResources().getString(R.string.loading),
                false, true);
    }

    /**
     * hides progress dialog with dismiss.
     */
    public void hideProgressDialog() {
        // A null or already closed dialog is ignored.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.hide();
            mDialog.dismiss();
        }
    }

    public interface TimePickerDialogListener {
        void selectedDate(int year, int month, int dayOfMonth);
    }
}
