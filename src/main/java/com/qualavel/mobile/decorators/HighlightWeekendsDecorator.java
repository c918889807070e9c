/*
 * Marks weekend days in a MaterialCalendarView. The view calls shouldDecorate for each day and
 * calls decorate only for the days that pass, so every Saturday and Sunday gets the same shared
 * background drawable.
 */
package com.qualavel.mobile.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Saturdays and Sundays get a light background.
 */
public class HighlightWeekendsDecorator implements DayViewDecorator {

    /**
     * Reused for every check: copyTo overwrites its date each time, so a result never depends on
     * the day checked before.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final Drawable highlightDrawable;
    private static final int color = Color.parseColor("#22FF0000");

    public HighlightWeekendsDecorator() {
        highlightDrawable = new ColorDrawable(color);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Only the weekday is read. A day that falls on a Sunday gives Calendar.SUNDAY and is
        // decorated; Monday to Friday are left plain.
        day.copyTo(calendar);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(highlightDrawable);
    }
}
