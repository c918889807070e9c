/*
 * Robolectric tests of the calendar screen calendarMain and the event editor
 * calendarEventActivity. The first open downloads holidays and month pictures. Later opens redraw
 * from the local t_holiday table and the SysRPX preferences, and personal events go through add,
 * edit and delete round trips. Screens start through open, and downloaded waits until the cache
 * keys theYearCheck and calendarid match year and MainMenu.calendarid and the wait dialog has
 * closed. The helpers marks, dayView and date then read the widget's day cells by reflection. The
 * fields now, year and yearMonth are fixed when each test instance is made, so every key a test
 * builds falls in that instant's month.
 */
package com.qualavel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.qualavel.mobile.adapters.ItemEventArrayAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The calendar (downloaded once a year, then drawn from the stored data) and personal events. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    private final Calendar now = Calendar.getInstance();
    private final String year = String.valueOf(now.get(Calendar.YEAR));
    /**
     * This is the yyyy-MM prefix for day keys, so yearMonth + "-15" names the 15th of the current
     * month.
     */
    private final String yearMonth = new SimpleDateFormat("yyyy-MM").format(now.getTime());

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void calendarDownloadsOnceThenDrawsFromStoredData() {
        // Native graphics mode runs real bitmap code for the month picture that the screen decodes
        // and stores.
        MainMenu home = TestSupport.home(true);
        home.findViewById(R.id.mm_btn_calendar).performClick();
        calendarMain cal = downloaded(open(shadowOf(home).getNextStartedActivity()));

        // %tB with Locale.ENGLISH gives the full month name of now, so the title must show the
        // current month in English.
        assertEquals(String.format(Locale.ENGLISH, "%tB", now), cal.calendar_title.getText().toString());
        assertNotNull(cal.calendar_image.getDrawable());
        // Calendar.MONTH counts from 0, so the stored picture's name is the month number counted
        // from 1.
        assertTrue(new File(cal.getApplicationInfo().dataDir + "/calendarImg/" + (now.get(Calendar.MONTH) + 1) + ".jpg").exists());
        Map<String, String> marks = marks(cal);
        // The weekend prefix is stripped because the days it falls on change from month to month.
        // The 15th must carry only an event dot, and the 28th only the holiday red.
        assertEquals("dot", marks.get(yearMonth + "-15").replace("weekend ", ""));
        assertEquals("red", marks.get(yearMonth + "-28").replace("weekend ", ""));
        // Every drawn day must have the weekend background exactly when it falls on a Saturday or
        // Sunday.
        for (Map.Entry<String, String> day : marks.entrySet()) assertEquals(day.getKey(), weekend(day.getKey()), day.getValue().startsWith("weekend"));
        List<String> list = TestSupport.texts(cal.recyclerView);
        assertTrue(list.toString(), list.containsAll(List.of("15", "Monthly service review", "28", "Collective leave")));
        // a picked day's row is highlighted; its row recycled for a later day is not
        dayView(cal, yearMonth + "-15").performClick();
        // One holder made by the adapter is bound to each position in turn, as a recycled row
        // would be. The adapter must therefore set and also clear the highlight on each bind.
        ItemEventArrayAdapter.ViewHolder recycled = calendarMain.itemAdapter.onCreateViewHolder(cal.recyclerView, 0);
        for (int i = 0; i < calendarMain.itemAdapter.getItemCount(); i++) {
            calendarMain.itemAdapter.onBindViewHolder(recycled, i);
            String day = recycled.item.getText().toString();
            // The row text is the assertion message, and only the row for 15 may have the redlight
            // background.
            assertEquals(day, day.equals("15"), background(recycled.containerLn) == cal.getColor(R.color.redlight));
        }

        // a later open: no download (no progress dialog), the same marks and list
        Dialog shown = ShadowDialog.getLatestDialog();
        calendarMain again = open(new Intent(home, calendarMain.class));
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(marks, marks(again));
        assertEquals(list, TestSupport.texts(again.recyclerView));
        assertEquals(cal.calendar_title.getText().toString(), again.calendar_title.getText().toString());

        // another month, then a day in it: the list follows, the picked day is highlighted
        boolean march = now.get(Calendar.MONTH) == Calendar.MARCH;
        // The other month is August when the current month is March, and March otherwise, so it
        // always differs from the current one. The day chosen is the one whose event the
        // assertions below expect.
        CalendarDay other = CalendarDay.from(now.get(Calendar.YEAR), march ? Calendar.AUGUST : Calendar.MARCH, march ? 17 : 10);
        again.widget.setCurrentDate(other);
        // Changing the month redraws later, so the test polls the title instead of reading it at
        // once.
        TestSupport.waitUntil(() -> again.calendar_title.getText().toString().equals(march ? "August" : "March"));
        String day = String.valueOf(other.getDay());
        String event = march ? "Independence Day" : "Company anniversary";
        // The list for that month holds one row: the day number, the short weekday and the event
        // name.
        assertEquals(List.of(day, new SimpleDateFormat("EEE").format(other.getDate()), event), TestSupport.texts(again.recyclerView));
        // The row is not highlighted before its day is picked.
        assertEquals(0, background(row(again, day)));
        dayView(again, new SimpleDateFormat("yyyy-MM-dd").format(other.getDate())).performClick();
        TestSupport.waitUntil(() -> background(row(again, day)) == again.getColor(R.color.redlight));
        assertEquals(List.of(day, new SimpleDateFormat("EEE").format(other.getDate()), event), TestSupport.texts(again.recyclerView));
    }

    @Test
    public void personalEventIsAddedEditedAndDeleted() {
        MainMenu home = TestSupport.home(true);
        home.findViewById(R.id.mm_btn_calendar).performClick();
        calendarMain cal = downloaded(open(shadowOf(home).getNextStartedActivity()));

        // "+" with no day picked: today; no name: refused
        cal.findViewById(R.id.floatingActionButton).performClick();
        Intent add = shadowOf(cal).getNextStartedActivity();
        // Pressing + finishes the calendar, so every later look at the calendar comes from a fresh
        // open.
        assertTrue(cal.isFinishing());
        calendarEventActivity editor = open(add);
        // edtDate and the editor's buttons are static fields of calendarEventActivity, read
        // through the class and not through editor.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), calendarEventActivity.edtDate.getText().toString());
        calendarEventActivity.bSaveEventCalendar.performClick();
        assertEquals("Please enter event Name", ShadowToast.getTextOfLatestToast());

        // "+" after picking the 3rd: that day; saved, the calendar shows it
        cal = open(new Intent(home, calendarMain.class));
        String day3 = yearMonth + "-03";
        dayView(cal, day3).performClick();
        cal.findViewById(R.id.floatingActionButton).performClick();
        editor = open(shadowOf(cal).getNextStartedActivity());
        assertEquals(day3, calendarEventActivity.edtDate.getText().toString());
        calendarEventActivity.edtNameEvent.setText("Dentist");
        calendarEventActivity.bSaveEventCalendar.performClick();
        // After a save, the editor starts the calendar again, and opening that intent shows the
        // result.
        cal = open(shadowOf(editor).getNextStartedActivity());
        assertTrue(marks(cal).get(day3).endsWith("dot"));
        assertTrue(TestSupport.texts(cal.recyclerView).contains("Dentist"));

        // tap it: edit, save replaces it (a name may hold ":")
        editor = open(tapEvent(cal, "Dentist"));
        assertEquals("Dentist", calendarEventActivity.edtNameEvent.getText().toString());
        calendarEventActivity.edtNameEvent.setText("Team call 14:30");
        calendarEventActivity.bSaveEventCalendar.performClick();
        cal = open(shadowOf(editor).getNextStartedActivity());
        List<String> list = TestSupport.texts(cal.recyclerView);
        assertTrue(list.contains("Team call 14:30"));
        // The edit replaced the old row instead of adding a second one.
        assertFalse(list.contains("Dentist"));

        // tap it again: delete removes it
        editor = open(tapEvent(cal, "Team call 14:30"));
        assertEquals("Team call 14:30", calendarEventActivity.edtNameEvent.getText().toString());
        calendarEventActivity.bDeleteEventCalendar.performClick();
        cal = open(shadowOf(editor).getNextStartedActivity());
        assertFalse(TestSupport.texts(cal.recyclerView).contains("Team call 14:30"));
        // The 3rd is still drawn, so it keeps a key in marks, but it no longer ends with the dot.
        assertFalse(marks(cal).get(day3).endsWith("dot"));
    }

    @Test
    public void storedYearOrCalendarIdThatDiffersDownloadsAgainAndKeepsPersonalEvents() {
        MainMenu home = TestSupport.home(true);
        SharedPreferences sp = home.getSharedPreferences("SysRPX", Context.MODE_PRIVATE);
        String day3 = yearMonth + "-03";
        // There are two rounds: the current calendar id with last year, then a different id with
        // this year. Either mismatch alone must force a new download.
        String[][] stored = {{MainMenu.calendarid, String.valueOf(now.get(Calendar.YEAR) - 1)}, {"other", year}};
        for (String[] keys : stored) {
            // Each round seeds a PERSONAL_EVENT row on the 3rd and a HOLIDAY_EVENT row on the 4th.
            // The download must drop the holiday row and keep the personal one.
            MainMenu.dbrpxmobile.execSQL("insert into t_holiday values (?, 'Dentist', 'PERSONAL_EVENT'), (?, 'Stale', 'HOLIDAY_EVENT')",
                    new Object[]{day3, yearMonth + "-04"});
            sp.edit().putString("calendarid", keys[0]).putString("theYearCheck", keys[1]).commit();
            Dialog before = ShadowDialog.getLatestDialog();
            calendarMain cal = downloaded(open(new Intent(home, calendarMain.class)));
            // A new latest dialog proves that the download's progress dialog was shown.
            assertNotSame(before, ShadowDialog.getLatestDialog());
            List<String> list = TestSupport.texts(cal.recyclerView);
            assertTrue(list.contains("Dentist"));
            assertFalse(list.contains("Stale"));
            assertTrue(marks(cal).get(day3).endsWith("dot"));
        }
    }

    @Test
    public void serverErrorsEndTheWaitAndTheNextOpenDownloadsAgain() {
        MainMenu home = TestSupport.home(true);
        // the month pictures answer an HTTP error: the wait ends, the holidays are listed
        TestSupport.sql("ALTER TABLE calendar_deco RENAME TO calendar_deco_off");
        try {
            calendarMain cal = downloaded(open(new Intent(home, calendarMain.class)));
            assertTrue(TestSupport.texts(cal.recyclerView).contains("Monthly service review"));
            // The title is left empty when the pictures fail, while the holidays are still listed.
            assertEquals("", cal.calendar_title.getText().toString());
        } finally {
            TestSupport.sql("ALTER TABLE calendar_deco_off RENAME TO calendar_deco");
        }
        // the next open downloads again for the missing pictures; the holidays' own HTTP error there ends nothing else
        TestSupport.sql("ALTER TABLE holidays RENAME TO holidays_off");
        try {
            calendarMain cal = open(new Intent(home, calendarMain.class));
            // Only the dialog is awaited here, and the English month title then shows that the
            // pictures arrived.
            TestSupport.waitUntil(() -> !MainMenu.waitdialog.isShowing());
            assertEquals(String.format(Locale.ENGLISH, "%tB", now), cal.calendar_title.getText().toString());
        } finally {
            TestSupport.sql("ALTER TABLE holidays_off RENAME TO holidays");
        }
    }

    @Test
    public void padAndImageFolderGuard() {
        // pad gives two digits: 9 becomes "09", while 10 stays "10".
        assertEquals("09", calendarMain.pad(9));
        assertEquals("10", calendarMain.pad(10));

        calendarMain cal = downloaded(open(new Intent(TestSupport.home(true), calendarMain.class)));
        File data = new File(cal.getApplicationInfo().dataDir);
        // The sibling folder calendarImg2 exists, so a name that climbs into it could really be
        // written there.
        new File(data, "calendarImg2").mkdir();
        for (String name : new String[]{"../outside", "../calendarImg2/x", "13"}) {
            // storePhoto takes its file name from the static tempNameFile. The three names are two
            // that climb out of calendarImg with .. and one plain name.
            calendarMain.tempNameFile = name;
            cal.storePhoto(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "");
        }
        // Neither climbing name leaves a file, while the plain name 13 lands as
        // calendarImg/13.jpg.
        assertFalse(new File(data, "outside.jpg").exists());
        assertFalse(new File(data, "calendarImg2/x.jpg").exists());
        assertTrue(new File(data, "calendarImg/13.jpg").exists());
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        try {
            // T is inferred at each call site, so an activity of another class fails with a
            // ClassCastException in the caller.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until both downloads have landed (the cache keys are written, the progress dialog is gone). */
    private calendarMain downloaded(calendarMain cal) {
        SharedPreferences sp = cal.getSharedPreferences("SysRPX", Context.MODE_PRIVATE);
        // All three conditions must hold at the same poll.
        TestSupport.waitUntil(() -> year.equals(sp.getString("theYearCheck", "")) && MainMenu.calendarid.equals(sp.getString("calendarid", ""))
                && !MainMenu.waitdialog.isShowing());
        return cal;
    }

    /** "yyyy-MM-dd" of every day the widget draws -> "weekend " (background), then "red" (holiday) and/or "dot" (event). */
    private static Map<String, String> marks(calendarMain cal) {
        // A TreeMap keeps the keys in order, and yyyy-MM-dd strings sort by date.
        Map<String, String> out = new TreeMap<>();
        for (View v : dayViews(cal)) {
            // Wrapping the text lets getSpans run even when the view holds plain text.
            Spanned s = new SpannableString(((TextView) v).getText());
            boolean red = false;
            // Any red foreground span marks the day as a holiday.
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) red |= span.getForegroundColor() == Color.RED;
            boolean dot = s.getSpans(0, s.length(), DotSpan.class).length > 0;
            // customBackground is a private DayView field read by reflection, and a non-null value
            // marks a weekend. The parts are joined in a fixed order, so a weekend holiday with an
            // event gives "weekend reddot".
            out.put(date(v), (field(v, "customBackground") != null ? "weekend " : "") + (red ? "red" : "") + (dot ? "dot" : ""));
        }
        return out;
    }

    private static List<View> dayViews(calendarMain cal) {
        List<View> out = all(cal.widget);
        // Only the widget's day cells are kept, matched by simple class name.
        out.removeIf(v -> !v.getClass().getSimpleName().equals("DayView"));
        return out;
    }

    private static View dayView(calendarMain cal, String date) {
        for (View v : dayViews(cal)) if (date(v).equals(date)) return v;
        throw new AssertionError("no day " + date);
    }

    private static String date(View dayView) {
        try {
            // getMethod finds only public methods, inherited ones included.
            Method m = dayView.getClass().getMethod("getDate");
            m.setAccessible(true);
            return new SimpleDateFormat("yyyy-MM-dd").format(((CalendarDay) m.invoke(dayView)).getDate());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean weekend(String date) {
        // ISO numbers the days of the week from 1 on Monday, so 6 and 7 are Saturday and Sunday.
        return LocalDate.parse(date).getDayOfWeek().getValue() >= 6;
    }

    /** The day row (its container) whose day number is shown as text. */
    private static View row(calendarMain cal, String day) {
        // Only rows currently attached to the RecyclerView are searched.
        for (int i = 0; i < cal.recyclerView.getChildCount(); i++) {
            View r = cal.recyclerView.getChildAt(i);
            if (((TextView) r.findViewById(R.id.row_item)).getText().toString().equals(day)) return r.findViewById(R.id.container);
        }
        throw new AssertionError("no row " + day);
    }

    private static int background(View v) {
        // Returns 0 when there is no color background, which is the same value as fully
        // transparent.
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }

    private static Intent tapEvent(calendarMain cal, String name) {
        // Event names are the row_item_sub texts, and clicking one starts the editor for that
        // event.
        for (View v : all(cal.recyclerView)) {
            if (v.getId() == R.id.row_item_sub && ((TextView) v).getText().toString().equals(name)) {
                v.performClick();
                return shadowOf(cal).getNextStartedActivity();
            }
        }
        throw new AssertionError("no event " + name);
    }

    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        // The root comes first, then its children depth-first.
        out.add(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        return out;
    }
}
