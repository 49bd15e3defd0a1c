/*
 * Shows chat history as a list grouped under sticky day headers, where each row shows the sender,
 * the recipients, the send time and the message. Rows can be text, web-link or file messages. For
 * a file message, the file info is fetched on first bind and cached by message ID in fileInfoMap.
 * If the file is an image, a thumbnail is then downloaded in an AsyncTask. Once the info is ready,
 * onFileMessageDownloaded finds the visible row whose ViewHolder carries that message ID and
 * redraws it. Tapping a row toggles its expanded state, kept per position, and the adapter then
 * rebinds the rows.
 */
package com.torvalin.mobilechat.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.net.NetSingleton;
import com.torvalin.cvs_communication.socket.models.request.tms.TmsGetFileInfoRequest;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatHistoryResponse;
import com.torvalin.cvs_communication.socket.models.response.tms.TmsGetFileInfoResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.cvs_communication.socket.singleton.tms.ATmsRequestListener;
import com.torvalin.cvs_communication.socket.singleton.tms.TmsSingleton;
import com.torvalin.cvs_fragments.CVSActivity;
import com.torvalin.cvs_utils.CvsUtils;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.utils.DateUtils;
import com.torvalin.mobilechat.utils.MessageUtils;
import com.torvalin.mobilechat.utils.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import timber.log.Timber;

public class HistoryListView extends StickyListHeadersListView {
    private static final String TAG = "HistoryListView";
    private List<ChatHistoryResponse.ItemHistory> mItemsList;
    private CustomAdapter mCustomAdapter;
    private LayoutInflater inflater;
    /**
     * Expanded flags keyed by adapter position; absent keys read as collapsed, and the whole map
     * is cleared when the list data is replaced, because old positions would point at different
     * messages.
     */
    private final SparseBooleanArray itemExpandedState = new SparseBooleanArray();
    private OnClickViewFileButtonListener viewButtonListener;
    /**
     * Keyed by message ID and filled on the UI thread when file info arrives; an image entry
     * exists here before its thumbnail is downloaded, so presence alone does not mean the row can
     * be fully drawn.
     */
    private Map<String, FileInfoWrapper> fileInfoMap = new HashMap<>();
    /**
     * Each thumbnail download is appended here and never removed, so the list grows with every
     * image message fetched during the view's life.
     */
    private List<AsyncTask> imageDownloadingTasks = new ArrayList<>();
    private boolean mMultiChoice;

    public HistoryListView(Context context) {
        super(context);
        init(context);
    }

    public HistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setViewFileButtonListener(OnClickViewFileButtonListener viewButtonListener) {
        this.viewButtonListener = viewButtonListener;
    }

    /**
     * Called by every constructor, so the adapter exists before any public method can call
     * notifyDataSetChanged on it.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        mCustomAdapter = new CustomAdapter();
        this.setAdapter(mCustomAdapter);
    }

    /**
     * Cancels thumbnail downloads still pending or running; a cancelled AsyncTask does not run
     * onPostExecute, so no row is updated after state is saved.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        for (AsyncTask task : imageDownloadingTasks) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }

        return super.onSaveInstanceState();
    }

    /**
     * Keeps the given list as the adapter's data and drops expansion flags; fileInfoMap is not
     * cleared, so file info cached by message ID is reused for messages that appear again.
     */
    public void updateList(List<ChatHistoryResponse.ItemHistory> data) {
        mItemsList = data;
        itemExpandedState.clear();
        mCustomAdapter.notifyDataSetChanged();
        invalidateViews();
    }

    public void refreshViews() {
        mCustomAdapter.notifyDataSetChanged();
        invalidateViews();
    }

    public List<ChatHistoryResponse.ItemHistory> getListData() {
        return mItemsList;
    }

    public void setMultiChoice(boolean multiChoice) {
        mMultiChoice = multiChoice;
    }

