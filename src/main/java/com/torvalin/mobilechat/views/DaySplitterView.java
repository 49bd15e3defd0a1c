/*
 * Shows one date as a heading row: init inflates the splitter layout and writes the given date
 * string, run through DateUtils.getDateTime, as weekday, day and short month.
 */
package com.torvalin.mobilechat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.utils.DateUtils;

public class DaySplitterView extends LinearLayout {
    private Context mContext;
private TextView txtDate;

    public DaySplitterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public DaySplitterView(Context context, String date) {
        super(context);
        init(context, date);
    }

    public DaySplitterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    public void init(Context context, String date) {
        LayoutInflater.from(context).inflate(R.layout.day_spliter_view, this, true);

        mContext = context;
        txtDate = findViewById(R.id.txtDate);
        // The EEEE, dd.MMM pattern yields text such as Monday, 05.Mar, with names in the default
        // locale; the layout constructors pass a null date here.
        txtDate.setText(DateUtils.getFromattedStringFromDate(DateUtils.getDateTime(date), "EEEE, dd.MMM"));
    }
}
