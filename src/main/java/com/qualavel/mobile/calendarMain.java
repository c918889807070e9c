/*
 * Builds a one-year calendar screen from the local tables t_holiday and t_calendar_deco,
 * refreshing both from two remote endpoints when the cache check in onCreate fails. onCreate first
 * computes today's date strings into static builders, limits the calendar widget to the current
 * year and wires the month-changed listener. It then either decorates days and builds the list
 * straight from the tables, or enqueues the two downloads, whose callbacks rewrite the tables and
 * then run the same decorate, list and load_image steps. onMonthChanged and onDateSelected later
 * rebuild the month list from t_holiday alone. storePhoto depends on tempNameFile, which the
 * decoration callback sets for each row just before calling it, and it writes only inside the
 * folder that isInImageFolder checks.
 */
package com.qualavel.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.qualavel.mobile.adapters.ItemEventArrayAdapter;
import com.qualavel.mobile.apis.ApiClient;
import com.qualavel.mobile.apis.StoreEndPoint;
import com.qualavel.mobile.decorators.EventDecorator;
import com.qualavel.mobile.decorators.HighlightWeekendsDecorator;
import com.qualavel.mobile.decorators.MySelectorDecorator;
import com.qualavel.mobile.decorators.OneDayDecorator;
import com.qualavel.mobile.decorators.PersonalEventDecorator;
import com.qualavel.mobile.models.CalendarResponse;
import com.qualavel.mobile.models.HolidayResponse;
import com.qualavel.mobile.models.ItemEventCalendar;
import com.qualavel.mobile.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one calendar year. It marks holidays and events on the month grid, shows a month
 * image and title from t_calendar_deco, and lists the entries of the shown month. Holiday and
 * decoration data are downloaded only when the year or calendar id stored in "SysRPX" differs from
 * the current ones, or this year's decoration rows are missing. Otherwise everything is read from
 * the local tables.
 */
public class calendarMain extends MainMenu implements OnDateSelectedListener  {
    private final Calendar calendar = Calendar.getInstance();
    MaterialCalendarView widget;
    public static Constant prefUtils;
    /**
     * One shared instance: it is added to the widget in onCreate, and onDateSelected moves its
     * date and redraws, so replacing it with a new object would leave the old highlight in place.
     */
    private final OneDayDecorator oneDayDecorator = new OneDayDecorator();
    RecyclerView recyclerView;
    /**
     * Holds the month value of the decoration row being downloaded. storePhoto takes its file name
     * from this field, so it must be set before each storePhoto call.
     */
    public static String tempNameFile;
    public TextView calendar_title;
    public ImageView calendar_image;
    private View view;

    /*  Variabel untuk mendefinisikan Date,Month,Year */
    public int mYearcalldate;
    public int mMonthcalldate;
    public int mDaycalldate;
    /*  Variabel untuk mendefinisikan Date,Month,Year   */
    public static StringBuilder nowDates;
    public static StringBuilder nowYearMonth;
    public static StringBuilder nowMonth;
    public static StringBuilder nowYear;
    /**
     * Empty until onDateSelected stores the tapped day as yyyy-MM-dd. The button handler checks
     * for empty to decide which date it sends.
     */
    public static String nowDatesNoBuilder;
    /**
     * Year string saved in "SysRPX" after a successful holiday download; it is compared with
     * nowYear to choose between cached and downloaded data.
     */
    private String theYearCheck;

    /**
     * Static and replaced with a new adapter each time a month list is rebuilt.
     */
    public static ItemEventArrayAdapter itemAdapter;

    int lasty = 0;

