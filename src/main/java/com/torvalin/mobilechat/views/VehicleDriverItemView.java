/*
 * Shows one driver or co-driver entry: a role label, a name and a phone number. init inflates the
 * layout and fills each part, hiding the name, and the whole phone group, when their strings are
 * null or empty. The layout constructors call init with type 0 and no name or phone, which yields
 * a driver label with both fields hidden.
 */
package com.torvalin.mobilechat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.room_database.Message;
import com.torvalin.mobilechat.utils.StringUtils;

public class VehicleDriverItemView extends LinearLayout {
    private Context mContext;
    private Message mMessage;

    public VehicleDriverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0, null, null);
    }

    public VehicleDriverItemView(Context context, int type, String name, String phone) {
        super(context);
        init(context, type, name, phone);
    }

    public VehicleDriverItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, 0, null, null);
    }

    public void init(Context context, int type, String name, String phone) {
        LayoutInflater.from(context).inflate(R.layout.vehicle_driver_item_view, this, true);

        mContext = context;
        {
            TextView txtView = findViewById(R.id.txtType);
            // Only 0 gives the driver label; any other type, such as 1 or -1, gives the co-driver
            // label.
            if (type == 0) {
                txtView.setText(getResources().getString(R.string.driver));
            } else {
                txtView.setText(getResources().getString(R.string.co_driver));
            }
        }
        {
            TextView txtView = findViewById(R.id.txtName);
            if (!StringUtils.isNullOrEmpty(name)) {
                txtView.setText(name);
                txtView.setVisibility(View.VISIBLE);
            } else {
                txtView.setText("");
                txtView.setVisibility(View.GONE);
            }
        }
        {
            // The phone text and its containing group are shown or hidden together, so nothing in
            // llPhone shows when the number is absent.
            LinearLayout llPhone = findViewById(R.id.llPhone);
            TextView txtView = findViewById(R.id.txtPhone);
            if (!StringUtils.isNullOrEmpty(phone)) {
                txtView.setText(phone);
                txtView.setVisibility(View.VISIBLE);
                llPhone.setVisibility(View.VISIBLE);
            } else {
                txtView.setText("");
                txtView.setVisibility(View.GONE);
                llPhone.setVisibility(View.GONE);
            }
        }
    }
}
