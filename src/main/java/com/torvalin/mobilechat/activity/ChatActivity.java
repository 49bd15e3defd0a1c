/*
 * Shows one chat group's messages and lets the user send text or a camera photo, open file
 * attachments, copy text messages on long press and report unread messages as read once the list
 * reaches its end. The group arrives as JSON in the "group" extra and is kept in mGroup, which
 * every send, load and member change reads. setSocketListener registers the socket listener and
 * asks the server for new messages; either outcome leads to loadData, which rebuilds the list from
 * the local database on an IO thread and applies it on the main thread. The loading flag and the
 * listener queue merge overlapping loads, and unreadMessageIds links loadData to sendMessageRead.
 */
package com.torvalin.mobilechat.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.VolleyError;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.net.ErrorResponse;
import com.torvalin.cvs_communication.net.NetSingleton;
import com.torvalin.cvs_communication.net.models.fileupload.FileUploadResponse;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatMessageListRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageReadRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageRequest;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketListenerChat;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.cvs_communication.socket.singleton.chat.AChatMessagesRequestListener;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatMessagesSingleton;
import com.torvalin.cvs_utils.CvsUtils;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.listview.MessageListViewObject;
import com.torvalin.mobilechat.listview.MessagesListView;
import com.torvalin.mobilechat.room_database.Message;
import com.torvalin.mobilechat.room_database.Recipient;
import com.torvalin.mobilechat.staticobjects.MessageDaoSingleton;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.mobilechat.utils.ChatUtils;
import com.torvalin.mobilechat.utils.DateUtils;
import com.torvalin.mobilechat.utils.KeyboardUtils;
import com.torvalin.mobilechat.utils.MessageUtils;
import com.torvalin.mobilechat.utils.OnSwipeTouchListener;
import com.torvalin.mobilechat.utils.PhotoProcessor;
import com.torvalin.mobilechat.utils.StringUtils;
import com.torvalin.mobilechat.utils.pref.ChatPrefUtils;
import com.torvalin.mobilechat.views.TopNavigationView;
import com.torvalin.mobilechat.web_socket.SocketListenerChatCommon;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

import timber.log.Timber;

/**
 * The socket listener is added in setSocketListener and removed in onStop, and onResume reloads
 * from the local database, so the list is refreshed each time the screen becomes visible again.
 */
public class ChatActivity extends AbstractActivity {


	private static final String TAG = "ChatActivity";

	public static final int OPEN_CHAT_REQUEST = 315;


	/**
	 * Filled by loadData on an IO thread and read and cleared by sendMessageRead's background
	 * task, so it is a synchronized list. It is shared with those tasks, not confined to the main
	 * thread.
	 */
	public final List<Long> unreadMessageIds = Collections.synchronizedList(new ArrayList<>());
	private TopNavigationView topNavigationView;

	private MessagesListView messagesListView;

	private EditText editText;

	private ImageView cameraImage;
	private ConstraintLayout mainLayout;
	private ConstraintLayout sendMessageLayout;

	private ImageView scrollToBottomArrow;
	/**
	 * Set only from the intent. ID is the key for local lookups, the draft store and the cached
	 * groups, while IDNoZero is the semicolon-joined form sent to the server; openChatActivity
	 * shows how both are built.
	 */
	private CustomGroup mGroup;
	private ImageView imgSend;
    /**
     * Together with isOnSend, this asks the next successful load to scroll to the bottom. The load
     * clears both flags at once.
     */
    private boolean isOnCreate;
	private boolean isOnSend;
	