    /**
     * Sent with both the holiday and the decoration requests.
     */
    public String strUser = "demo";
    public String strPassword = "demo";
    /**
     * Set in onCreate to the app data directory plus "/calendarImg". isInImageFolder returns false
     * while it is still null.
     */
    public static String imageCalendarPath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_main);
        // A null bundle means a fresh start, so the slide-in animation plays only then and not
        // when the activity is recreated.
        if (savedInstanceState == null) {
            overridePendingTransition(R.animator.anim_slide_in_left,
                    R.animator.anim_slide_out_left);
        }

        // Both stored values default to "" when missing, so on first run the cache check below
        // fails and a download is forced.
        SharedPreferences sp;
        sp = getSharedPreferences("SysRPX", Context.MODE_PRIVATE);
        cal_id = sp.getString("calendarid", "");
        theYearCheck = sp.getString("theYearCheck", "");

        // Kept static so the holiday callback can save its flags through it.
        prefUtils = new Constant(this);
        Date currentdate = new Date();
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(currentdate);

        /*    current year, month and day
         */
        mYearcalldate = newCalendar.get(Calendar.YEAR);
        mMonthcalldate = newCalendar.get(Calendar.MONTH);
        mDaycalldate = newCalendar.get(Calendar.DAY_OF_MONTH);

        // Reset on every create so the button sends today's date until a day is tapped.
        nowDatesNoBuilder = "";
        // For example, month index 8 and day 5 give pad(9) = "09" and pad(5) = "05", so the year
        // is followed by "-09-05".
        nowDates = new StringBuilder().append(mYearcalldate).append("-").append(pad(mMonthcalldate + 1)).append("-").append(pad(mDaycalldate));
        nowYearMonth = new StringBuilder().append(mYearcalldate).append("-").append(pad(mMonthcalldate + 1));
        nowMonth = new StringBuilder().append(pad(mMonthcalldate + 1));
        nowYear = new StringBuilder().append(mYearcalldate);


        calendar_title=(TextView)findViewById(R.id.calendar_title);
        calendar_image=(ImageView)findViewById(R.id.calendar_image);

        // mkdir creates only the last folder; any failure is swallowed, and later writes or reads
        // then just find no file.
        try {
            imageCalendarPath = getApplicationInfo().dataDir + "/calendarImg";
            File photo = new File(imageCalendarPath);
            if (!photo.exists()) {
                photo.mkdir();
            }
        } catch (Exception e) {
        }

        /*  Floating Action Button opens the event editor and
         *   hides or shows itself while the layout scrolls
         */

        final FloatingActionButton floatingActionButton=(FloatingActionButton)findViewById(R.id.floatingActionButton);
        // Starts the event editor and then finishes this screen straight away; onActivityResult
        // below does nothing with any result.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    Intent intent = new Intent(calendarMain.this, calendarEventActivity.class);
                    // nowDatesNoBuilder stays "" until a day is tapped. Until then the editor
                    // receives today's date as text (a String). After a tap it receives
                    // the picked day as a String.
                    if (nowDatesNoBuilder.isEmpty()) {
                        intent.putExtra("current_selected", nowDates.toString());
                    } else {
                        // The cast only picks the Serializable overload of putExtra; the stored
                        // value is still the String.
                        intent.putExtra("current_selected", (Serializable) nowDatesNoBuilder);
                    }
                    intent.putExtra("is_update", "N");
                    startActivityForResult(intent, 0);
                    calendarMain.this.finish();
            }
        });
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.scrolllayout);
        // Any move downwards (scrollY growing) hides the button; every other change, including
        // scrolling back up, shows it.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    floatingActionButton.hide();
                }
                else {
                    floatingActionButton.show();
                }
            }
        });

        inmainmenu = false;
        actnow=calendarMain.this;
        widget = (MaterialCalendarView) findViewById(R.id.calendarView);
        // Taps on a day are routed to onDateSelected below.
        widget.setOnDateChangedListener(this);
        widget.setShowOtherDates(MaterialCalendarView.SHOW_ALL);

        Calendar instance = Calendar.getInstance();
        widget.setSelectedDate(instance.getTime());

        // Both bounds use the current year, January 1 and December 31, so the widget cannot leave
        // this year and the month listener only sees its twelve months.
        Calendar instance1 = Calendar.getInstance();
        instance1.set(instance1.get(Calendar.YEAR), Calendar.JANUARY, 1);

        Calendar instance2 = Calendar.getInstance();
        instance2.set(instance2.get(Calendar.YEAR), Calendar.DECEMBER, 31);

        // set the calendar boundaries
        widget.state().edit()
                .setMinimumDate(instance1.getTime())
                .setMaximumDate(instance2.getTime())
                .commit();

        // Selector look, weekend highlight and the movable one-day highlight; holiday and event
        // decorators are added later, once data is known.
        widget.addDecorators(new MySelectorDecorator(this),new HighlightWeekendsDecorator(),oneDayDecorator);
        // Swiping between months is switched off.
        widget.setPagingEnabled(false);

        /* set Calendar on Monthchanged for Holidays, Holidays_Event and RPX Event
         */

        widget.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                calendar_image.setImageResource(0);

                // "M" gives the month without a leading zero (3), which is how the_month is
                // matched; "MM" gives "03" for the date prefix below.
                SimpleDateFormat bulanTanpaNol = new SimpleDateFormat("M");
                SimpleDateFormat bulan = new SimpleDateFormat("MM");
                SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");

                String monthNo = bulanTanpaNol.format(date.getDate());
                String bln = bulan.format(date.getDate());
                String tahun= yyyy.format(date.getDate());

                // Matches on the_month only, with no year, and reads at most one row.
                String sql="select * from t_calendar_deco where the_month='"+monthNo+"' limit 1";
                Cursor cur =dbrpxmobile.rawQuery(sql,null);

                if(cur.getCount()>0) {
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        String monthmsg = cur.getString(cur.getColumnIndex("message"));
                        String monthyear = cur.getString(cur.getColumnIndex("the_month"));

                        // The file name is the_month plus ".jpg", the same name storePhoto gave it
                        // when tempNameFile held that month.
                        File photo = new File(imageCalendarPath + "/" + monthyear + ".jpg");
                        if (photo.exists()) {
                            Bitmap monthBitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
                            calendar_image.setImageBitmap(monthBitmap);

                        }

                        // From Android N the flag taking overload of Html.fromHtml is used; older
                        // versions only have the single argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            calendar_title.setText(Html.fromHtml(monthmsg, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            calendar_title.setText(Html.fromHtml(monthmsg));

                        }
                        cur.moveToNext();
                    }


                }
                cur.close();

                // Year plus "-MM"; with the trailing % in the LIKE below it matches every
                // yyyy-MM-dd of that month.
                String bulantahun=tahun+"-"+bln;
                Date holiDates=null;
                Date datenumber=null;
                final ArrayList<ItemEventCalendar> itemEventCalendars=new ArrayList<>();
                final ArrayList<ItemEventCalendar> itemDetEventCalendars=new ArrayList<>();

                // group by gives one header row per date even when several entries share it,
                // ordered by date.
                String sqlStr="select * from t_holiday where date_holiday like '"+bulantahun+"%' group by date_holiday order by date_holiday asc";
                Cursor curs=dbrpxmobile.rawQuery(sqlStr,null);
                // Index of the current header. Header and its detail rows carry the same
                // "counter:" prefix; for example, the second date yields header "1:15" and details
                // "1:" plus each description.
                int counter=0;
                if(curs.getCount()>0) {
                    curs.moveToFirst();
                    while (!curs.isAfterLast()) {
                        String cal_date=curs.getString(curs.getColumnIndex("date_holiday"));
                        SimpleDateFormat sdfdates = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            holiDates=sdfdates.parse(cal_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            holiDates=null;
                        }

                        // "EEE" is the short weekday name in the device locale.
                        SimpleDateFormat namadays = new SimpleDateFormat("EEE");
                        String nmhari = namadays.format(holiDates);

                        SimpleDateFormat sdfdatenumber = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            datenumber=sdfdatenumber.parse(cal_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            datenumber=null;
                        }

                        // "d" drops the leading zero, so a stored "05" day becomes "5".
                        SimpleDateFormat no = new SimpleDateFormat("d");
                        String nos = no.format(datenumber);
                        String dates = sdfdatenumber.format(datenumber);


                        // here the calendar date name
                        itemEventCalendars.add(new ItemEventCalendar(counter + ":" + nos, nmhari, "",""));

                        // Bound argument; ordering by tipe_event keeps rows of the same type
                        // together under the header.
                        String sqlData="select * from t_holiday where date_holiday = ? order by tipe_event";
                        Cursor curDatas=dbrpxmobile.rawQuery(sqlData,new String[]{cal_date});
                        if(curDatas.getCount()>0) {
                            curDatas.moveToFirst();
                            while (!curDatas.isAfterLast()) {
                                String holidaydesc = curDatas.getString(curDatas.getColumnIndex("holiday_desc"));
                                String tipe_event = curDatas.getString(curDatas.getColumnIndex("tipe_event"));
                                itemDetEventCalendars.add(new ItemEventCalendar(counter + ":" + holidaydesc, tipe_event, "",dates));
                                curDatas.moveToNext();
                            }
                        }
                        curDatas.close();
                        counter++;
                        curs.moveToNext();
                    }
                }

                curs.close();

                // A new adapter over the fresh lists replaces the previous one each time.
                recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(calendarMain.this);
                itemAdapter=new ItemEventArrayAdapter(calendarMain.this,itemEventCalendars,itemDetEventCalendars);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setLayoutManager(new LinearLayoutManager(calendarMain.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(itemAdapter);

                itemAdapter.notifyDataSetChanged();

            }
        });

        // The client and holiday call are built on both paths, but the call is only enqueued on
        // the download path.
        StoreEndPoint storeEndPoint = ApiClient.getClient().create(StoreEndPoint.class);
        Call<HolidayResponse> call = storeEndPoint.getHoliday(strUser,strPassword);
        final Calendar calendar1 = Calendar.getInstance();

        // Local data is used only when the stored year equals this year, the stored calendar id
        // equals calendarid and this year's month images are stored. Otherwise holidays and month
        // images are downloaded again.
        if(theYearCheck.equals(nowYear.toString()) && cal_id.equals(calendarid)
                && DatabaseUtils.queryNumEntries(dbrpxmobile, "t_calendar_deco", "the_year=?", new String[]{nowYear.toString()}) > 0){
            ArrayList<CalendarDay> dates = new ArrayList<>();
            ArrayList<CalendarDay> customEvent = new ArrayList<>();
            // Cached path: every type except RPX_EVENT and PERSONAL_EVENT is drawn with
            // PersonalEventDecorator.
            Cursor cursorHoliday = dbrpxmobile.rawQuery("select * from t_holiday where tipe_event != 'RPX_EVENT' and tipe_event != 'PERSONAL_EVENT'", null);
            if (cursorHoliday.getCount() > 0) {
                cursorHoliday.moveToFirst();
                while (!cursorHoliday.isAfterLast()) {
                    String holiDateRaw = cursorHoliday.getString(cursorHoliday.getColumnIndex("date_holiday"));
                    String name_event = cursorHoliday.getString(cursorHoliday.getColumnIndex("holiday_desc"));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        calendar1.setTime(simpleDateFormat.parse(holiDateRaw));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    CalendarDay days = CalendarDay.from(calendar1);
                    dates.add(days);
                    cursorHoliday.moveToNext();
                }
            }
            cursorHoliday.close();

            // All dates collected above are drawn in red.
            widget.addDecorator(new PersonalEventDecorator(calendarMain.this,Color.RED,dates));

            // RPX_EVENT and PERSONAL_EVENT rows are drawn with EventDecorator.
            Cursor cursorHolidayPersonal = dbrpxmobile.rawQuery("select * from t_holiday where tipe_event == 'RPX_EVENT' OR tipe_event == 'PERSONAL_EVENT'", null);
            if (cursorHolidayPersonal.getCount() > 0) {
                cursorHolidayPersonal.moveToFirst();
                while (!cursorHolidayPersonal.isAfterLast()) {
                    String holiDateRaw = cursorHolidayPersonal.getString(cursorHolidayPersonal.getColumnIndex("date_holiday"));
                    String name_event = cursorHolidayPersonal.getString(cursorHolidayPersonal.getColumnIndex("holiday_desc"));
                    SimpleDateFormat simpleDateFormats = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        calendar1.setTime(simpleDateFormats.parse(holiDateRaw));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    CalendarDay days = CalendarDay.from(calendar1);
                    customEvent.add(days);
                    cursorHolidayPersonal.moveToNext();
                }
            }
            cursorHolidayPersonal.close();
            // RPX_EVENT and PERSONAL_EVENT days are drawn in blue.
            widget.addDecorator(new EventDecorator(Color.BLUE,customEvent));

            // Two-digit current month, for example "03"; load_image turns it into 3 to match
            // the_month.
            nowMonth = new StringBuilder().append(pad(mMonthcalldate+1));
            // Image and title come straight from the stored rows here, with no network wait.
            load_image();
            // Same month list as in the month listener, built for the current year and month.
            String strSQL1 = "select * from t_holiday where date_holiday like '"+nowYearMonth.toString()+"%' group by date_holiday order by date_holiday asc";
            Cursor mCursor1 = dbrpxmobile.rawQuery(strSQL1, null);

            Date holiDates=null;

            int counter=0;
            final ArrayList<ItemEventCalendar> itemEventCalendars=new ArrayList<>();
            final ArrayList<ItemEventCalendar> itemDetEventCalendars=new ArrayList<>();

            if (mCursor1.getCount() > 0) {
                mCursor1.moveToFirst();
                while (!mCursor1.isAfterLast()) {
                    String holiDateRaw = mCursor1.getString(mCursor1.getColumnIndex("date_holiday"));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        holiDates=simpleDateFormat.parse(holiDateRaw);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holiDates=null;
                    }

                    SimpleDateFormat namadays = new SimpleDateFormat("EEE");
                    String nmhari = namadays.format(holiDates);

                    SimpleDateFormat sdfdatenumber = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        holiDates=sdfdatenumber.parse(holiDateRaw);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holiDates=null;
                    }

                    SimpleDateFormat no = new SimpleDateFormat("d");
                    String nos = no.format(holiDates);
                    String dates1 = sdfdatenumber.format(holiDates);


                    // here the calendar date name
                    itemEventCalendars.add(new ItemEventCalendar(counter + ":" + nos, nmhari, "",""));

                    String sqlData="select * from t_holiday where date_holiday = ? order by tipe_event";
                    Cursor curDatas=dbrpxmobile.rawQuery(sqlData,new String[]{holiDateRaw});
                    if(curDatas.getCount()>0) {
                        curDatas.moveToFirst();
                        while (!curDatas.isAfterLast()) {
                            String holidaydesc = curDatas.getString(curDatas.getColumnIndex("holiday_desc"));
                            String tipe_event = curDatas.getString(curDatas.getColumnIndex("tipe_event"));
                            itemDetEventCalendars.add(new ItemEventCalendar(counter + ":" + holidaydesc, tipe_event, "",dates1));
                            curDatas.moveToNext();
                        }
                    }
                    curDatas.close();
                    counter++;
                    mCursor1.moveToNext();
                }


            }
            // Close Cursor
            mCursor1.close();

            recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            itemAdapter=new ItemEventArrayAdapter(this,itemEventCalendars,itemDetEventCalendars);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(itemAdapter);

            itemAdapter.notifyDataSetChanged();

        }else {
            // Download path: the holiday and decoration requests run side by side, and each
            // callback updates its own table and view.
            call.enqueue(new Callback<HolidayResponse>() {
                @Override
                public void onResponse(Call<HolidayResponse> call, Response<HolidayResponse> response) {
                    // Retrofit gives a null body for non-2xx answers, so nothing is saved or drawn
                    // then.
                    HolidayResponse event = response.body();

                    ArrayList<CalendarDay> dates = new ArrayList<>();
                    ArrayList<CalendarDay> customEvent = new ArrayList<>();

                    Calendar calendar = Calendar.getInstance();

                    // An HTTP error status leaves no body.
                    if (event != null && event.getSuccess() == true) {

                        // Flags are saved before the rows are written. The next start still
                        // downloads again unless this year's decoration rows also exist.
                        prefUtils.saveBoolean("isDownload", true);
                        prefUtils.saveString("year", nowYear.toString());

                        SharedPreferences.Editor edt = getSharedPreferences("SysRPX", Context.MODE_PRIVATE).edit();
                        edt.putString("calendarid", calendarid);
                        edt.putString("theYearCheck", nowYear.toString());
                        edt.commit();

                        // Every row except the user's PERSONAL_EVENT entries is dropped; server
                        // rows then replace them.
                        dbrpxmobile.execSQL("DELETE FROM t_holiday where tipe_event <> 'PERSONAL_EVENT'");

                        for (int i = 0; i < event.getDATA().size(); i++) {
                            String holiDateRaw = event.getDATA().get(i).getDATEHOLIDAY().toString();
                            String tipe_events = event.getDATA().get(i).getTIPEEVENT().toString();

                            // Single quotes are doubled for the SQL literal, so a description such
                            // as New Year's is stored as New Year''s.
                            String stringInsert = "insert or replace into t_holiday (date_holiday, holiday_desc, tipe_event) values ('" +
                                    event.getDATA().get(i).getDATEHOLIDAY().toString().replace("'", "''") + "','" +
                                    event.getDATA().get(i).getHOLIDAYDESC().toString().replace("'", "''") + "','" +
                                    event.getDATA().get(i).getTIPEEVENT().toString().replace("'", "''") + "')";
                            dbrpxmobile.execSQL(stringInsert);

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                calendar.setTime(simpleDateFormat.parse(holiDateRaw));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            CalendarDay days = CalendarDay.from(calendar);
                            // On this path only HOLIDAY_EVENT days are red; every other server
                            // type goes to the blue list.
                            if (tipe_events.equals("HOLIDAY_EVENT")) {
                                dates.add(days);
                            } else {
                                customEvent.add(days);
                            }
                        }

                        widget.addDecorator(new PersonalEventDecorator(calendarMain.this, Color.RED, dates));
                        // Personal entries survived the delete above, so they are read back from
                        // the table and added to the blue list.
                        Cursor mCursor2 = dbrpxmobile.rawQuery("select * from t_holiday where tipe_event == 'PERSONAL_EVENT'", null);

                        if (mCursor2.getCount() > 0) {
                            mCursor2.moveToFirst();
                            while (!mCursor2.isAfterLast()) {
                                String holiDateRaw = mCursor2.getString(mCursor2.getColumnIndex("date_holiday"));
                                String name_event = mCursor2.getString(mCursor2.getColumnIndex("holiday_desc"));
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    calendar.setTime(simpleDateFormat.parse(holiDateRaw));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                CalendarDay days = CalendarDay.from(calendar);
                                customEvent.add(days);
                                mCursor2.moveToNext();
                            }
                        }

                        // Close Cursor
                        mCursor2.close();

                        widget.addDecorator(new EventDecorator(Color.BLUE, customEvent));
                        // Builds the current month's list from the freshly written table, as the
                        // cached path does.
                        String strSQL = "select * from t_holiday where date_holiday like '"+nowYearMonth.toString()+"%' group by date_holiday order by date_holiday asc";
                        Cursor mCursor = dbrpxmobile.rawQuery(strSQL, null);

                        Date holiDate=null;

                        int counterData=0;
                        final ArrayList<ItemEventCalendar> itemEventCalendars=new ArrayList<>();
                        final ArrayList<ItemEventCalendar> itemDetEventCalendars=new ArrayList<>();

                        if (mCursor.getCount() > 0) {
                            mCursor.moveToFirst();
                            while (!mCursor.isAfterLast()) {
                                String holiDateRaw = mCursor.getString(mCursor.getColumnIndex("date_holiday"));
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    holiDate=simpleDateFormat.parse(holiDateRaw);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    holiDate=null;
                                }

                                SimpleDateFormat namadays = new SimpleDateFormat("EEE");
                                String nmhari = namadays.format(holiDate);

                                SimpleDateFormat sdfdatenumber = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    holiDate=sdfdatenumber.parse(holiDateRaw);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    holiDate=null;
                                }

                                SimpleDateFormat no = new SimpleDateFormat("d");
                                String nos = no.format(holiDate);
                                String dates1 = sdfdatenumber.format(holiDate);



                                // here the calendar date name
                                itemEventCalendars.add(new ItemEventCalendar(counterData + ":" + nos, nmhari, "",""));

                                String sqlData="select * from t_holiday where date_holiday = ? order by tipe_event";
                                Cursor curDatas=dbrpxmobile.rawQuery(sqlData,new String[]{holiDateRaw});
                                if(curDatas.getCount()>0) {
                                    curDatas.moveToFirst();
                                    while (!curDatas.isAfterLast()) {
                                        String holidaydesc = curDatas.getString(curDatas.getColumnIndex("holiday_desc"));
                                        String tipe_event = curDatas.getString(curDatas.getColumnIndex("tipe_event"));
                                        itemDetEventCalendars.add(new ItemEventCalendar(counterData + ":" + holidaydesc, tipe_event, "",dates1));
                                        curDatas.moveToNext();
                                    }
                                }
                                curDatas.close();
                                counterData++;
                                mCursor.moveToNext();
                            }


                        }
                        // Close Cursor
                        mCursor.close();

                        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(calendarMain.this);
                        itemAdapter=new ItemEventArrayAdapter(calendarMain.this,itemEventCalendars,itemDetEventCalendars);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setLayoutManager(new LinearLayoutManager(calendarMain.this));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(itemAdapter);

                        itemAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<HolidayResponse> call, Throwable t) {
                    // Only logged. No preference was saved, so the next start tries the download
                    // again.
                    Log.e("Holiday Error", String.valueOf(t.getMessage()));
                }
            });


            /*
            Handle calendar image
             */
            Call<CalendarResponse> calendarResponseCall =storeEndPoint.getCalendarDeco(strUser,strPassword);
            // The dialog is dismissed on every answer and on network failure.
            waitdialog= ProgressDialog.show(this, "", "Loading Image, please wait...",true);

            calendarResponseCall.enqueue(new Callback<CalendarResponse>() {
                @Override
                public void onResponse(Call<CalendarResponse> call, Response<CalendarResponse> response) {
                    // The dialog is dismissed before the body is checked, so it closes even when
                    // the answer carries no data.
                    if(waitdialog.isShowing()){
                        waitdialog.dismiss();
                    }

                    // An HTTP error status leaves no body. t_calendar_deco is replaced only by a
                    // successful answer.
                    CalendarResponse event = response.body();
                    if (event != null && event.getSuccess() == true) {
                        // All decoration rows, of any year, are removed before the new set is
                        // inserted.
                        dbrpxmobile.execSQL("delete from t_calendar_deco; ");

                        for (int i = 0; i < event.getDATA().size(); i++) {
                            // Must be set before storePhoto below, which builds the file path from
                            // this field.
                            tempNameFile = event.getDATA().get(i).getTheMonth().toString();

                            File photo = new File(imageCalendarPath + "/"+tempNameFile+".jpg");

                            // An existing file is deleted only when its canonical path lies inside
                            // the image folder.
                            if (photo.exists() && isInImageFolder(photo)) {
                                photo.delete();
                            }

                            // When no bitmap is decoded, no file is written but the row is still
                            // inserted, and that month then shows a title without an image.
                            Bitmap bm = decodeBase64(event.getDATA().get(i).getUrl().toString());
                            if(bm!=null) {
                                storePhoto(bm,"");
                            }


                            // id and the_month both receive the month value; the month listener
                            // and load_image look rows up by the_month.
                            String stringInsert="insert into t_calendar_deco (id, the_year, the_month , message, message2) values ('"+
                                    event.getDATA().get(i).getTheMonth().toString().replace("'","''")+"','"+
                                    (event.getDATA().get(i).getTheYear().toString().replace("'","''"))+"','"+
                                    (event.getDATA().get(i).getTheMonth().toString().replace("'","''"))+"','"+
                                    event.getDATA().get(i).getMessage().toString().replace("'","''")+"','"+
                                    event.getDATA().get(i).getMessage2().toString().replace("'","''")+"')";

                            dbrpxmobile.execSQL(stringInsert);
                        }
                        // Runs after every row is inserted, so the current month's image and title
                        // appear once the download ends.
                        load_image();
                    }
                }

                @Override
                public void onFailure(Call<CalendarResponse> call, Throwable t) {
                    if(waitdialog.isShowing()){
                        waitdialog.dismiss();
                    }

                }
            });
        }

        ganti_bahasa();

    }

    /**
     * Shows the image and title for nowMonth. Integer.valueOf strips the leading zero, so "03"
     * queries the_month = '3', the form the month listener also uses.
     */
    public void load_image(){
        String sqlImage="select * from t_calendar_deco where the_month='"+Integer.valueOf(nowMonth.toString()).intValue()+"' limit 1";

        Cursor cur = dbrpxmobile.rawQuery(sqlImage, null);
        // Cleared first so a month without a file shows no old image.
        calendar_image.setImageResource(0);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String monthmsg = cur.getString(cur.getColumnIndex("message"));
                String monthyr = cur.getString(cur.getColumnIndex("the_month"));


                File photo = new File(imageCalendarPath + "/" + monthyr + ".jpg");
                if (photo.exists()) {
                    Bitmap monthBitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
                    calendar_image.setImageBitmap(monthBitmap);

                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    calendar_title.setText(Html.fromHtml(monthmsg, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    calendar_title.setText(Html.fromHtml(monthmsg));
                }
                cur.moveToNext();
            }


        }
        cur.close();
    }
   

    /* on Date Selected Method
     * Loop on Click to Widget Calendar By
     * Monthly Loops
     */

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date,boolean b ) {

        // where we set and remove a DayViewDecorator
        oneDayDecorator.setDate(date.getDate());
        // The decorator's date changed in place, so the widget must be told to apply decorators
        // again.
        widget.invalidateDecorators();

        // Read by the add button to open the editor on this day.
        nowDatesNoBuilder = new SimpleDateFormat("yyyy-MM-dd").format(date.getDate());
        String bulantahun = new SimpleDateFormat("yyyy-MM").format(date.getDate());
        // Tapped day without a leading zero, passed into every header row of this list.
        String pkday = new SimpleDateFormat("d").format(date.getDate());


        Date holiDates = null;
        Date datenumber = null;
        final ArrayList<ItemEventCalendar> itemEventCalendars = new ArrayList<>();
        final ArrayList<ItemEventCalendar> itemDetEventCalendars = new ArrayList<>();

        String sqlStr = "select * from t_holiday where date_holiday like '" + bulantahun + "%' group by date_holiday order by date_holiday asc";

        Cursor curs = dbrpxmobile.rawQuery(sqlStr, null);
        int counter = 0;
        if (curs.getCount() > 0) {
            curs.moveToFirst();
            while (!curs.isAfterLast()) {
                String cal_date = curs.getString(curs.getColumnIndex("date_holiday"));
                SimpleDateFormat sdfdates = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    holiDates = sdfdates.parse(cal_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    holiDates = null;
                }

                SimpleDateFormat namadays = new SimpleDateFormat("EEE");
                String nmhari = namadays.format(holiDates);

                SimpleDateFormat sdfdatenumber = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    datenumber = sdfdatenumber.parse(cal_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    datenumber = null;
                }

                SimpleDateFormat no = new SimpleDateFormat("d");
                String nos = no.format(datenumber);
                String dates = sdfdatenumber.format(datenumber);


                // here the calendar date name
                itemEventCalendars.add(new ItemEventCalendar(counter + ":" + nos, nmhari, pkday,""));

                String sqlData = "select * from t_holiday where date_holiday = ? order by tipe_event";
                Cursor curDatas = dbrpxmobile.rawQuery(sqlData, new String[]{cal_date});
                if (curDatas.getCount() > 0) {
                    curDatas.moveToFirst();
                    while (!curDatas.isAfterLast()) {
                        String holidaydesc = curDatas.getString(curDatas.getColumnIndex("holiday_desc"));
                        String tipe_event = curDatas.getString(curDatas.getColumnIndex("tipe_event"));
                        itemDetEventCalendars.add(new ItemEventCalendar(counter + ":" + holidaydesc, tipe_event, "", dates));
                        curDatas.moveToNext();
                    }
                }
                curDatas.close();
                counter++;
                curs.moveToNext();
            }
        }

        curs.close();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        itemAdapter = new ItemEventArrayAdapter(this, itemEventCalendars, itemDetEventCalendars);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemAdapter);

        itemAdapter.notifyDataSetChanged();

    }


    /**
     * Canonical paths resolve "..", "." and links before comparing. The base ends with a
     * separator, so a sibling folder such as "calendarImg2" does not match, and a name like "../x"
     * resolves outside and gives false.
     */
    private static boolean isInImageFolder(File file) {
        if (imageCalendarPath == null) {
            return false;
        }
        try {
            String base = new File(imageCalendarPath).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Two-digit form for months and days: 7 becomes "07", 12 stays "12".
     */
    public static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    @Override
    public void storePhoto (Bitmap bm,String tipe)
    {

        String path = imageCalendarPath+"/"+tempNameFile+".jpg";

        File dir = new File(path);

        // Nothing is written when the built path falls outside the image folder, for example when
        // tempNameFile holds "../".
        if (!isInImageFolder(dir))
            return;

        if(dir.exists())
            dir.delete();

        try {

            FileOutputStream fOut = new FileOutputStream(dir);


            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bm.compress(Bitmap.CompressFormat.PNG, 90, fOut);

            fOut.close();

        }catch (IOException e){}


    }

    /**
     * Closes the screen with the right-hand slide animation.
     */
    public void keluar(View view) {

        finish();
        overridePendingTransition(R.animator.anim_slide_in_right,
                R.animator.anim_slide_out_right);
    }


    @Override
    public void onBackPressed() {
        // Back goes through keluar so the same exit animation plays.
        keluar(view);
        return;
    }

    private void ganti_bahasa() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
