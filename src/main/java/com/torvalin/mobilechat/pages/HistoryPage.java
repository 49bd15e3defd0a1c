/*
 * Page that lists chat history for roughly the last month. Each refresh shows the spinner, builds
 * a date range on a background thread, and asks ChatHistorySingleton for the items. The result is
 * stored in mHistoryList and pushed into HistoryListView on the UI thread, and then the spinner is
 * hidden. Tapping a file button in a row downloads the file through NetSingleton behind a progress
 * dialog, then opens DocumentPreviewActivity with the saved file name. The context must be a
 * MainActivity that is also a CVSActivity, because refreshData and the dialog overrides cast it to
 * both.
 */
package com.torvalin.mobilechat.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.torvalin.cvs_communication.net.ErrorResponse;
import com.torvalin.cvs_communication.net.NetSingleton;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatHistoryResponse;
import com.torvalin.cvs_communication.socket.singleton.chat.AChatHistoryRequestListener;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatHistorySingleton;
import com.torvalin.cvs_fragments.CVSActivity;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.DocumentPreviewActivity;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.listview.HistoryListView;
import com.torvalin.mobilechat.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class HistoryPage extends AbstractPage {

    private HistoryListView mHistoryListView;
    /**
     * Replaced as a whole on each fetch. It is null when the response lacks data or items, and it
     * is handed to the list view in that state.
     */
    private List<ChatHistoryResponse.ItemHistory> mHistoryList;
    private static final String TAG = HistoryPage.class.getSimpleName();


    public HistoryPage(Context context) {
        super(context);
        init(context);
    }

    public HistoryPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HistoryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_history);
    }

    @Override
    public void show() {
        // Unlike the base version, showing this page always refetches the history.
        refreshData(true);
    }

    @Override
    public void refreshData(boolean ignoreCheckDate) {

        ((MainActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
            }
        });

        // The date calculation and the request run on AsyncTask's shared background executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Date currentDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // Calendar clamps the day to the target month's length, so the 31st of a month
                // whose previous month has 30 days becomes the 30th. The result is formatted as
                // yyyy-MM-dd.
                calendar.add(Calendar.MONTH, -1);
                String startDate = DateUtils.getFromattedStringFromDate(calendar.getTime(), "yyyy-MM-dd");


                currentDate = new Date();
                calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // The end is one day after today, so today's date lies strictly inside the range.
                calendar.add(Calendar.DATE, 1);
                String endDate = DateUtils.getFromattedStringFromDate(calendar.getTime(), "yyyy-MM-dd");


                ChatHistorySingleton.getInstance().getHistoryList(startDate, endDate, new AChatHistoryRequestListener() {
                    @Override
                    public void onResponseError(int methodId, String message) {
                        // The list keeps its previous contents.
                        Timber.e("response error for methodID %s: %s", methodId, message);
                        // No UI post is needed here because hideProgressBar posts its own view
                        // change.
                        hideProgressBar();
                    }

                    @Override
                    public void onHistoryFetched(ChatHistoryResponse response) {
                        ((Activity) mContext).runOnUiThread(() -> {
                            // If any level is missing (response, data or item list), the list is
                            // cleared rather than keeping its old rows.
                            if (response != null && response.getData() != null && response.getData().getItem() != null) {
                                mHistoryList = response.getData().getItem();
                            } else {
                                mHistoryList = null;
                            }
                            loadData();
                        });

                    }
                }, (MainActivity) mContext);
            }
        });
    }

    @Override
    public void hide() {
        // Only the spinner is stopped; an open download dialog stays up.
        hideProgressBar();
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this page, which the
        // findViewById calls below rely on.
        layoutInflater.inflate(R.layout.page_histroy, this, true);
        // The base constructors leave mContext unset, so it has to be assigned here before any
        // helper casts it.
        mContext = context;
        // Looked up before the scroll listener is added, since that listener reads
        // mSwipeRefreshLayout directly.
        initSwipeRefreshLayout();

        mHistoryListView = (HistoryListView) findViewById(R.id.historyListView);
        // Keeps the list and all of its rows out of autofill.
        mHistoryListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        mHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Enable pull-to-refresh only when the list is scrolled to the top
                mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0);
            }
        });

        // When the row has an external URL, the file is fetched by that URL; otherwise it is
        // fetched by file ID. Both branches open the progress dialog first and close it on success
        // or failure.
        mHistoryListView.setViewFileButtonListener(new HistoryListView.OnClickViewFileButtonListener() {
            @Override
            public void onClickViewFileButton(final String extUrl, final String fileID, String name, final String ext) {
                // TextUtils.isEmpty is true for both null and "", so either value takes the file
                // ID branch.
                if (!TextUtils.isEmpty(extUrl)) {
                    showProgressDialog();
                    NetSingleton.getInstance().getFile(getContext(), extUrl, fileID, ext, new NetSingleton.BitmapRequestListener() {
                        @Override
                        public void responseOk(final String photoFilename) {
                            hideProgressDialog();

                            Intent intent = new Intent(getContext(), DocumentPreviewActivity.class);
                            intent.putExtra("com.torvalin.mobilechat.FILENAME", photoFilename);
                            // MimeTypeMap returns null for an unknown extension, and the extra is
                            // then null. Only this branch sets the type; the ID branch leaves it
                            // out.
                            intent.putExtra("com.torvalin.mobilechat.MIMETYPE", MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
                            intent.putExtra("com.torvalin.mobilechat.EXTRA_DISPLAY_FILE_NAME", name);
                            getContext().startActivity(intent);
                        }

                        @Override
                        public void responseFail(VolleyError error, ErrorResponse errorResponse) {
                            hideProgressDialog();
                            // A failed download only closes the dialog and writes a log line; no
                            // message is shown to the user.
                            Timber.e(error, "error response for fileID %s: %s", fileID, errorResponse);
                        }
                    });
                } else {
                    showProgressDialog();
                    NetSingleton.getInstance().getFile(getContext(), fileID, ext, new NetSingleton.BitmapRequestListener() {
                        @Override
                        public void responseOk(final String photoFilename) {
                            hideProgressDialog();

                            Intent intent = new Intent(getContext(), DocumentPreviewActivity.class);
                            intent.putExtra("com.torvalin.mobilechat.FILENAME", photoFilename);
                            intent.putExtra("com.torvalin.mobilechat.EXTRA_DISPLAY_FILE_NAME", name);
                            getContext().startActivity(intent);
                        }

                        @Override
                        public void responseFail(VolleyError error, ErrorResponse errorResponse) {
                            hideProgressDialog();
                            Timber.e(error, "error response for fileID %s: %s", fileID, errorResponse);
                        }
                    });
                }

            }
        });
    }


    /**
     * Called on the UI thread from onHistoryFetched, with null passed through when the fetch had
     * no items.
     */
    private void loadData() {
        mHistoryListView.updateList(mHistoryList);
        hideProgressBar();
    }

    /**
     * The base methods create and dismiss a Dialog, which must happen on the UI thread. Posting
     * them here lets the download callbacks call these from any thread.
     */
    @Override
    public void showProgressDialog() {
        ((CVSActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HistoryPage.super.showProgressDialog();
            }
        });
    }

    @Override
    public void hideProgressDialog() {
        ((CVSActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HistoryPage.super.hideProgressDialog();
            }
        });
    }

    /**
     * This page handles no activity results and no menu items.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void menuClicked(int id) {

    }

}