	/**
	 * Null until the first inset callback. After that it keeps the layout's own padding, so insets
	 * are added to the XML values and not to padding that was already adjusted.
	 */
	private int[] originalPaddings = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_chat);
		setStatusBarGradiant(this);
		isOnCreate = true;
		topNavigationView = (TopNavigationView)findViewById(R.id.topNavigationView);
		topNavigationView.setMode(TopNavigationView.ADD_CONTACT);



		editText = (EditText)findViewById(R.id.editText);
		messagesListView = (MessagesListView)findViewById(R.id.messagesListView);

		cameraImage = (ImageView)findViewById(R.id.camera_icon);
		mainLayout = (ConstraintLayout)findViewById(R.id.main_layout);
		scrollToBottomArrow = (ImageView)findViewById(R.id.arrow_scroll_to_bottom);
		imgSend = (ImageView)findViewById(R.id.imgSend);
		sendMessageLayout = (ConstraintLayout)findViewById(R.id.send_message_layout);
		applySystemViewInsets(sendMessageLayout);


		// The send button starts disabled and is enabled only by the text watcher when the field
		// holds text.
		imgSend.setEnabled(false);

		// Gives focus to the outer layout so the input field does not take the initial focus.
		mainLayout.requestFocus();
		// This runs before registerInputListener, so a restored draft is put into the field before
		// the text watcher is attached.
		loadGroupInfo(getIntent());
		registerTopNavigationListener();
		registerInputListener();
		registerMessageClickListener();
		registerOnLongClickItemListener();
		registerCameraLaunchListener();
		registerSendMessageListener();
		registerScrollArrowListener();
		registerOnScrollListener();
		registerOnTouchListeners();
	}

	/**
	 * Applies system window insets (like keyboard, nav bar, cutouts) to the given view's padding.
	 * The view's original left, right and bottom paddings are added to the inset values.
	 *
	 * @param view The view to apply insets to.
	 */
	private void applySystemViewInsets(View view) {

		// Insets can be dispatched many times, for example each time the keyboard opens or closes.
		// The padding is therefore recomputed from the stored originals each time and never from
		// the current values.
		ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {  // Lambda for OnApplyWindowInsetsListener

			// Store original paddings only once
			if (originalPaddings == null) {
				// Captured once. Without this guard, every dispatch would add the insets on top of
				// the previous result and the padding would keep growing.
				originalPaddings = new int[]{
						v.getPaddingLeft(),
						v.getPaddingTop(),
						v.getPaddingRight(),
						v.getPaddingBottom()
				};
			}

			Insets systemBarsAndCutouts = insets.getInsets(
					WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
			);
			Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

			// get whichever is largest, system bar insets or IME
			int bottomPadding = Math.max(imeInsets.bottom, systemBarsAndCutouts.bottom);

			// Top padding is left as it is, so only the left, right and bottom edges follow the
			// system bars, the cutout and the keyboard.
			v.setPadding(
					systemBarsAndCutouts.left + originalPaddings[0],
					v.getPaddingTop(),
					systemBarsAndCutouts.right + originalPaddings[2],
					bottomPadding + originalPaddings[3]
			);

			// Returning the insets unconsumed lets child views still receive them.
			return insets;
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any callbacks still waiting for a load, so none of them runs after the activity is
		// destroyed.
		loadDataListenersQueue.clear();
	}
	
		
	private void loadGroupInfo(Intent intent) {

		if (intent != null &&
			intent.getExtras() != null)
		{
			// The presence check reads the activity's own intent, while the value is read from the
			// parameter. onCreate passes getIntent(), so both refer to the same intent.
			if (getIntent().hasExtra("group")) {
				mGroup = GsonUtils.fromJson(intent.getStringExtra("group"), CustomGroup.class);

				// The group's unread counter is reset as soon as the chat is opened, before any
				// message is shown.
				MessagesStatic.getInstance().setGroupReadToZero(mGroup.ID);

				if (mGroup != null && StringUtils.isNullOrEmpty(mGroup.Name) == false) {
					topNavigationView.setTitle(mGroup.Name);
				}

				// Restores the draft that back() stored for this group ID. An empty stored draft
				// leaves the field empty.
				String unsentTextMessage = MessagesStatic.getInstance().getTempMessageText(mGroup.ID);
				if (StringUtils.isNullOrEmpty(unsentTextMessage) == false ){
					editText.setText(unsentTextMessage);
				}
			}
		}
	}

	/**
	 * Lives only while the activity is between setSocketListener and onStop.
	 */
	private final SocketListenerChat socketListenerChat = new SocketListenerChatCommon() {
  
		@Override
		public void onDataReceived(final int requestId, final String data) {
			// The common handling runs first for every request ID, before this screen reacts to
			// its own ID.
			super.onDataReceived(requestId, data);
			switch (requestId) {
				// Only request id 0 carries chat messages. Other ids are left to the common
				// listener.
				case 0:
					onReceiveChatMessages(data);
					break;
				default:
					break;
			}
		}

		@Override
		public void onConnectionError(int errorType) {
			// Only the authentication error is forwarded.
			if (errorType == SocketSingleton.ERROR_EXCEPTION_AUTHENTICATION)
			{
				callOnConnectionError(errorType);
			}
		}
	};

	/**
	 * On the message list, a swipe from the left corner goes back and a downward swipe hides the
	 * keyboard. On the main layout, only the corner swipe does anything, and the other directions
	 * are left empty on purpose.
	 */
	private void registerOnTouchListeners() {


		messagesListView.setOnTouchListener(new OnSwipeTouchListener(this) {
			@Override
			public void onSwipeTop() {

			}

			@Override
			public void onSwipeRight() {

			}

			@Override
			public void onSwipeLeft() {

			}

			@Override
			public void onSwipeLeftCorner() {
				back();
			}

			@Override
			public void onSwipeRightCorner() {

			}

			@Override
			public void onSwipeBottom() {
				KeyboardUtils.hideKeyboard(ChatActivity.this);
			}
		});

		mainLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
			@Override
			public void onSwipeTop() {

			}

			@Override
			public void onSwipeRight() {

			}

			@Override
			public void onSwipeLeft() {

			}

			@Override
			public void onSwipeLeftCorner() {
				back();
			}

			@Override
			public void onSwipeRightCorner() {

			}

			@Override
			public void onSwipeBottom() {

			}
		});
	}

	/**
	 * The title opens the member details and the add button opens the contact picker. Each result
	 * comes back through onActivityResult, which uses the request code to choose between replacing
	 * the member set and appending to it.
	 */
	private void registerTopNavigationListener() {

		topNavigationView.setListener(new TopNavigationView.ClickListener() {
			@Override
			public void itemClicked(final int selection) {
				switch (selection)
				{
					case TopNavigationView.CLICKED_BACK:
						back();
						break;
					case TopNavigationView.CLICKED_TITLE: // chat contacts
						Intent intent = new Intent(ChatActivity.this, ContactDetailActivity.class);
						intent.putExtra("group", GsonUtils.toJson(mGroup));
						startActivityForResult(intent, AddContactActivity.PICK_ONE_CONTACT_REQUEST);
						break;
					case TopNavigationView.CLICKED_ADD: // add chat contact
						Intent addContactIntent = new Intent(ChatActivity.this, AddContactActivity.class);
						List<String> groupContacts = new ArrayList<>();

						// Each member is a LinkedHashMap, so its values keep insertion order. The
						// first value is taken as the value that identifies the contact for
						// exclusion.
						List<LinkedHashMap<String, String>> contacts = mGroup.ContactsData;
						if (contacts != null) {
							for (int i = 0; i < contacts.size(); i++) {
								LinkedHashMap<String, String> contact = contacts.get(i);
								List<String> contactValues = new ArrayList(contact.values());
								// Reads only the first value of each map. An empty map would make
								// get(0) throw.
								groupContacts.add(contactValues.get(0));
							}
							// The exclusion list is sent only when the group has contact data.
							// Otherwise the picker opens without a "remove_contacts" extra.
							addContactIntent.putExtra("remove_contacts", GsonUtils.toJson(groupContacts));
						}
						startActivityForResult(addContactIntent, AddContactActivity.PICK_MULTIPLE_CONTACT_REQUEST);
						break;
				}
			}
		});
	}

	private void registerInputListener() {

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


				// Reads the field itself instead of s. Both hold the same text at this point, and
				// the check runs on every keystroke so the button state always matches the field.
				if (StringUtils.isNullOrEmpty(editText.getText().toString())) {
					imgSend.setBackgroundResource(R.drawable.circle_gray);
					imgSend.setEnabled(false);
				} else {
					imgSend.setEnabled(true);
					imgSend.setBackgroundResource(R.drawable.circle_message_view);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void registerMessageClickListener() {

		messagesListView.setOnMessageClickListener(new MessagesListView.OnMessageClickListener() {
			@Override
			public void onClickTextMessage(final Message message, final View view, final int position) {

			}

			// The choice depends on whether a direct URL is present. With a URL, the file is
			// fetched by URL, ID and extension, and a MIME type derived from the extension is
			// passed on. Without one, it is fetched by the file ID stored in the message, and no
			// MIME type is passed.
			@Override
			public void onClickFileMessage(final Message message, final View view,
										   final int position, final String fileUrl	,
										   final String fileId	,
										   final String	displayName	,
										   final String ext	) {

				// The click is ignored only when all four values are empty. If any one is set, a
				// download is attempted.
				if (TextUtils.isEmpty(fileUrl) && TextUtils.isEmpty(fileId) &&
					TextUtils.isEmpty(displayName) && TextUtils.isEmpty(ext))
				{
					return;
				}

				if (TextUtils.isEmpty(fileUrl) == false) {
					// The dialog is hidden in both callbacks, so it never stays on screen after
					// the request ends.
					showProgressDialog(ChatActivity.this, true, false);
					NetSingleton.getInstance().getFile(ChatActivity.this, fileUrl, fileId, ext, new NetSingleton.BitmapRequestListener() {
						@Override
						public void responseOk(final String filePath) {

							hideProgressDialog();
							Intent intent = new Intent(ChatActivity.this, DocumentPreviewActivity.class);
							intent.putExtra("com.torvalin.mobilechat.FILENAME", filePath);
							intent.putExtra("com.torvalin.mobilechat.EXTRA_DISPLAY_FILE_NAME", displayName);
							// getMimeTypeFromExtension returns null for an unknown extension, and
							// in that case the extra carries null.
							intent.putExtra("com.torvalin.mobilechat.MIMETYPE", MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
							startActivity(intent);

						}

						@Override
						public void responseFail(final VolleyError volleyError, final ErrorResponse errorResponse) {

							hideProgressDialog();
							// A failed download is only logged. The user gets no message, and the
							// preview is not opened.
							Timber.e(volleyError, "error response for fileID %s: %s", message.getMessageEntity().getFileIDFromMessage(), errorResponse);
						}
					});
				}
				else {
					showProgressDialog(ChatActivity.this, true, false);
					NetSingleton.getInstance().getFile(ChatActivity.this, message.getMessageEntity().getFileIDFromMessage(), ext, new NetSingleton.BitmapRequestListener() {
						@Override
						public void responseOk(final String filePath) {

							hideProgressDialog();
							Intent intent = new Intent(ChatActivity.this, DocumentPreviewActivity.class);
							intent.putExtra("com.torvalin.mobilechat.FILENAME", filePath);
							intent.putExtra("com.torvalin.mobilechat.EXTRA_DISPLAY_FILE_NAME", displayName);
							startActivity(intent);

						}

						@Override
						public void responseFail(final VolleyError volleyError, final ErrorResponse errorResponse) {

							hideProgressDialog();
							Timber.e(volleyError, "error response for fileID %s: %s", message.getMessageEntity().getFileIDFromMessage(), errorResponse);
						}
					});
				}

			}
		});
	}

	private void registerOnLongClickItemListener() {

		// Returning true in every branch consumes the long press, so no normal click follows it,
		// even when nothing is copied.
		messagesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapterView,
										   final View view,
										   final int position,
										   final long id) {
				// The chain returns early on any missing link, and also on file messages, which
				// start with the file prefix. For those, the stored text is a file reference and
				// not readable text.
				if (messagesListView == null ||
					messagesListView.getListData() == null ||
					messagesListView.getListData().get(position) == null ||
					messagesListView.getListData().get(position).message == null ||
					messagesListView.getListData().get(position).message.getMessageEntity() == null ||
					messagesListView.getListData().get(position).message.getMessageEntity().getChatMessage() == null ||
					messagesListView.getListData().get(position).message.getMessageEntity().startsWithFilePrefix()) {
					return true;
				}


				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the stored message text, not the text as the row displays it.
				ClipData clip = ClipData.newPlainText("Copied Text", messagesListView.getListData().get(position).message.getMessageEntity().getChatMessage());
				clipboard.setPrimaryClip(clip);
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.main_layout), R.string.copied_to_clipboard, Snackbar.LENGTH_SHORT);
                
                View sbView = snackbar.getView();
                sbView.setBackgroundResource(R.drawable.top_header);
                snackbar.show();
                return true;
			}
		});
	}

	private void registerSendMessageListener() {

		imgSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String messageText = editText.getText().toString();
				if (StringUtils.isNullOrEmpty(messageText)) {
					return;
				}
				// doOnSubscribe clears the field as soon as the send starts. If the socket is
				// down, sendMessage returns an error Single at once, so the field is cleared and
				// then immediately refilled by the error branch.
				RX_DISPOSABLES.add(
						sendMessage(messageText)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.doOnSubscribe(disposable -> editText.setText(""))
                                .subscribe((b, e) -> {
									// Only the error path does anything here. A successful send
									// relies on the socket's status callback or a later load to
									// show the new message.
									if (e != null){
										Timber.e(e, "error sending message");
										// The text was cleared when the send started: give it back.
										editText.setText(messageText);
									}
								})
				);
			}
		});
	}

	private void registerCameraLaunchListener() {

		cameraImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCameraApp();
			}
		});
	}

	private void registerScrollArrowListener() {

		scrollToBottomArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				scrollToBottom();
			}
		});
	}

	private void registerOnScrollListener() {

		messagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// These fields are kept per listener instance between callbacks. The first state
			// change with a non-empty list only records positions and decides nothing.
			private Integer previousFirstVisiblePosition = null;
			private Integer previousLastVisiblePosition = null;

			private boolean isScrollingDown = false;


			@Override
			public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {

				final int items = messagesListView.getCount();
				if (items == 0) return;

				final int firstVisiblePosition = messagesListView.getFirstVisiblePosition();
				final int lastVisibleItem = messagesListView.getLastVisiblePosition();

				if (previousFirstVisiblePosition == null) {
					previousFirstVisiblePosition = firstVisiblePosition;
					previousLastVisiblePosition = lastVisibleItem;
					return;
				}

				// The list is treated as scrolled down when the first or last visible row is now
				// past the previous last row. For example, a previous last row of 20 and a new
				// last row of 25 counts as moving down.
				if (firstVisiblePosition > previousLastVisiblePosition ||
						lastVisibleItem > previousLastVisiblePosition)
				{
					isScrollingDown = true;
                } else if (firstVisiblePosition == previousLastVisiblePosition ||
						lastVisibleItem == previousLastVisiblePosition) {
					if (firstVisiblePosition == 0)
					{
						if (messagesListView.getChildAt(0).getY() < 0) {
							isScrollingDown = true;
						}
					}
				}
				else
				{
					isScrollingDown = false;
				}

				// The arrow is shown only while moving down with the final row still off screen.
				// For example, with 50 items and a last visible row of 45, 45 < 49, so the arrow
				// appears.
				if (isScrollingDown && lastVisibleItem < items - 1) {
				   scrollToBottomArrow.setVisibility(View.VISIBLE);
				}
				else  {
					scrollToBottomArrow.setVisibility(View.INVISIBLE);
				}
				// The positions are stored after every decision, so the next state change is
				// compared with this one.
				previousFirstVisiblePosition = firstVisiblePosition;
				previousLastVisiblePosition = lastVisibleItem;
			}
			@Override
			public void onScroll(final AbsListView absListView,
								final int firstVisibleItem,
								final int visibleItemCount,
								final int totalItemCount) {

				// True when the final row is visible. For example, 40 + 10 = 50 rows. An empty
				// list also matches, since 0 + 0 = 0. This fires on every scroll callback, so
				// sendMessageRead is called repeatedly and relies on its own empty check.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					onScrollToBottom();
				}
			}
		});
	}

	/**
	 * Resets the arrow from the highlighted, pulsing style that onNewMessageStatusReceived may
	 * have set back to the idle gray style, then reports the collected unread IDs.
	 */
	private void onScrollToBottom() {
        scrollToBottomArrow.setBackgroundResource(R.drawable.circle_gray_semi_transparent);
        scrollToBottomArrow.setAnimation(null);
        scrollToBottomArrow.setVisibility(View.INVISIBLE);
		sendMessageRead();
	}


	@Override
	public void setSocketListener() {

		Timber.d("setSocketListener");
		// The listener is registered before the fetch, so socket data that arrives during the
		// fetch is already delivered to this screen.
		SocketSingleton.getInstance().addSocketListener(socketListenerChat, this);
		fetchMessages();
	}

    private void fetchMessages() {

        // The dialog shown here is hidden only by a successful loadData subscriber.
        showProgressDialog(mContext, true, false);
        // The request carries only the stored last-message date, so the server is asked for what
        // came after it.
        ChatMessageListRequest cmlReq = new ChatMessageListRequest(StaticObject.mGUID,
                new ChatMessageListRequest.Params((ChatPrefUtils.getLastMessageDate(MobileChatApplication.sCntx))));

        // Fetches messages newer than the last stored date and saves them. Success and error both
        // reload from the local database, so the list is shown either way.
        ChatMessagesSingleton.getInstance().fetchMessages(cmlReq, new AChatMessagesRequestListener() {
            @Override
            public void onMessagesFetched(String response) {
                Timber.tag(TAG).d("onMessagesFetched");
                MessagesStatic.getInstance().saveNewMessagesToSql(response, new MessagesStatic.RequestListener() {
                    @Override
                    public void responseOk() {
                        loadData(null);
                    }

                    @Override
                    public void responseFail() {
                        loadData(null);
                    }
                });
            }

            @Override
            public void onResponseError(int errorCode, String errorMessageText) {
                Timber.tag(TAG).d("onResponseError");
                loadData(null);
            }
        }, this);
    }

    /**
     * Sends an outgoing chat message using socket connection and, once the socket responds,
     * saves the sent message to the local SQL database via
     * {@code MessagesStatic.getInstance().saveSendMessagesToSql(...)}.
     *
     * @param chatMessage The message content to send.
     * @return A {@link Single} that emits {@code true} after the message is successfully saved
     * or fails with an error if sending or saving fails.
     */
    private Single<Boolean> sendMessage(final String chatMessage) {
		Timber.d("Sending message: %s", chatMessage);
		// Fails at once without creating a request, and isOnSend stays unchanged, so no scroll is
		// scheduled for a message that was never sent.
		if (SocketSingleton.getInstance().isConnected() == false) {
			return Single.error(new RuntimeException("Socket not connected. Cannot send message."));
		}
		// Set when the Single is built, so the next load scrolls to the bottom even if that load
		// comes from the socket status callback and not from this send.
		isOnSend = true;


		// Nothing is sent until subscription. The sending subscriber runs this on an IO scheduler.
		return Single.create(emitter -> {
			String messageText;
            messageText = MessageUtils.processMessage(chatMessage, false);

			// The processed text is passed twice, as both text parameters of Params, and is
			// addressed by the group's IDNoZero form.
			ChatSendMessageRequest csmReq = new ChatSendMessageRequest(StaticObject.mGUID,
                    new ChatSendMessageRequest.Params(mGroup.IDNoZero, messageText, messageText));
			// In this lambda, this is the ChatActivity, because lambdas do not rebind this. It is
			// passed as the owner of the request.
			ChatMessagesSingleton.getInstance().sendMessage(csmReq, new AChatMessagesRequestListener() {
                @Override
                public void onMessageSend(String response) {
					MessagesStatic.getInstance().saveSendMessagesToSql(response, new MessagesStatic.RequestListener() {
						@Override
						public void responseOk() {
							// Each callback checks disposal first, so a Single whose subscriber
							// has gone away is never signalled.
							if (emitter.isDisposed()) {
							} else {
								Timber.d("Message saved to SQL successfully.");
								emitter.onSuccess(true);
							}
						}
						@Override
						public void responseFail() {
							if (emitter.isDisposed()) {
							} else {
								Timber.e("Failed to save sent message to SQL.");
								emitter.onError(new RuntimeException("Failed to save sent message locally after sending."));
							}
						}
					});
                }

                @Override
                public void onResponseError(int errorCode, String errorMessageText) {
                    if (emitter.isDisposed()) {
					} else {
						Timber.e("Error sending message via ChatMessagesSingleton. MethodID: %d, Info: %s", errorCode, errorMessageText);
						emitter.onError(new RuntimeException("Failed to send message: " + errorMessageText + " (ID: " + errorCode + ")"));
					}
				}
			}, this);
		});
	}

	/**
	 * Receives the raw messages in ascending send order once a load finishes. It is called on the
	 * main thread from the load's subscriber.
	 */
	private interface OnDataLoadListener {
		void onDataLoaded(final List<Message> messages);
	}

	/**
	 * Holds callbacks waiting for the next load that finishes. A concurrent queue is used because
	 * callers and the draining subscriber may be on different threads.
	 */
	private final ConcurrentLinkedQueue<OnDataLoadListener> loadDataListenersQueue = new ConcurrentLinkedQueue<>();

	/**
	 * Set when a load starts and cleared in doFinally, whether it succeeds or fails.
	 */
	private final AtomicBoolean loading = new AtomicBoolean(false);

	/**
	 * Called with null when only the list needs refreshing. A non-null listener asks to be told
	 * when the next load completes.
	 */
	private void loadData(final OnDataLoadListener listener) {

		Timber.d("load data; loading: %s", loading.get());
		// The listener is queued before the busy check. A call made while a load is running is
		// still served when that load drains the queue.
		if (listener != null) {
			loadDataListenersQueue.add(listener);
		}

		// getAndSet makes the check and the claim a single step, so only one load runs at a time.
		// Later calls return here, and their data is the current load's result.
		if (loading.getAndSet(true)) {
			return;
		}

		RX_DISPOSABLES.add(
                Single.<List<Message>>create(emitter -> {
                            // Reads only from the local database, by the padded group ID, on the
                            // IO thread.
                            List<Message> messages = MessageDaoSingleton.getInstance().getMessagesByGroupID(mGroup.ID);
                            // Null or empty results become an empty list, so the UI still updates
                            // and shows an empty chat.
                            if (CollectionUtils.isEmpty(messages)) {
                                emitter.onSuccess(new ArrayList<>());
								return;
                            }

                            // Oldest first, so the newest message is the last row.
                            // onNewMessageStatusReceived relies on this order.
                            messages.sort(new DateAscComparator());
                            emitter.onSuccess(messages);
                        })
                        .flatMap(msgs -> {
                            List<MessageListViewObject> listViewObjects = new ArrayList<>();

                            Date lastDate = null;
                            for (Message msg : msgs) {
                                MessageListViewObject obj = new MessageListViewObject();
                                obj.message = msg;
                                // A date header is set only on the first message of each calendar
                                // day. For example, messages on 10.03 at 09:00, 10.03 at 15:00 and
                                // 11.03 at 08:00 get a date, then "", then a date. Messages whose
                                // date does not parse get no header and do not move lastDate.
                                Date curMessageDate = DateUtils.getDateTime(obj.message.getMessageEntity().getDtSend());
                                if (curMessageDate != null) {
									String curMessageDateFormatted = DateUtils.getFromattedStringFromDate(curMessageDate, "dd.MM.yyyy");
									String lastDateFormatted = DateUtils.getFromattedStringFromDate(lastDate, "dd.MM.yyyy");
									if (curMessageDateFormatted.equals(lastDateFormatted) == false) {
										obj.date = obj.message.getMessageEntity().getDtSend();
										lastDate = curMessageDate;
									} else {
										obj.date = "";
									}
                                }
                                else {
                                    obj.date = "";
                                }

                                // A message counts as unread when it has a recipient entry for
                                // this client's ChatID with no read date. Its message ID, parsed
                                // as a long, is added for sendMessageRead.
                                if (obj.message.getRecipient() != null) {
                                    for (Recipient rec : obj.message.getRecipient()) {
                                        if (rec != null && rec.getChatClientID() != null &&
                                                rec.getChatClientID().equalsIgnoreCase(StaticObject.ChatID) &&
                                                StringUtils.isNullOrEmpty(rec.getDtRead())) {
                                            unreadMessageIds.add(Long.parseLong(obj.message.getMessageEntity().getMessageID()));
                                        }
                                    }
                                }
                                listViewObjects.add(obj);
                            }
                            // The Pair keeps the built rows for the list view and the raw messages
                            // for the listeners.
                            return Single.just(Pair.create(listViewObjects, msgs));
                        })
                        .doOnSubscribe(disposable -> loading.set(true))
                        .doFinally(() -> loading.set(false))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pair -> {
                            Timber.d("Data successfully loaded and processed. Updating UI and notifying listeners.");
                            messagesListView.updateList(pair.first);

                            hideProgressDialog();
                            // A scroll happens only after the first load following creation or
                            // after a send. Other refreshes keep the user's position.
                            if (isOnCreate || isOnSend) {
								isOnCreate = false;
								isOnSend = false;
                                scrollToBottom();
                            }

							// Drains every queued listener, including listeners added while this
							// load was running. Each one is called once and then removed.
							while (true) {
								final OnDataLoadListener onDataLoadListener = loadDataListenersQueue.poll();
								if (onDataLoadListener == null) {
									break;
								}
								Timber.d("Notifying listener: %s", onDataLoadListener);
								onDataLoadListener.onDataLoaded(pair.second);
							}
                        }, e -> {
                            Timber.e(e, "error loading data");
							// On failure, the waiting listeners are discarded, not run, so none of
							// them sees a half-built result.
							loadDataListenersQueue.clear();
                        })
        );
	}

    
    private void sendMessageRead() {
		// Runs off the main thread because the request is built from the shared list.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Does nothing when no unread IDs were collected, which is the usual case for the
				// repeated calls from onScroll.
				if (CollectionUtils.isEmpty(unreadMessageIds) == false) {
					ChatSendMessageReadRequest csmrReq = new ChatSendMessageReadRequest(SocketSingleton.nextRequestID(300),
							StaticObject.mGUID, new ChatSendMessageReadRequest.Params(unreadMessageIds));
					ChatMessagesSingleton.getInstance().sendMessageRead(csmrReq, new AChatMessagesRequestListener() {
						@Override
						public void onMessageRead(String response) {
							super.onMessageRead(response);
							// The copy is taken before clearing, so the local update gets its own
							// list that the clear does not empty.
							MessagesStatic.getInstance().setMessagesRead(new ArrayList<>(unreadMessageIds));
							unreadMessageIds.clear();
						}

						@Override
						public void onResponseError(int errorCode, String errorMessageText) {
							Timber.e("SendMessageReadRequest[%s] response error: %s", errorCode, errorMessageText);
						}
					}, ChatActivity.this);
				}
			}
		});
	}


	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Timber.d("onResume");
		// Each return to the screen reloads from the database. If a load is already running, the
		// call merges into it.
		loadData(null);
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Pairs with setSocketListener. While stopped, this screen receives no socket data.
		SocketSingleton.getInstance().removeSocketListener(socketListenerChat);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		back();
	}

	public void back() {
		// Always writes a draft for the group. An empty string replaces an earlier draft, so a
		// sent or deleted text is not restored on the next visit.
		if (StringUtils.isNullOrEmpty(editText.getText().toString()) == false) {
			MessagesStatic.getInstance().setTempMessageText(mGroup.ID, editText.getText().toString());
		} else {
			MessagesStatic.getInstance().setTempMessageText(mGroup.ID, "");
		}
		
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task and removes this
        // activity and everything below it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
	}


	/**
	 * Posted to the UI thread so it can be called from any callback.
	 */
	private void scrollToBottom() {

		this.runOnUiThread(new Runnable() {
			public void run() {

				// When more than five rows lie below the view, it first jumps to six rows from the
				// end, so the smooth scroll is short. For example, with 100 rows and a last
				// visible row of 50: 55 < 99, so the list jumps to row 94 and then scrolls
				// smoothly to 99.
				if (messagesListView.getLastVisiblePosition() + 5 < messagesListView.getCount() - 1) {
					messagesListView.setSelection(messagesListView.getCount() - 6);
				}
				messagesListView.smoothScrollToPosition(messagesListView.getCount() - 1);
			}
		});
	}

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Both request codes lead to openChatActivity. Only the append flag differs.
			case AddContactActivity.PICK_ONE_CONTACT_REQUEST:
				if (resultCode != RESULT_OK) {
					return;
				}
				if (data != null &&
						data.getExtras() != null &&
						data.hasExtra("contacts")) {
					// From the contact screen, the returned contacts form the whole
					// group. From the add-contact screen, the current members are
					// appended.
					openChatActivity(data.getExtras().getString("contacts"), false);
				}
				break;
			case AddContactActivity.PICK_MULTIPLE_CONTACT_REQUEST:
				// A cancelled picker leaves the chat unchanged.
				if (resultCode != RESULT_OK) {
					return;
				}
				if (data != null &&
						data.getExtras() != null &&
						data.hasExtra("contacts")) {
					openChatActivity(data.getExtras().getString("contacts"), true);
				}

		}

	}

	@Override
	protected void onCameraResult(final int resultCode, final Intent data, final File imageFilePath) {

		// Only a successful capture is processed. Other result codes leave the file untouched.
		if (resultCode == RESULT_OK) {
			processAndSendImage(imageFilePath);
		}
	}

	//upload image to the file server, send its link in a message
	private void processAndSendImage(final File imageFilePath) {

		// A missing file ends here, before any dialog or upload starts.
		if (imageFilePath == null || !imageFilePath.exists()) {
			Timber.w("Image file is null or does not exist.");
			return;
		}
		Timber.d("Starting image processing and upload for: %s", imageFilePath.getName());

		// The chain processes the photo, uploads it, and sends a chat message that refers to the
		// uploaded file. Each step starts only after the previous one succeeds.
		RX_DISPOSABLES.add(new PhotoProcessor(imageFilePath)
				.processImage()
				.flatMap(file -> Single.<FileUploadResponse>create(emitter -> {
					Timber.d("Uploading file: %s", file.getPath());
					NetSingleton.getInstance().uploadCvsFile(file.getPath(),
							error -> {
								Timber.e(error, "Error uploading image to server: %s", file.getName());
								if (!emitter.isDisposed()) {
									emitter.onError(error);
								}
							},
							response -> {
								Timber.d("File uploaded successfully: %s", file.getName());
								if (!emitter.isDisposed()) {
									emitter.onSuccess(response);
								}
							});
				}))
				.flatMap(response -> {
					Timber.d("File upload response received, preparing to send chat message.");
					// The message is a fixed prefix followed by "fileName,serverFileId". The name
					// comes from the original capture file, not from the processed file that was
					// uploaded.
					String chatMessage = String.format("(!PDV!) %s,%s",
							Uri.fromFile(imageFilePath).getLastPathSegment(),
							response.getfID().getValue());
					// Reuses the text send path, so a disconnected socket fails here after the
					// upload has already succeeded.
					return sendMessage(chatMessage);
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> {
					Timber.d("Showing progress dialog.");
					showProgressDialog(mContext, true, false);
				})
				.doFinally(() -> {
					Timber.d("Hiding progress dialog and cleaning up file.");
					hideProgressDialog();
					FileUtils.deleteQuietly(imageFilePath);
					Timber.d("Local image file cleanup attempted for: %s", imageFilePath.getName());
				})
				.subscribe(
						res -> {
							Timber.i("Image sent successfully: %s", Uri.fromFile(imageFilePath).getLastPathSegment());
							// Reloads so the sent photo message appears.
							loadData(null);
						},
						error -> Timber.e(error, "Failed to process or send image: %s", imageFilePath.getName())
				));
	}

	@Override
	public void onNewMessageStatusReceived(final String statusMessage, final boolean isNewMessage) {

		Timber.d("onNewMessageStatusReceived: %s, isNew: %s", statusMessage, isNewMessage);
		// Reloads first, then decides about scrolling from the fresh data.
		loadData(listOfMessages -> runOnUiThread(() -> {
                    // The user is not at the bottom. The newest message, which is last because of
                    // the ascending sort, decides what happens: if this client sent it, the list
                    // scrolls only for a new message, and otherwise the arrow is shown with a
                    // pulsing highlight.
                    if (messagesListView.getLastVisiblePosition() < messagesListView.getCount() - 1) {
                        if (listOfMessages.get(listOfMessages.size() - 1)
                                .getMessageEntity()
                                .getChatClientID()
                                .equals(StaticObject.ChatID)) {
                            if (isNewMessage) {
                                scrollToBottom();
                            }
                            // This branch returns before the final hideProgressDialog call. The
                            // load subscriber has already hidden the dialog.
                            return;
                        } else {
                            scrollToBottomArrow.setVisibility(View.VISIBLE);
                            scrollToBottomArrow.setBackgroundResource(R.drawable.circle_primary_semi_transparent);
                            AlphaAnimation fadeAnim = CvsUtils.Res.fadeOutFadeInAnimation(1500);
                            fadeAnim.setFillAfter(false);
                            fadeAnim.setRepeatMode(Animation.REVERSE);
                            fadeAnim.setRepeatCount(Animation.INFINITE);
                            scrollToBottomArrow.setAnimation(fadeAnim);
                        }
                    } else {
                        // When the final row is already visible, the list always follows new
                        // content.
                        scrollToBottom();
                    }
                    hideProgressDialog();
                })
        );
	}

	private void openChatActivity(final String chatArray, final boolean appendCurrentGroupMember) {

		// Turns the picked contacts into a mutable list, so the current members can be appended.
		ChatContactsResponse.ItemContacts[] contactsArray = GsonUtils.fromJson(chatArray, ChatContactsResponse.ItemContacts[].class);
		final List<ChatContactsResponse.ItemContacts> contacts = new ArrayList<>( Arrays.asList(contactsArray));

		// A group without contact data has no current members to append.
		if (appendCurrentGroupMember && mGroup.ContactsData != null) {
			List<LinkedHashMap<String, String>> currentContacts = mGroup.ContactsData;
			for (int i = 0; i < currentContacts.size(); i++) {
				LinkedHashMap<String, String> currentContact = currentContacts.get(i);
				ChatContactsResponse.ItemContacts item = new ChatContactsResponse.ItemContacts();
				ChatUtils.fillContactData(item, currentContact);
				contacts.add(item);
			}
		}

		List<Integer> ids = new ArrayList<>();
		String name = "";
		// Contacts without an ID are skipped entirely, both for the ID and for the name. Names are
		// joined with ", " in list order.
		for (int i = 0; i < contacts.size(); i++) {
			ChatContactsResponse.ItemContacts contact = contacts.get(i);
			if(StringUtils.isNullOrEmpty(contact.getId()) == false) {
				ids.add(Integer.parseInt(contact.getId()));
				if(StringUtils.isNullOrEmpty(contact.getName(false)) == false) {
					name += (StringUtils.isNullOrEmpty(name) ? "" : ", ") + contact.getName(false);
				}
			}
		}
		// Sorting makes the ID independent of pick order, so the same member set always produces
		// the same group ID.
		Collections.sort(ids, new MessagesStatic.IntegerComparatorAsc());
		StringBuilder idBuilder = new StringBuilder();
		String idString = "";
		for (int id : ids) {
			// ID concatenates each zero-padded ID with no separator, and IDNoZero joins the plain
			// IDs with ";". For example, picks 12 and 5 give the sorted order 5, 12 and an
			// IDNoZero of "5;12".
			idBuilder.append(MessagesStatic.getInstance().getZeroLeadingString(String.valueOf(id)));
			idString += (StringUtils.isNullOrEmpty(idString) ? "" : ";") + id;
		}
		CustomGroup group = new CustomGroup();
		group.ID = idBuilder.toString();
		group.IDNoZero = idString;
		group.Name = name;
		group.Desc = "";
		group.Time = "";
		group.Type = null;
		group.ContactsData = new ArrayList<>();

		// Contact data is rebuilt from every contact in the list, including contacts that were
		// skipped above for having no ID.
		for (ChatContactsResponse.ItemContacts contact : contacts) {
			LinkedHashMap<String, String> contactData = ChatUtils.loadContactData(contact);
			group.ContactsData.add(contactData);
		}

		// The shared cache gets a new entry, or the existing group with the same ID is updated in
		// place.
		int groupIndex = MessagesStatic.getInstance().groupExistsByIDInt(group.ID);
		if (groupIndex == -1) {
			MessagesStatic.getInstance().getCachedGroupsList().add(group);
		} else {
			CustomGroup cachedGroup = MessagesStatic.getInstance().getCachedGroupsList().get(groupIndex);
			cachedGroup.setData(group);
		}

		// The new group goes back to the caller as JSON in the "group" extra, and this chat
		// closes. The chat is not switched inside this screen.
		Intent intent = new Intent();
		intent.putExtra("group", GsonUtils.toJson(group));
        setResult(RESULT_OK, intent);
		finish();
	}


	private static class DateAscComparator implements Comparator<Message> {

		@Override
		public int compare(final Message lhs, final Message rhs) {

			// Both dates are parsed on every comparison, and the result follows the Date order.
			return DateUtils.getDateTime(lhs.getMessageEntity().getDtSend())
							.compareTo(DateUtils.getDateTime(rhs.getMessageEntity().getDtSend()));
		}
	}

}
