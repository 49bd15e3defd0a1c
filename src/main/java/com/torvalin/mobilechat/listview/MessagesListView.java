/*
 * Displays chat messages as a scrolling list and turns a tap on a row into a text-message or
 * file-message callback. The caller pushes rows through updateList, and the inner adapter inflates
 * one of four row layouts based on sender and message kind. File rows get their metadata once per
 * message ID from the TMS socket service and, for images, a downloaded thumbnail, both cached in
 * fileInfoMap. When a result arrives, the matching row is repainted only if it is still on screen.
 * Keyboard visibility from window insets makes every layout pass scroll to the last message.
 */
package com.torvalin.mobilechat.listview;

import android.content.Context;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.net.NetSingleton;
import com.torvalin.cvs_communication.socket.models.request.tms.TmsGetFileInfoRequest;
import com.torvalin.cvs_communication.socket.models.response.tms.TmsGetFileInfoResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.cvs_communication.socket.singleton.tms.ATmsRequestListener;
import com.torvalin.cvs_communication.socket.singleton.tms.TmsSingleton;
import com.torvalin.cvs_utils.CvsUtils;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.ChatActivity;
import com.torvalin.mobilechat.room_database.Message;
import com.torvalin.mobilechat.room_database.MessageEntity;
import com.torvalin.mobilechat.room_database.Recipient;
import com.torvalin.mobilechat.utils.DateUtils;
import com.torvalin.mobilechat.utils.MessageUtils;
import com.torvalin.mobilechat.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MessagesListView extends ListView {

    private static final String TAG = "MessagesListView";

    /**
     * Per-message-ID cache of fetched file info and thumbnail paths; it is read in getView and the
     * click handler and written inside runOnUiThread, so all access stays on the main thread.
     */
    private final Map<String, FileInfoWrapper> fileInfoMap = new HashMap<>();
    /**
     * Holds the thumbnail download subscriptions so they can be cancelled when the view leaves the
     * window.
     */
    private final CompositeDisposable RX_DISPOSABLES = new CompositeDisposable();
    private CustomAdapter mCustomAdapter;
    /**
     * Set only by updateList; null until the first update, which the adapter's getCount treats as
     * zero rows.
     */
    private List<MessageListViewObject> mItemsList;
    private OnMessageClickListener fileMessageListener;
    /**
     * Updated from the window insets listener and read in layoutChildren to decide whether to keep
     * the list pinned to the bottom.
     */
    private boolean imeVisible = false;


    public MessagesListView(Context context) {
        super(context);
        init(context);
    }

    public MessagesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessagesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear() rather than dispose() cancels pending downloads, so their callbacks never touch
        // rows of a detached list, yet the container stays usable if the view is attached again.
        RX_DISPOSABLES.clear();
    }

    /**
     * Shared by all three constructors, so the adapter, insets listener and click listener exist
     * however the view is created.
     */
    private void init(Context context) {
        mCustomAdapter = new CustomAdapter();
        this.setAdapter(mCustomAdapter);
        applyScrollToBottomOnImeVisible();

        this.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps are ignored until setOnMessageClickListener has been called.
                if (fileMessageListener == null) return;

                Message message = mItemsList.get(position).message;

                // For a file message the extra arguments stay null until the cached info is ready;
                // a tap during loading still reports the message, but with imgURL, fileID,
                // fileName and fileExtension all null.
                if (message.getMessageEntity().startsWithFilePrefix()) {
                    String imgURL = null, fileID = null, fileName = null, fileExtension = null;
                    FileInfoWrapper fileInfoWrapper = fileInfoMap.get(message.getMessageEntity().getMessageID());
                    if (fileInfoWrapper != null && fileInfoWrapper.isReady()) {
                        // Only images get a URL, built as environment base URL plus "/" plus the
                        // item's image path; a ready non-image file passes a null URL but a real
                        // ID, name and extension.
                        if (fileInfoWrapper.fileInfo.fileIsImage()) {
                            NetSingleton netSingleton = NetSingleton.getInstance();
                            imgURL = netSingleton.getEnvironment().getUrl() + "/" + fileInfoWrapper.fileInfo.getImgUrl();
                        }
                        fileID = MessageUtils.getFileIDFromFileMessage(message.getMessageEntity().getChatMessage());
                        fileName = fileInfoWrapper.fileInfo.getFileName();
                        fileExtension = fileInfoWrapper.fileInfo.getFileExt();
                    }
                    fileMessageListener.onClickFileMessage(message, view, position, imgURL, fileID, fileName, fileExtension);
                } else {
                    fileMessageListener.onClickTextMessage(message, view, position);
                }
            }
        });
    }

    private void applyScrollToBottomOnImeVisible() {
        // Only records IME visibility and hands the insets back unchanged, so other inset handling
        // is not disturbed.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            this.imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
            return insets;
        });
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (imeVisible) {
            // Subscribing on the main-thread scheduler defers the scroll until after this layout
            // pass instead of running it inside it; while the keyboard is up each relayout scrolls
            // to the last row again.
            Single.create(emitter -> smoothScrollToPosition(getCount() - 1)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }
    }

    public void setOnMessageClickListener(OnMessageClickListener onMessageClickListener) {
        fileMessageListener = onMessageClickListener;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show after the next notifyDataSetChanged.
     */
    public void updateList(List<MessageListViewObject> items) {
        Timber.d("updateList: %s", items.size());
        mItemsList = items;
        mCustomAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds every visible row against the current list, for example after message statuses
     * change in place.
     */
    public void refreshViews() {
        mCustomAdapter.notifyDataSetChanged();
    }


    public List<MessageListViewObject> getListData() {
        return mItemsList;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * The four type constants form the range 0 to 3 that getItemViewType returns and that getView
     * compares against each recycled row's root view ID.
     */
    private class CustomAdapter extends BaseAdapter implements Adapter {
        private final Integer MSG_TXT_FROM_ME = 0;
        private final Integer MSG_TXT_TO_ME = 1;
        private final Integer MSG_FILE_FROM_ME = 2;
        private final Integer MSG_FILE_TO_ME = 3;


        @Override
        public int getCount() {
            if (mItemsList != null)
                return mItemsList.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            // Assumes mItemsList is set; the list only asks for positions below getCount, which is
            // zero while it is null.
            return mItemsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row ID, so IDs are not stable when messages are
            // inserted.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // A message counts as mine when its client ID equals StaticObject.ChatID ignoring
            // case; a file-prefixed message from me gives 2, a plain text from someone else gives
            // 1.
            MessageEntity messageEntity = ((MessageListViewObject) getItem(position)).message.getMessageEntity();

            if (messageEntity.getChatClientID().equalsIgnoreCase(StaticObject.ChatID)) { //MESSAGE FROM ME
                if (messageEntity.startsWithFilePrefix())
                    return MSG_FILE_FROM_ME;
                else
                    return MSG_TXT_FROM_ME;
            } else { //MESSAGE FROM SOMEONE ELSE
                if (messageEntity.startsWithFilePrefix())
                    return MSG_FILE_TO_ME;
                else
                    return MSG_TXT_TO_ME;
            }
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            View rowView = null;
            Integer type = this.getItemViewType(pos);
            // The list may pass a recycled view inflated from any of the four layouts, so it is
            // reused only when its root ID matches the layout this position needs; otherwise a
            // fresh row is inflated below.
            if (view != null) {
                //recycle old view only if it's the same type as new one.
                int viewID = view.getId();
                if ((MSG_FILE_FROM_ME.equals(type) && viewID == R.id.chat_message_item_file_view_from)
                        || (MSG_FILE_TO_ME.equals(type) && viewID == R.id.chat_message_item_file_view_to)
                        || (MSG_TXT_FROM_ME.equals(type) && viewID == R.id.chat_message_item_view_from)
                        || (MSG_TXT_TO_ME.equals(type) && viewID == R.id.chat_message_item_view_to))
                    rowView = view;
            }
            Message message = ((MessageListViewObject) getItem(pos)).message;
            MessageEntity messageEntity = message.getMessageEntity();
            List<Recipient> recipientList = message.getRecipient();
            String datum = ((MessageListViewObject) getItem(pos)).date;
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // File handling in getView depends on a file ID being extractable, while
            // getItemViewType uses the file prefix check.
            String fileID = messageEntity.getFileIDFromMessage();
            boolean isFileMessage = fileID != null;
            String chatMessage = messageEntity.getChatMessage();

            if (isFileMessage) {
                if (rowView == null) {
                    if (messageEntity.getChatClientID().equalsIgnoreCase(StaticObject.ChatID)) {
                        rowView = layoutInflater.inflate(R.layout.chat_message_item_file_view_from, null);
                    } else {
                        rowView = layoutInflater.inflate(R.layout.chat_message_item_file_view_to, null);
                    }
                }
                // Called on every bind, new or recycled, because loadFileMessage resets the row
                // first and then fills it from the cache or starts a fetch.
                loadFileMessage(message, fileID, pos, rowView);
            } else { /* TEXT MESSAGE */
                if (rowView == null) {
                    if (messageEntity.getChatClientID().equalsIgnoreCase(StaticObject.ChatID)) {
                        rowView = layoutInflater.inflate(R.layout.chat_message_item_view_from, null);
                    } else {
                        rowView = layoutInflater.inflate(R.layout.chat_message_item_view_to2, null);
                    }
                }
            }

            //Day splitter
            LinearLayout dateSplitterLayout = (LinearLayout) rowView.findViewById(R.id.llDaySpliter);
            TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);
            // A non-empty date on the list object marks the first message of a day and shows a
            // header such as a full weekday name followed by day and abbreviated month; every
            // other row hides the header so a recycled row does not keep a stale one.
            if (!StringUtils.isNullOrEmpty(datum)) {
                String datePattern = "EEEE, dd.MMM"; // pattern on which to display message date
                String formattedDate = DateUtils.getFromattedStringFromDate(DateUtils.getDateTime(datum), datePattern);
                txtDate.setText(formattedDate);
                dateSplitterLayout.setVisibility(View.VISIBLE);
            } else {
                txtDate.setText("");
                dateSplitterLayout.setVisibility(View.GONE);
            }

            //Message Sender Name
            TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
            String messageSenderName = messageEntity.getChatDesc();
            // The sender name appears only on messages from others, and only when the message has
            // more than one recipient.
            if (!StringUtils.isNullOrEmpty(messageSenderName) && !messageEntity.getChatClientID().equalsIgnoreCase(StaticObject.ChatID)
                    && recipientList != null && recipientList.size() > 1) {
                txtName.setText(messageSenderName);
                txtName.setVisibility(View.VISIBLE);
            } else {
                txtName.setText("");
                txtName.setVisibility(View.GONE);
            }

            //Message Text
            if (!isFileMessage) {
                TextView txtMessage = (TextView) rowView.findViewById(R.id.txtMessage);
                if (!StringUtils.isNullOrEmpty(chatMessage)) {
                    // Web-link messages are shown as HTML spans; auto-linking is switched off so
                    // it cannot replace those spans, and LinkMovementMethod makes them tappable.
                    if (MessageUtils.isWebLinkMessage(chatMessage)) {
                        Spanned html = MessageUtils.webLinkMessageAsHtmlLink(chatMessage);
                        txtMessage.setAutoLinkMask(0);
                        txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
                        txtMessage.setText(html);
                    } else {
                        String messageToDisplay = MessageUtils.processMessage(chatMessage, true);
                        // Plain text gets all Linkify patterns, which also resets a mask left as 0
                        // by a web-link message on a recycled row.
                        txtMessage.setAutoLinkMask(Linkify.ALL);
                        txtMessage.setText(messageToDisplay);
                    }
                    txtMessage.setVisibility(View.VISIBLE);
                } else {
                    txtMessage.setText("");
                    txtMessage.setVisibility(View.GONE);
                }
            }

            //Message Status (visible only for my messages)
            if (messageEntity.getChatClientID().equalsIgnoreCase(StaticObject.ChatID)) {
                TextView txtStatus = (TextView) rowView.findViewById(R.id.txtStatus);
                String statusText = messageEntity.getStatus();
                if (!StringUtils.isNullOrEmpty(statusText)) {
                    // Status codes map as follows: "1" is sent, "2" or "3" is delivered, "4" is
                    // seen; anything else, or an empty value, hides the label.
                    if (statusText.equalsIgnoreCase("1")) {
                        txtStatus.setText(getResources().getString(R.string.sent));
                        txtStatus.setVisibility(View.VISIBLE);
                    } else if (statusText.equalsIgnoreCase("2") || statusText.equalsIgnoreCase("3")) {
                        txtStatus.setText(getResources().getString(R.string.delivered));
                        txtStatus.setVisibility(View.VISIBLE);
                    } else if (statusText.equalsIgnoreCase("4")) {
                        txtStatus.setText(getResources().getString(R.string.seen));
                        txtStatus.setVisibility(View.VISIBLE);
                    } else {
                        txtStatus.setText("");
                        txtStatus.setVisibility(View.GONE);
                    }
                } else {
                    txtStatus.setText("");
                    txtStatus.setVisibility(View.GONE);
                }
            }
            //Message Time
            TextView txtTime = (TextView) rowView.findViewById(R.id.txtTime);
            String sendDate = messageEntity.getDtSend();

            // An empty send date hides the time instead of leaving a recycled row's old time
            // visible.
            if (!StringUtils.isNullOrEmpty(sendDate)) {
                String pattern = "HH:mm"; //message time display pattern
                String timeText = DateUtils.getFromattedStringFromDate(DateUtils.getDateTime(sendDate), pattern);
                txtTime.setText(timeText);
                txtTime.setVisibility(View.VISIBLE);
            } else {
                txtTime.setText("");
                txtTime.setVisibility(View.GONE);
            }
            return rowView;
        }

        private void loadFileMessage(Message message, String fileID, int position, View rowView) {
            Timber.d("loadFileMessage at position= %s, count=%s", position, getCount());
            //IMAGE
            ImageView imageView = rowView.findViewById(R.id.image_placeholder);
            TextView fileNameText = rowView.findViewById(R.id.fileName);
            TextView fileExtensionLabel = rowView.findViewById(R.id.fileExtensionLabel);
            // Start from the document placeholder and empty labels, and cancel a load still
            // running into this row, so a recycled row never shows another message's file.
            Glide.with(getContext()).clear(imageView);
            fileNameText.setText("");
            fileExtensionLabel.setText("");
            imageView.setImageResource(R.drawable.ic_document_message);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            //Check if we have the file info already
            FileInfoWrapper fileInfoWrapper = fileInfoMap.get(message.getMessageEntity().getMessageID());
            if (fileInfoWrapper != null) {
                Timber.d("fileInfoWrapper != null, pos=%s", position);
                if (fileInfoWrapper.isReady()) {
                    Timber.d("fileInfoWrapper.isReady(), pos=%s", position);
                    if (!TextUtils.isEmpty(fileInfoWrapper.imagePath)) {
                        Timber.d("!TextUtils.isEmpty(fileInfoWrapper.imagePath), pos=%s", position);
                        // Loads the cached thumbnail center-cropped with corners rounded by 18 dp
                        // converted to pixels, fading in over the placeholder.
                        Glide.with(getContext()).load(fileInfoWrapper.imagePath).centerCrop().transform(new RoundedCorners(CvsUtils.Res.dpToPx(18))).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
                        fileExtensionLabel.setText("");
                        fileNameText.setText("");
                        return;
                    } else {
                        Timber.d("TextUtils.IS_EMPTY(fileInfoWrapper.imagePath), pos=%s", position);
                        //Reset imageView, this is needed because if this view was recycled,
                        //the image is set to previous image by glide
                        Glide.with(getContext()).clear(imageView);
                        imageView.setImageResource(R.drawable.ic_document_message);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        fileExtensionLabel.setText(fileInfoWrapper.fileInfo.getFileExt().toUpperCase());
                        fileNameText.setText(fileInfoWrapper.fileInfo.getFileName());
                    }
                } else {
                    Timber.d("fileInfoWrapper.is_NOT_Ready(), pos=%s", position);
                    fileExtensionLabel.setText("");
                    fileNameText.setText("");
                    imageView.setImageResource(R.drawable.ic_document_message);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                return;
            }
            Timber.d("fileInfoWrapper == null; fetching file info, pos=%s", position);
            //Haven't asked before => request file info from the server
            TmsSingleton.getInstance().getFileInfo(new TmsGetFileInfoRequest(SocketSingleton.nextRequestID(200), StaticObject.mGUID, new TmsGetFileInfoRequest.Params(fileID)), new ATmsRequestListener() {
                @Override
                public void onFileInfoFetched(TmsGetFileInfoResponse response) {
                    // Unregisters right away so each listener handles a single response.
                    TmsSingleton.getInstance().removeListener(this);
                    if (response.getData() != null && response.getData().getItem() != null) {
                        //File info received
                        Timber.d("onFileInfoFetched %s, position=%s", response.getData().getItem().getFileName(), position);
                        ((ChatActivity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileInfoWrapper fileInfoWrapper = new FileInfoWrapper();
                                TmsGetFileInfoResponse.Item fileInfo = response.getData().getItem();
                                fileInfoWrapper.fileInfo = fileInfo;
                                fileInfoWrapper.messageID = message.getMessageEntity().getMessageID();
                                // The wrapper is cached before an image thumbnail exists, so a
                                // rebind in the meantime finds it not ready and shows the
                                // placeholder instead of sending another request.
                                fileInfoMap.put(message.getMessageEntity().getMessageID(), fileInfoWrapper);
                                // Only while the row still shows this position; a recycled row
                                // gets the info from the cache when it is bound again.
                                if (getPositionForView(rowView) == position) {
                                    TextView fileExtensionLabel = (TextView) rowView.findViewById(R.id.fileExtensionLabel);
                                    fileExtensionLabel.setText(fileInfo.getFileExt().toUpperCase());
                                }
                                if (fileInfo.fileIsImage()) {
                                    Timber.d("fileIsImage, pos=%s", position);
                                    RX_DISPOSABLES.add(
                                            Single.<File>create(emitter -> {
                                                        try {
                                                            // Requests the thumbnail variant of the image rather
                                                            // than the full file.
                                                            String imgURL = NetSingleton.getInstance().getEnvironment().getUrl() + "/" + fileInfo.getImgUrl() + "&thumbnail=true";
                                                            File file = Glide.with(getContext()).asFile().load(imgURL).submit().get();
                                                            emitter.onSuccess(file);
                                                        } catch (Exception e) {
                                                            emitter.onError(e);
                                                        }
                                                    })
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe((file, error) -> {
                                                        if (file != null) {
                                                            Timber.d("file downloaded %s, position: %s", fileInfo.getFileName(), position);
                                                            fileInfoWrapper.imagePath = file.getPath();
                                                            // Repaints the row by message ID, not by captured
                                                            // view, because the original row may now show
                                                            // another message.
                                                            onFileMessageDownloaded(fileInfoWrapper);
                                                        } else {
                                                            Timber.d("file failed to download %s, position: %s", fileInfo.getFileName(), position);
                                                        }
                                                    })
                                    );
                                } else {
                                    Timber.d("fileIs_NOT_Image, pos=%s", position);
                                    onFileMessageDownloaded(fileInfoWrapper);
                                }
                            }
                        });
                    } else {
                        Timber.d("no file info data received for fileID %s", fileID);
                    }
                }

                @Override
                public void onResponseError(int requestID, String error) {
                    Timber.e("error response for requestID %s: %s", requestID, error);
                }

            }, (ChatActivity) getContext());
        }


        /**
         * Walks the whole list counting positions until the message ID matches, then updates the
         * row only if that position is on screen; off-screen rows pick up the cached data when
         * getView binds them later.
         */
        private void onFileMessageDownloaded(FileInfoWrapper fileInfoWrapper) {
            try {
                Timber.d("onFileMessageDownloaded %s", fileInfoWrapper.fileInfo.getFileName());
                int messagePos = 0;
                List<MessageListViewObject> messageItems = getListData();
                for (MessageListViewObject messageListViewObject : messageItems) {
                    if (messageListViewObject.message.getMessageEntity().getMessageID().equals(fileInfoWrapper.messageID)) {
                        Timber.d("FirstVisiblePosition = %s, LastVisiblePosition = %s, messagePos = %s", getFirstVisiblePosition(), getLastVisiblePosition(), messagePos);
                        if (messagePos >= getFirstVisiblePosition() && messagePos <= getLastVisiblePosition()) {
                            // ListView children are indexed from the first visible position; for
                            // example, with the first visible at 10 and the message at 12, the row
                            // is getChildAt(2).
                            int actualPos = messagePos - getFirstVisiblePosition();
                            View view = getChildAt(actualPos);
                            if (view != null) {
                                ImageView imageView = view.findViewById(R.id.image_placeholder);
                                TextView fileNameText = view.findViewById(R.id.fileName);
                                TextView fileExtensionLabel = view.findViewById(R.id.fileExtensionLabel);
                                // Callers pass only ready wrappers, so the not-ready branch only
                                // restores the placeholder.
                                if (fileInfoWrapper.isReady()) {
                                    Timber.d("onFileMessageDownloaded fileInfoWrapper.isReady(), pos = %s", messagePos);
                                    if (fileInfoWrapper.fileInfo.fileIsImage()) {
                                        Timber.d("onFileMessageDownloaded fileIsImage(), pos = %s", messagePos);
                                        fileExtensionLabel.setText("");
                                        fileNameText.setText("");
                                        Glide.with(getContext()).load(fileInfoWrapper.imagePath).centerCrop().transform(new RoundedCorners(CvsUtils.Res.dpToPx(18))).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
                                    } else {
                                        Timber.d("onFileMessageDownloaded fileIs_NOT_Image(), pos = %s", messagePos);
                                        imageView.setImageResource(R.drawable.ic_document_message);
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        fileExtensionLabel.setText(fileInfoWrapper.fileInfo.getFileExt().toUpperCase());
                                        fileNameText.setText(fileInfoWrapper.fileInfo.getFileName());
                                    }
                                } else {
                                    Timber.d("onFileMessageDownloaded fileInfoWrapper.is_NOT_Ready(), pos = %s", messagePos);
                                    imageView.setImageResource(R.drawable.ic_document_message);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                }
                            } else {
                                Timber.d("onFileMessageDownloaded view IS NULL, pos = %s", messagePos);
                            }
                        }
                    }
                    messagePos++;
                }
            } catch (Exception e) {
                // Any failure, such as a null list or a row missing one of the file views, is
                // logged as a warning and the repaint is skipped.
                Timber.w(e);
            }
        }
    }

    /**
     * fileURL is non-null only for ready image files, and fileID, fileName and fileExtension are
     * non-null only once the file info is ready.
     */
    public interface OnMessageClickListener {
        void onClickFileMessage(Message message, View view, int position, String fileURL, String fileID, String fileName, String fileExtension);

        void onClickTextMessage(Message message, View view, int position);
    }

    /**
     * Holds one message's fetched metadata, the ID used to find its row, and the local path of the
     * downloaded thumbnail.
     */
    private static class FileInfoWrapper {
        private TmsGetFileInfoResponse.Item fileInfo;
        private String messageID;
        private String imagePath;

        boolean isReady() {
            // Ready means there is nothing left to fetch: a non-image once its info has arrived,
            // or an image once its thumbnail path is set; a fresh wrapper with null info is not
            // ready.
            return ((fileInfo != null && !fileInfo.fileIsImage()) || !TextUtils.isEmpty(imagePath));
        }
    }
}
