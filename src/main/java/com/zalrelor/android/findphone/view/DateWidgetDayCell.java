package com.zalrelor.android.findphone.view;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One day of the trace calendar. Days of other months are grey, days with a recorded location
 * (alarm) are blue, days that cannot be picked are dimmed; a tap on an active day reaches OnItemClick.
 */
public class DateWidgetDayCell extends TextView {

    public interface OnItemClick {
        void OnClick(DateWidgetDayCell item);
    }

    private final Calendar date = Calendar.getInstance();
    private OnItemClick itemClick;
    private boolean active = true;

    public DateWidgetDayCell(Context context, int width, int height) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setGravity(Gravity.CENTER);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active && itemClick != null) {
                    itemClick.OnClick(DateWidgetDayCell.this);
                }
            }
        });
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public Calendar getDate() {
        return date;
    }

    public void setData(int iYear, int iMonth, int iDay, boolean isToday, boolean isWeekend,
            int iMonthViewCurrentMonth, boolean hasAlarm, boolean isActiveDay) {
        date.clear();
        date.set(iYear, iMonth, iDay);
        active = isActiveDay;
        setText(String.valueOf(iDay));
        setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
        int color = iMonth == iMonthViewCurrentMonth ? (isWeekend ? Color.RED : Color.BLACK)
                : Color.GRAY;
        if (hasAlarm) {
            color = Color.BLUE;
        }
        setTextColor(color);
        setAlpha(isActiveDay ? 1f : 0.4f);
        refreshBackground();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshBackground();
    }

    private void refreshBackground() {
        setBackgroundColor(isSelected() ? Color.rgb(0xB0, 0xD8, 0xF8) : Color.TRANSPARENT);
    }
}
