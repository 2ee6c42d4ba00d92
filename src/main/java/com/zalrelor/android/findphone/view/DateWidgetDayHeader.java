package com.zalrelor.android.findphone.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One weekday name above the trace calendar's columns. */
public class DateWidgetDayHeader extends TextView {

    public DateWidgetDayHeader(Context context, int width, int height) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
    }

    /** iWeekDay: Calendar.SUNDAY .. Calendar.SATURDAY. */
    public void setData(int iWeekDay) {
        DayStyle.getInstance(getContext());
        setText(DayStyle.getWeekDayName(iWeekDay));
    }
}
