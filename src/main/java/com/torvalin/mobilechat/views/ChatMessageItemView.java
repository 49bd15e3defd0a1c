/*
 * Builds one chat message row from a Message. A message whose client ID matches
 * StaticObject.ChatID, ignoring case, counts as the user's own and gets the from layout; all
 * others get the to2 layout. After inflating, init fills the sender name, message text, delivery
 * status and send time, hiding each text view whose value is empty. The name shows only on others'
 * messages and the status only on the user's own.
 */
package com.torvalin.mobilechat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.room_database.Message;
import com.torvalin.mobilechat.room_database.MessageEntity;
import com.torvalin.mobilechat.utils.DateUtils;
import com.torvalin.mobilechat.utils.StringUtils;

public class ChatMessageItemView extends LinearLayout {
    private Context mContext;
    private Message mMessage;

    public ChatMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public ChatMessageItemView(Context context, Message message) {
        super(context);
        init(context, message);
    }

    public ChatMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    /**
     * A message with an entity needs a non-null chat client ID. Without a message (the layout
     * constructors) the "to2" layout is inflated and left as it is.
     */
    public void init(Context context, Message message) {
        mMessage = message;
        MessageEntity messageEntity = message != null ? message.getMessageEntity() : null;
        if (messageEntity != null && messageEntity.getChatClientID().equalsIgnoreCase(StaticObject.ChatID)) {
            // Both layouts are attached to this view, so the later findViewById calls resolve
            // within whichever layout was inflated.
            LayoutInflater.from(context).inflate(R.layout.chat_message_item_view_from, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.chat_message_item_view_to2, this, true);
        }

        mContext = context;
        if (messageEntity != null) {
            {
                TextView txtView = findViewById(R.id.txtName);
                // Emptiness is tested on getChatDesc() while the shown text comes from
                // getChatDesc(true); the client ID test keeps the name hidden on the user's own
                // messages.
                if (!StringUtils.isNullOrEmpty(messageEntity.getChatDesc()) && !messageEntity.getChatClientID().equalsIgnoreCase(StaticObject.ChatID)) {
                    txtView.setText(messageEntity.getChatDesc(true));
                    txtView.setVisibility(View.VISIBLE);
                } else {
                    txtView.setText("");
                    txtView.setVisibility(View.GONE);
                }
            }
            {
                TextView txtView = findViewById(R.id.txtMessage);
                if (!StringUtils.isNullOrEmpty(messageEntity.getChatMessage())) {
                    txtView.setText(messageEntity.getChatMessage());
                    txtView.setVisibility(View.VISIBLE);
                } else {
                    txtView.setText("");
                    txtView.setVisibility(View.GONE);
                }
            }
            // Status is touched only for the user's own messages, which use the from layout. Codes
            // map as 1 to sent, 2 or 3 to delivered, 4 to seen, and any other non-empty code hides
            // the view; a null or empty status leaves the view as inflated.
            if (messageEntity.getChatClientID().equalsIgnoreCase(StaticObject.ChatID)) {
                TextView txtView = findViewById(R.id.txtStatus);
                if (!StringUtils.isNullOrEmpty(messageEntity.getStatus())) {
                    if (messageEntity.getStatus().equalsIgnoreCase("1")) {
                        txtView.setText(getResources().getString(R.string.sent));
                        txtView.setVisibility(View.VISIBLE);
                    } else if (messageEntity.getStatus().equalsIgnoreCase("2") || messageEntity.getStatus().equalsIgnoreCase("3")) {
                        txtView.setText(getResources().getString(R.string.delivered));
                        txtView.setVisibility(View.VISIBLE);
                    } else if (messageEntity.getStatus().equalsIgnoreCase("4")) {
                        txtView.setText(getResources().getString(R.string.seen));
                        txtView.setVisibility(View.VISIBLE);
                    } else {
                        txtView.setText("");
                        txtView.setVisibility(View.GONE);
                    }
                }
            }
            {
                // The send time shows as hours and minutes on a 24-hour clock, so a message sent
                // at 2:05 PM shows 14:05.
                TextView txtView = findViewById(R.id.txtTime);
                if (!StringUtils.isNullOrEmpty(messageEntity.getDtSend())) {
                    txtView.setText(DateUtils.getFromattedStringFromDate(DateUtils.getDateTime(messageEntity.getDtSend()), "HH:mm"));
                    txtView.setVisibility(View.VISIBLE);
                } else {
                    txtView.setText("");
                    txtView.setVisibility(View.GONE);
                }
            }
        }
    }
}
