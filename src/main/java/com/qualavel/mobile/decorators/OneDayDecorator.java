/*
 * Makes one day, today by default, bold and 1.4 times larger in a MaterialCalendarView. setDate
 * moves that highlight to another day by converting a Date to a CalendarDay, and shouldDecorate
 * matches only a day equal to the stored one.
 */
package com.qualavel.mobile.decorators;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

public class OneDayDecorator implements DayViewDecorator {

    private CalendarDay date;

    public OneDayDecorator() {
        date = CalendarDay.today();
    }


    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Returns false for every day while date is null.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {

        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));

    }

    public void setDate(Date date) {
        this.date = CalendarDay.from(date);
    }
}