    /**
     * The requested mode is ignored: from API 26 the view and its children are always excluded
     * from autofill, and on older releases nothing is set.
     */
    @Override
    public void setImportantForAutofill(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) super.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    /**
     * On a cache hit the row is drawn at once, but an image whose thumbnail is still downloading
     * gets only its file name and the document icon, with the view button hidden, until
     * onFileMessageDownloaded redraws it. On a miss, file info is requested from TmsSingleton and
     * the row is updated when the response arrives.
     */
    private void loadFileMessage(ChatHistoryResponse.ItemHistory historyItem, int position, CustomAdapter.ViewHolder viewHolder) {
        FileInfoWrapper fileInfoWrapper = fileInfoMap.get(historyItem.getMessageID());
        // A recycled row may still show another file: its text, thumbnail and view button (with
        // that file's click handler) go until this file's info is ready.
        Glide.with(getContext()).clear(viewHolder.fileMessagePlaceholder);
        viewHolder.fileMessagePlaceholder.setImageResource(R.drawable.ic_document_message);
        viewHolder.fileMessagePlaceholder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        viewHolder.fileExtension.setText("");
        viewHolder.txtDesc.setText("");
        viewHolder.viewFileBtn.setVisibility(View.GONE);
        if (fileInfoWrapper != null) {
            Timber.d("using cached fileInfoWrapper for position %s, messageID = %s, fileName = %s.%s, filePath = %s", position, historyItem.getMessageID(), fileInfoWrapper.fileInfo.getFileName(), fileInfoWrapper.fileInfo.getFileExt(), fileInfoWrapper.imagePath);

            // runOnUiThread runs the runnable immediately when called on the UI thread, as it is
            // from getView, so the margin and visibility changes happen before the texts below are
            // set.
            mCustomAdapter.prepareFileMessageView(viewHolder);

            viewHolder.txtDesc.setText(fileInfoWrapper.fileInfo.getFileName());

            String fileUrl = null;

            if (fileInfoWrapper.isReady()) {
                if (fileInfoWrapper.fileInfo.fileIsImage()) {
                    viewHolder.fileExtension.setVisibility(View.GONE);
                    // Only images get a URL, built as the environment's base URL plus "/" plus the
                    // image URL; for other files the click handler passes null as fileUrl.
                    fileUrl = NetSingleton.getInstance().getEnvironment().getUrl() + "/" + fileInfoWrapper.fileInfo.getImgUrl();
                    Glide.with(getContext())
                            .load(fileInfoWrapper.imagePath)
                            .centerCrop()
                            .transform(new RoundedCorners(CvsUtils.Res.dpToPx(3)))
                            .into(viewHolder.fileMessagePlaceholder);
                } else {
                    viewHolder.fileMessagePlaceholder.setImageResource(R.drawable.ic_document_message);
                    viewHolder.fileMessagePlaceholder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    viewHolder.fileExtension.setText(fileInfoWrapper.fileInfo.getFileExt().toUpperCase());
                }

                viewHolder.viewFileBtn.setVisibility(View.VISIBLE);
                // The click handler is only attached when a listener has been set; the button is
                // shown either way.
                if (viewButtonListener != null) {
                    String finalFileUrl = fileUrl;
                    viewHolder.viewFileBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewButtonListener.onClickViewFileButton(finalFileUrl, fileInfoWrapper.fileID, fileInfoWrapper.fileInfo.getFileName(), fileInfoWrapper.fileInfo.getFileExt());
                        }
                    });
                }
            }
        } else {
            String fileID = historyItem.getChatMessageFileID();
            TmsSingleton.getInstance().getFileInfo(new TmsGetFileInfoRequest(SocketSingleton.nextRequestID(200),
                    StaticObject.mGUID, new TmsGetFileInfoRequest.Params(fileID)), new ATmsRequestListener() {
                @Override
                public void onFileInfoFetched(TmsGetFileInfoResponse response) {
                    // Unregistering first makes this listener handle a single response.
                    TmsSingleton.getInstance().removeListener(this);
                    // Without a file item the row falls back to showing the message as text,
                    // unless it has been recycled for another message meanwhile.
                    if (response.getData().getItem() != null) {
                        ((MainActivity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TmsGetFileInfoResponse.Item fileInfoResponse = response.getData().getItem();

                                FileInfoWrapper fileInfoWrapper = new FileInfoWrapper();
                                fileInfoWrapper.fileInfo = fileInfoResponse;
                                fileInfoWrapper.fileID = fileID;
                                fileInfoWrapper.messageID = historyItem.getMessageID();
                                // The entry is stored before any thumbnail exists, so a rebind
                                // during the download takes the cached path, sees isReady() false
                                // and leaves the view button hidden.
                                fileInfoMap.put(historyItem.getMessageID(), fileInfoWrapper);

                                // Image files need their thumbnail first; any other file is ready
                                // as soon as its info is known.
                                if (fileInfoResponse.fileIsImage()) {
                                    // download the thumbnail in the background, then bind it to the visible row
                                    imageDownloadingTasks.add(new AsyncTask<Integer, Void, File>() {
                                        @Override
                                        protected File doInBackground(Integer... positions) {
                                            try {
                                                // submit().get() blocks until Glide has the file,
                                                // which is why it runs in doInBackground and not on
                                                // the UI thread.
                                                return Glide.with(getContext())
                                                        .asFile()
                                                        .load(NetSingleton.getInstance().getEnvironment().getUrl() + "/" + fileInfoResponse.getImgUrl() + "&thumbnail=true")
                                                        .submit()
                                                        .get();
                                            } catch (Exception e) {
                                                Timber.e(e);
                                                return null;
                                            }
                                        }

                                        @Override
                                        protected void onPostExecute(File imgFile) {
                                            super.onPostExecute(imgFile);
                                            if (imgFile == null) {
                                                return;
                                            }
                                            // Reads the wrapper back from the map by message ID
                                            // and stores the thumbnail path on it, so later binds
                                            // of this message find isReady() true.
                                            FileInfoWrapper downloadedWrapper = fileInfoMap.get(historyItem.getMessageID());
                                            downloadedWrapper.imagePath = imgFile.getPath();
                                            onFileMessageDownloaded(downloadedWrapper);
                                        }
                                    }.execute());
                                } else onFileMessageDownloaded(fileInfoWrapper);
                            }
                        });
                    } else if (TextUtils.equals(historyItem.getMessageID(), viewHolder.messageID)) {
                        mCustomAdapter.prepareTextMessageView(historyItem, viewHolder, position);
                    }
                }

                // Errors are only logged; nothing is cached, so the next bind of this message
                // sends the request again.
                @Override
                public void onResponseError(int methodId, String info) {
                    Timber.e("error response for requestID %s: %s", methodId, info);
                }
            }, (MainActivity) getContext());
        }
    }

    /**
     * Only rows currently attached to the list are checked; a message scrolled out of view is
     * drawn later from fileInfoMap when getView binds it again. Rows are matched by the messageID
     * that getView stores on each ViewHolder, so a row recycled for another message is left alone.
     */
    void onFileMessageDownloaded(FileInfoWrapper fileInfoWrapper) {
        Timber.d("onFileMessageDownloaded %s, %s.%s", fileInfoWrapper.messageID, fileInfoWrapper.fileInfo.getFileName(), fileInfoWrapper.fileInfo.getFileExt());
        TmsGetFileInfoResponse.Item item = fileInfoWrapper.fileInfo;

        for (int i = 0; i < getListChildCount(); i++) {
            WrapperView wrapperView = (WrapperView) getListChildAt(i);

            // Each child of the sticky list is a WrapperView around the row view, whose tag is the
            // ViewHolder set in getView; other children, such as headers, are skipped.
            if (wrapperView != null && wrapperView.getItem() != null && wrapperView.getItem().getTag() instanceof CustomAdapter.ViewHolder) {
                CustomAdapter.ViewHolder viewHolder = (CustomAdapter.ViewHolder) wrapperView.getItem().getTag();
                if (fileInfoWrapper.messageID.equals(viewHolder.messageID)) {
                    String fileUrl = null;
                    Timber.d("onFileMessageDownloaded messageID %s", viewHolder.messageID);
                    mCustomAdapter.prepareFileMessageView(viewHolder);

                    ImageView fileMessagePlaceholder = viewHolder.fileMessagePlaceholder;
                    TextView txtDesc = viewHolder.txtDesc;
                    TextView fileExtension = viewHolder.fileExtension;

                    if (item.fileIsImage()) {
                        fileExtension.setText("");
                        fileUrl = NetSingleton.getInstance().getEnvironment().getUrl() + "/" + fileInfoWrapper.fileInfo.getImgUrl();
                        // Unlike the cached path in loadFileMessage, this load cross-fades,
                        // because the row was already showing the placeholder icon.
                        Glide.with(getContext())
                                .load(fileInfoWrapper.imagePath)
                                .centerCrop()
                                .transform(new RoundedCorners(CvsUtils.Res.dpToPx(3)))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(fileMessagePlaceholder);
                    } else {
                        fileMessagePlaceholder.setImageResource(R.drawable.ic_document_message);
                        fileMessagePlaceholder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        fileExtension.setText(item.getFileExt().toUpperCase());
                    }

                    txtDesc.setText(item.getFileName());

                    viewHolder.viewFileBtn.setVisibility(View.VISIBLE);
                    String finalFileUrl = fileUrl;
                    viewHolder.viewFileBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewButtonListener.onClickViewFileButton(finalFileUrl, fileInfoWrapper.fileID, fileInfoWrapper.fileInfo.getFileName(), fileInfoWrapper.fileInfo.getFileExt());
                        }
                    });
                }
            }
        }
    }

    private class CustomAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        @Override
        public int getCount() {
            if (mItemsList != null) {
                return mItemsList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Only reached while getCount() is above zero, which needs mItemsList to be non-null.
            return mItemsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is just its position, so IDs are not stable when the list is replaced.
            return position;
        }

        /**
         * Each bind resets the row's layout for its expansion state, then fills the sender,
         * recipients, time and message body. It stores the message ID on the ViewHolder first, so
         * async file callbacks can check that the row still belongs to their message.
         */
        @Override
        public View getView(final int position, View itemView, final ViewGroup viewGroup) {
            final ViewHolder viewHolder;

            if (itemView == null) {
                // Inflated with no parent, so layout params come from the row's own root XML
                // rather than from the list.
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.history_list_view_item, null);
                viewHolder = new ViewHolder(itemView);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            boolean expanded = itemExpandedState.get(position);

            ConstraintLayout layoutRoot = (ConstraintLayout) viewHolder.root;
            // Constraints are rebuilt on every bind because the row may be recycled from a row in
            // the other state. When expanded, txtTo moves under txtFrom with a 6-pixel gap and
            // both wrap. When collapsed, txtTo sits on one line beside imgArrow.
            ConstraintSet set = new ConstraintSet();
            set.clone(layoutRoot);

            if (expanded) {
                viewHolder.txtFrom.setSingleLine(false);
                viewHolder.txtTo.setSingleLine(false);
                set.connect(R.id.txtTo, ConstraintSet.TOP, R.id.txtFrom, ConstraintSet.BOTTOM, 6);
                set.connect(R.id.txtTo, ConstraintSet.START, R.id.txtFrom, ConstraintSet.START, 0);
                set.clear(R.id.txtTo, ConstraintSet.BOTTOM);
            } else {
                viewHolder.txtFrom.setSingleLine(true);
                viewHolder.txtTo.setSingleLine(true);
                set.connect(R.id.txtTo, ConstraintSet.TOP, R.id.imgArrow, ConstraintSet.TOP, 0);
                set.connect(R.id.txtTo, ConstraintSet.START, R.id.imgArrow, ConstraintSet.END, 0);
                set.connect(R.id.txtTo, ConstraintSet.BOTTOM, R.id.imgArrow, ConstraintSet.BOTTOM, 0);
            }
            set.applyTo(layoutRoot);

            final ChatHistoryResponse.ItemHistory itemHistory = (ChatHistoryResponse.ItemHistory) getItem(position);

            if (itemHistory == null) {
                return itemView;
            }
            viewHolder.messageID = itemHistory.getMessageID();

            final TextView tvFrom = viewHolder.txtFrom;
            final String sFrom = (!StringUtils.isNullOrEmpty(itemHistory.getChatDesc(true)) ? itemHistory.getChatDesc(true) : "");
            if (!StringUtils.isNullOrEmpty(itemHistory.getChatDesc(true))) {
                tvFrom.setText((sFrom));
            } else {
                tvFrom.setText("");
            }

            final TextView tvTo = viewHolder.txtTo;
            ChatHistoryResponse.SubItem subItem = itemHistory.getSubItem();

            // Recipients are named by the group description when the first sub-item has both a
            // group client ID and a group description. Otherwise each sub-item's description is
            // joined with ", ", so sub-items A, B and C give "A, B, C".
            String to = "";
            if (subItem != null && subItem.getItemArray().length > 0
                    && !StringUtils.isNullOrEmpty(subItem.getItemArray()[0].getChatClientID_Group())
                    && !StringUtils.isNullOrEmpty(subItem.getItemArray()[0].getChatgroupDesc())) {
                to = subItem.getItemArray()[0].getChatgroupDesc();
            }

            if (StringUtils.isNullOrEmpty(to) && subItem != null) {
                for (int i = 0; i < subItem.getItemArray().length; i++) {
                    to = to + (StringUtils.isNullOrEmpty(to) ? "" : ", ") + subItem.getItemArray()[i].getChatDesc(true);
                }
            }

            if (!StringUtils.isNullOrEmpty(to)) {
                tvTo.setText(to);
            } else {
                tvTo.setText("");
            }

            final TextView tvTime = viewHolder.txtTime;
            if (!StringUtils.isNullOrEmpty(itemHistory.getDtSend())) {
                tvTime.setText(DateUtils.getFromattedStringFromDate(DateUtils.getDateTime(itemHistory.getDtSend()), "HH:mm"));
            } else {
                tvTime.setText("");
            }

            // A file ID takes priority, so a file message is never drawn as a web link. An empty
            // or missing message text is set to "" on the model item itself and then drawn as
            // plain text.
            if (!StringUtils.isNullOrEmpty(itemHistory.getChatMessage())) {
                // check if file or text message
                if (!TextUtils.isEmpty(itemHistory.getChatMessageFileID())) {
                    prepareFileMessageView(viewHolder);
                    loadFileMessage(itemHistory, position, viewHolder);
                } else {
                    if (MessageUtils.isWebLinkMessage(itemHistory.getChatMessage())) {
                        prepareWebLinkView(viewHolder);
                        viewHolder.txtDesc.setText(MessageUtils.webLinkMessageAsHtmlLink(itemHistory.getChatMessage()));
                    } else {
                        // text message
                        prepareTextMessageView(itemHistory, viewHolder, position);
                    }
                }
            } else {
                itemHistory.setChatMessage("");
                prepareTextMessageView(itemHistory, viewHolder, position);
            }

            return itemView;
        }

        /**
         * Posted through runOnUiThread because it is also called from the file-info callback; from
         * getView it runs at once. Sets the text with autolinking on, hides every file element and
         * removes the file message's start margin.
         */
        private void prepareTextMessageView(ChatHistoryResponse.ItemHistory itemHistory, ViewHolder viewHolder, int position) {
            ((CVSActivity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHolder.txtDesc.setAutoLinkMask(Linkify.ALL);

                    viewHolder.txtDesc.setText(MessageUtils.processMessage(itemHistory.getChatMessage(), true));
                    viewHolder.fileMessagePlaceholder.setVisibility(View.GONE);
                    viewHolder.fileExtension.setVisibility(View.GONE);
                    viewHolder.viewFileBtn.setVisibility(View.GONE);

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewHolder.txtDesc.getLayoutParams();
                    params.setMarginStart(0);
                    viewHolder.txtDesc.setLayoutParams(params);
                }
            });
        }

        /**
         * Shows the thumbnail and extension views and indents the text by 4dp; the view button is
         * left to loadFileMessage and onFileMessageDownloaded, which only show it once the file
         * info is ready.
         */
        private void prepareFileMessageView(ViewHolder viewHolder) {
            ((CVSActivity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHolder.fileMessagePlaceholder.setVisibility(View.VISIBLE);
                    viewHolder.fileExtension.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewHolder.txtDesc.getLayoutParams();
                    params.setMarginStart(CvsUtils.Res.dpToPx(4));
                    viewHolder.txtDesc.setLayoutParams(params);
                }
            });
        }

        /**
         * Turns autolinking off so the HTML link built in getView is kept as set, and
         * LinkMovementMethod makes that link respond to taps. This runs before getView sets the
         * text, since the mask applies when the text is set.
         */
        private void prepareWebLinkView(ViewHolder viewHolder) {
            ((CVSActivity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHolder.fileMessagePlaceholder.setVisibility(View.GONE);
                    viewHolder.fileExtension.setVisibility(View.GONE);
                    viewHolder.viewFileBtn.setVisibility(View.GONE);
                    viewHolder.txtDesc.setAutoLinkMask(0);
                    viewHolder.txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewHolder.txtDesc.getLayoutParams();
                    params.setMarginStart(0);
                    viewHolder.txtDesc.setLayoutParams(params);
                }
            });
        }

        /**
         * Shows the full day name and the date of the row's send time, or an empty header when the
         * list is empty or the row has no send time.
         */
        @Override
        public View getHeaderView(int position, View view, ViewGroup viewGroup) {
            HeaderViewHolder headerViewHolder;

            if (view == null) {
                headerViewHolder = new HeaderViewHolder();
                view = inflater.inflate(R.layout.sticky_header_history, viewGroup, false);
                headerViewHolder.text = (TextView) view.findViewById(R.id.text);
                view.setTag(headerViewHolder);
            } else {
                headerViewHolder = (HeaderViewHolder) view.getTag();
            }

            if (mItemsList != null && mItemsList.size() > 0 && !StringUtils.isNullOrEmpty(mItemsList.get(position).getDtSend())) {
                headerViewHolder.text.setText("" + DateUtils.getFromattedStringFromDate(DateUtils.getDateTime(mItemsList.get(position).getDtSend()), "EEEE, dd.MM.yyyy"));
            } else {
                headerViewHolder.text.setText("");
            }
            return view;
        }

        /**
         * Rows whose headers share an ID are grouped under one header, so the send time is cut
         * down to the day by formatting it as day/month/year and parsing it back. For example,
         * messages sent at 10:15 and at 18:40 on the same day both give that day's midnight in
         * milliseconds. If parsing fails, the current time is used, and rows without a send time
         * all share ID 0.
         */
        @Override
        public long getHeaderId(int position) {
            if (mItemsList != null && mItemsList.size() > 0 && !StringUtils.isNullOrEmpty(mItemsList.get(position).getDtSend())) {
                String sDate = DateUtils.getFromattedStringFromDate(DateUtils.getDateTime(mItemsList.get(position).getDtSend()), "dd/MM/yyyy");
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                Date date;
                try {
                    date = formatter.parse(sDate);
                } catch (ParseException e) {
                    date = Calendar.getInstance().getTime();
                    e.printStackTrace();
                }
                return date.getTime();
            } else {
                return 0;
            }
        }

        class ViewHolder {

            View root;
            TextView txtFrom, txtTo, txtTime, txtDesc;
            ImageView fileMessagePlaceholder;
            TextView fileExtension;
            Button viewFileBtn;
            String messageID;


            public ViewHolder(View root) {
                this.root = root;
                txtFrom = root.findViewById(R.id.txtFrom);
                txtTo = root.findViewById(R.id.txtTo);
                txtTime = root.findViewById(R.id.txtTime);
                txtDesc = root.findViewById(R.id.txtDesc);
                fileMessagePlaceholder = root.findViewById(R.id.file_message_placeholder);
                fileExtension = root.findViewById(R.id.file_extension);
                viewFileBtn = root.findViewById(R.id.view_file_btn);

                // A tap collapses an expanded row at once, but expands a collapsed row only when
                // the sender or recipient text is cut off with an ellipsis on its first line.
                root.setOnClickListener(view -> {
                    int position = getPositionForView(view);
                    boolean expanded = itemExpandedState.get(position);

                    if (!expanded) {
                        // if click on non-expanded item - only expand if item text truncated
                        if (txtFrom.getLayout().getEllipsisCount(0) <= 0 && txtTo.getLayout().getEllipsisCount(0) <= 0) {
                            return;
                        }
                    }

                    itemExpandedState.put(position, !expanded);

                    // The transition is started before notifyDataSetChanged, so the constraint
                    // changes made in the following getView are animated.
                    TransitionManager.beginDelayedTransition((ViewGroup) view);
                    notifyDataSetChanged();
                });
            }

        }

        class HeaderViewHolder {
            TextView text;
        }
    }


    private static class FileInfoWrapper {
        private TmsGetFileInfoResponse.Item fileInfo;
        private String fileID;
        private String imagePath;
        private String messageID;

        boolean isReady() {
            // Ready means the info is known for a non-image file, or a thumbnail path has been
            // stored; an image with info but no path is not ready yet.
            return (this.fileInfo != null && !this.fileInfo.fileIsImage()) || !TextUtils.isEmpty(this.imagePath);
        }
    }

    public interface OnClickViewFileButtonListener {
        /**
         * fileUrl is null for files that are not images.
         */
        void onClickViewFileButton(String fileUrl, String fileID, String fileName, String fileExt);
    }

}
