/*
 * Colors the day numbers of a given set of calendar days with one text color. The dates are copied
 * into a HashSet, so later changes to the caller's collection don't alter which days match, and
 * shouldDecorate is a set lookup.
 */
package com.qualavel.mobile.decorators;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class PersonalEventDecorator implements DayViewDecorator {

    private Context mContext;
    private int color =0;
    private final HashSet<CalendarDay> dates;

    public PersonalEventDecorator (Context context, int color, Collection< CalendarDay > dates) {
        mContext = context;
        this.color = color;
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The color is applied as a ForegroundColorSpan, so it changes the digit color, not the
        // day's background.
        view.addSpan(new ForegroundColorSpan(color));
    }
}
