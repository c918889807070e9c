/*
 * Shows the user's shipments in a paged list and lets the user look up one airwaybill (AWB) for
 * clearance or status. On open, getData runs getData_internet on a worker thread. That runnable
 * asks the tarik_my_shipment2 SOAP method for page mCurrentPage, appends the rows to
 * list_my_shipment on the UI thread and advances the page; scrolling to the end requests the next
 * page. The refresh path runs get_list instead, which stores shipments from tarik_my_shipment in
 * the local t_my_shipment table, fetches status for recent ones and rebuilds the list from that
 * table. Enter, find_loc, a scan, a row tap or a popup pick each call get_tracking_detail, which
 * records the AWB in t_last10awblist and starts checkAWBClearance.
 */
package com.qualavel.mobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class menu_my_shipment extends menu_module {
    /**
     * Spinner for page fetches; getData shows it, and the fetch's UI-thread post dismisses it on
     * success and on each failure path.
     */
    private ProgressDialog mLoading;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here from
     * worker threads run on the UI thread.
     */
    Handler mHandler = new Handler();
    /**
     * Key handed to update_checked_information each time refresh_menu starts a refresh.
     */
    final String jenis_data_refresh_awb = "jenis_data_refresh_awb";
    /**
     * Copied from vuser in onCreate and refresh, with null turned into "". It is sent as
     * email_address and stored in the account_no column of t_my_shipment.
     */
    static String user_rpx_mobile = "";
    /**
     * Copied from vaccountno in onCreate and refresh, with null turned into "", and sent as the
     * account_no SOAP field.
     */
    static String account_no = "";
    /**
     * Static so the long-press dialog, key listener, popup and get_tracking_detail all reach the
     * same input box.
     */
    static EditText ed_awb;
    /**
     * Title and message for alert_box. MsgBoxLocal writes them on the worker thread and alert_box
     * reads them later on the UI thread.
     */
    static String judul = "";
    static String isi_msg = "";
    /**
     * The LIKE query built by munculin_list_awb. It is run once to count matches and again by
     * get_dataadapter to fill the popup.
     */
    static String querypopup;
    /**
     * Points at the adapter shown for real rows; tampilkan_dilistview swaps in a new one, and
     * getData_internet compares it with the list view's current adapter.
     */
    ViewDataAdapterMyShipment adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_my_shipment);
        MainMenu.inmainmenu=false;
        MainMenu.actnow=this;
        // The bundle is null only on a fresh start, so the slide-in plays when the screen is
        // opened but not when it is recreated.
        if (savedInstanceState == null) {
            overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
        }

        // Paging restarts on each creation, so the first getData below asks for page 1.
        isLoadMore = false;
        mCurrentPage = 1;

        // An empty user makes select_my_shipment return no rows, so the database-built list then
        // shows only the placeholder.
        if (vuser == null) {
            user_rpx_mobile = "";
        } else {
            user_rpx_mobile = vuser;
        }

        if (vaccountno == null) {
            account_no = "";
        } else {
            account_no = vaccountno;
        }
        final LinearLayout layout_atas = (LinearLayout) findViewById(R.id.layout_atas);
        // Heights are read in posted runnables because a view has no height until it is laid out.
        // The two heights add up in lheight, which places the recent-AWB popup just below the
        // header and input box.
        layout_atas.post(new Runnable() {
            public void run() {
                lheight += layout_atas.getHeight();
            }
        });
        ed_awb = (EditText) findViewById(R.id.ed_awb);
        ed_awb.post(new Runnable() {
            public void run() {
                lheight += ed_awb.getHeight();
            }
        });


        // Long-press offers two actions, and returning true stops the press from also opening the
        // text selection menu.
        ed_awb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                final CharSequence[] items = {"Paste from Clipboard", "Scan Barcode"};
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("What would you like to do ?").setIcon(R.drawable.icon);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Paste from Clipboard")) {
                            // Before Honeycomb only the text-only clipboard service exists; later
                            // versions use ClipData and paste only when a primary clip is present.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                String pasteData = clipboard.getText().toString();
                                ed_awb.setText(pasteData);
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                if (clipboard.hasPrimaryClip()) {
                                    android.content.ClipData.Item item2 = clipboard.getPrimaryClip().getItemAt(0);
                                    String pasteData = item2.coerceToText(menu_my_shipment.this).toString(); // a link or intent pastes as its text
                                    ed_awb.setText(pasteData);
                                }
                            }

                        } else if (items[item].equals("Scan Barcode")) {
                            // The scan uses request code 101, the code onActivityResult handles as
                            // a scan result.
                            v.requestFocus();
                            scanbarcode(v, 101);
                        }
                    }
                });
                builder.show();
                return true;
            }
        });

        // A tap on the AWB box offers the last ten picked AWBs that contain its text.
        ed_awb.setOnClickListener(v -> munculin_list_awb(ed_awb.getText().toString()));

        ed_awb.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter on non-blank text starts a lookup, so one press does not
                // trigger on both down and up. Returning true consumes the key so no newline
                // reaches the box.
                if (!ed_awb.getText().toString().trim().equals("") && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    get_tracking_detail(ed_awb.getText().toString(), "");
                    return true;
                }
                return false;
            }
        });

        // The spinner must exist before getData, which shows it.
        mLoading = new ProgressDialog(this);
        mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mLoading.setMessage("Loading....");
        list_my_shipment.clear();
        // The adapter is created below, after this call returns. The worker delivers its rows with
        // runOnUiThread, which from another thread queues behind onCreate, so the adapter is in
        // place before they arrive.
        getData();

        adapter = new ViewDataAdapterMyShipment(this, list_my_shipment);
        ListView list_view = (ListView) findViewById(R.id.dataList_menu_my_shipment);
        // The empty view shows whenever the adapter reports zero rows.
        list_view.setEmptyView(findViewById(R.id.empty_list_view));
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                // The position indexes list_my_shipment, which this view's adapter reads.
                get_tracking_detail(position);
            }

        });

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItm, int visibleItm, int totalItm) {
                // lastItem counts rows up to the bottom of the screen. With firstVisibleItm 10 and
                // visibleItm 8 it is 18. For a list of 21, reaching 18 (21 − 3) clears isLoadMore,
                // so a later scroll to the end can load again. For a list of 18 it equals the
                // total and triggers a load.
                int lastItem = firstVisibleItm + visibleItm;
                if(lastItem == totalItm - 3) {
                    isLoadMore = false;
                }
                // firstVisibleItm != 0 keeps a list that fits on one screen from loading.
                // isLoadMore stops repeated loads while the user rests at the end; it stays set
                // until the user is again exactly three rows from the end.
                if (lastItem == totalItm && !isLoadMore && firstVisibleItm != 0) {
                    isLoadMore = true;
                    mLoading.show();
                    // After 1.5 s getData starts the next page on its thread. The page's own UI
                    // post calls notifyDataSetChanged again when its rows arrive.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            getData();
                            adapter.notifyDataSetChanged();
                            mLoading.dismiss();
                        }
                    }, 1500);
                }
            }
        });
        ganti_bahasa();
    }

    /**
     * Handler for the search control. A blank box does nothing; otherwise the keyboard is hidden
     * first so it does not cover the next screen.
     */
    public void find_loc(View v) {
        if (!ed_awb.getText().toString().trim().equals("")) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ed_awb.getWindowToken(), 0);

            get_tracking_detail(ed_awb.getText().toString(), "");
        }
    }

    /**
     * Shares request code 101 with the long-press scan, so both results take the same path in
     * onActivityResult.
     */
    public void buka_barcode(View v) {
        scanbarcode(v, 101);
    }

    /**
     * mCurrentPage is read by the worker when it builds its request, so the number in effect when
     * the thread runs is the page fetched.
     */
    private void getData() {
        this.mLoading.show();
        new Thread(new getData_internet()).start();
    }

    /**
     * Returns a one-element list holding an empty string, given to get_dataadapter for the
     * recent-AWB popup.
     */
    public List<String> default_empty() {
        List<String> ls = new ArrayList<String>();
        ls.clear();
        ls.add("");
        return ls;
    }

    protected void munculin_list_awb(String awb) {
        // Quotes are doubled so typed text stays inside the SQL literal: AB'C becomes '%AB''C%'.
        // The text can match anywhere in a stored AWB, and the newest pick comes first.
        querypopup = "SELECT awb FROM t_last10awblist  where awb like '%" + String.valueOf(awb).replace("'", "''") + "%' order by lastpick desc";
        Cursor c = dbrpxmobile.rawQuery(querypopup, null);
        // The cursor is only used to count matches; with none, no popup opens and the cursor is
        // still closed below.
        if (c.getCount() > 0) {
            // On the first call popupWindow is still null, so isShowing throws and the empty catch
            // lets the new dialog be built.
            try {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } catch (Exception e) {
            }
            popupWindow = new Dialog(this, R.style.NewDialog);
            popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Position at 8 px in from the left and 8 px below the header and input heights summed
            // in lheight.
            popupWindow.getWindow().getAttributes().x = 8;
            popupWindow.getWindow().getAttributes().y = lheight + 8;
            popupWindow.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
            popupWindow.setContentView(R.layout.popup_list_myshipment);

            // popup size is derived from the width of a 12-digit airwaybill at 20dp
            float textSize = getApplicationContext().getResources().getDisplayMetrics().density * 20.0f;
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            float lebar = paint.measureText("888899998888");
            popupWindow.getWindow().setLayout(Math.round(lebar) + 10, Math.round(lebar) * 2);
            popupWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.getWindow().getAttributes().windowAnimations = R.style.NewDialog;
            popupWindow.setCancelable(true);
            popupWindow.setCanceledOnTouchOutside(true);

            list_awb_myshipment = (ListView) popupWindow.findViewById(R.id.list_awb_myshipment);
            adapterlistawb = get_dataadapter(querypopup, "awb", default_empty(), "list");
            list_awb_myshipment.setAdapter(adapterlistawb);
            list_awb_myshipment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                    // The box is filled before get_tracking_detail reads its text; the call then
                    // clears it again.
                    ed_awb.setText(adapterlistawb.getItem(position));
                    get_tracking_detail(ed_awb.getText().toString(), "");
                    popupWindow.dismiss();
                }
            });
            popupWindow.show();
        }
        c.close();
    }


    static ListView list_awb_myshipment;
    /**
     * Static so the next munculin_list_awb call can dismiss a popup that is still open.
     */
    static Dialog popupWindow;
    ArrayAdapter<String> adapterlistawb;
    /**
     * Full refresh on a worker thread: pulls the user's shipments into t_my_shipment, fetches
     * status for recent ones, then posts tampilkan to rebuild the list from the table. bar must be
     * built by refresh_menu before this starts. Every exit dismisses bar and posts tampilkan, so
     * the stored list is shown even on failure.
     */
    class get_list implements Runnable {
        /**
         * Runs on the worker thread, so the alert is posted to the UI thread through mHandler
         * instead of being shown here.
         */
        public void MsgBoxLocal(String judul, String isi_msg) {
            menu_my_shipment.judul = judul;
            menu_my_shipment.isi_msg = isi_msg;
            mHandler.post(new alert_box());
        }

        @Override
        public void run() {
            // With no network nothing is fetched and the list is rebuilt from what is already
            // stored.
            if (!is_NetworkAvailable()) {
                MsgBoxLocal("Info", "No Connection");
                bar.dismiss();
                mHandler.post(new tampilkan());
                return;
            }

            // Progress moves 1, 2, 3 through fetch, parse and store. Max is then reset to stored
            // rows + 3, so each checked shipment adds one: with 5 rows the bar ends at 8.
            bar.setMax(100);
            bar.setProgress(1);
            String hasil_soap = "";
            TelephonyManager telephonyManager= (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(menu_my_shipment.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Without READ_PHONE_STATE the refresh stops here, before any request is made,
                // and shows the stored list.
                bar.dismiss();
                mHandler.post(new tampilkan());
                return;
            }
            String imei = "";
            String phone_number = "";
            // If getDeviceId throws, both values stay "". If only getLine1Number throws, the IMEI
            // already read is reset to "".
            try {
                imei = telephonyManager.getDeviceId();
                phone_number = telephonyManager.getLine1Number();
            } catch (Exception e) {
                imei = "";
            }

            String URL = MainMenu.rpx_mobileWSDL;
            String METHOD_NAME = "tarik_my_shipment";
            String[] namafield = {"user", "password", "imei_no", "phone_no", "account_no", "email_address"};
            String[] isifield = {MainMenu.userAPI, MainMenu.passAPI, imei, phone_number, account_no, user_rpx_mobile};
            try {
                hasil_soap=getSoap(URL,METHOD_NAME,namafield,isifield);
                // getSoap's "Error" and an empty reply are both treated as a failed connection.
                if (hasil_soap.equals("Error") || hasil_soap.equals("")) {
                    MsgBoxLocal("Info", "Can't connect to server");
                    bar.dismiss();
                    mHandler.post(new tampilkan());
                    return;
                }
            } catch (Exception e) {
                String errmsg = e.getMessage();
                MsgBoxLocal("Info", "Fail. Process Aborted. " + errmsg);
                bar.dismiss();
                mHandler.post(new tampilkan());
                return;
            }
            bar.setProgress(2);

            Document doc = null;
            doc = MainMenu.XMLfromString(hasil_soap);
            // Each DATA element is one shipment, and ambil_isi_field_xml reads field i of it.
            // Apostrophes are turned into spaces in every field.
            NodeList nodes = doc.getElementsByTagName("DATA");
            Integer i = 0;
            Integer j = nodes.getLength();

            while (i < j) {

                String awb = ambil_isi_field_xml(nodes, "awb", i).replace("'", " ");
                String ship_date = ambil_isi_field_xml(nodes, "ship_date", i).replace("'", " ");
                String origin = ambil_isi_field_xml(nodes, "origin", i).replace("'", " ");
                String destination = ambil_isi_field_xml(nodes, "dest", i).replace("'", " ");
                String shipment_type = ambil_isi_field_xml(nodes, "shipment_type", i).replace("'", " ");
                String request_no = ambil_isi_field_xml(nodes, "request_no", i).replace("'", " ");

                // Both timestamps come from the same instant, so created and last-checked times
                // are equal for a row written here.
                Date dNowTime = new Date();
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date_created = ft.format(dNowTime);
                String ladatetime = ft.format(dNowTime);

                // Rows with an empty awb are skipped.
                if (!awb.equals("")) {
                    // The key is awb, user and shipment_type. An existing row is deleted and
                    // written again, so server values and fresh timestamps replace the old ones
                    // and one row per key remains.
                    String q = "SELECT * FROM t_my_shipment where awb=? and " +
                            "account_no=? and shipment_type=?";
                    Cursor c = MainMenu.dbrpxmobile.rawQuery(q, new String[]{awb, user_rpx_mobile, shipment_type});
                    if (c.getCount() == 0) {
                        q = "insert into t_my_shipment (shipment_type, account_no, ship_date, awb, origin, dest, datetime_created, last_tracking_check_datetime,request_no)" +
                                " values (?,?,?,?,?,?,?,?,?)";
                        MainMenu.dbrpxmobile.execSQL(q, new Object[]{shipment_type, user_rpx_mobile, ship_date, awb, origin,
                                destination, date_created, ladatetime, request_no});
                    } else {
                        q = "delete from t_my_shipment where awb=? and account_no=? and shipment_type=?";
                        MainMenu.dbrpxmobile.execSQL(q, new Object[]{awb, user_rpx_mobile, shipment_type});

                        q = "insert into t_my_shipment (shipment_type, account_no, ship_date, awb, origin, dest, datetime_created, last_tracking_check_datetime,request_no)" +
                                " values (?,?,?,?,?,?,?,?,?)";
                        MainMenu.dbrpxmobile.execSQL(q, new Object[]{shipment_type, user_rpx_mobile, ship_date, awb, origin,
                                destination, date_created, ladatetime, request_no});
                    }
                    c.close();
                }

                i++;
            }
            bar.setProgress(3);

            // Returns no rows when the user is empty, so the status loop is skipped.
            Cursor cursor = select_my_shipment();
            bar.setMax(cursor.getCount() + 3);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String awb = cursor.getString(cursor.getColumnIndex("awb"));
                    String ship_date = cursor.getString(cursor.getColumnIndex("ship_date"));
                    // ship_date is parsed as English month name, day, year. A value that does not
                    // parse, such as the empty date written by import_from_create_shipment, skips
                    // the status check through the ParseException catch.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                    Date dNowTime = new Date();
                    Date date = null;
                    try {
                        date = sdf.parse(ship_date);
                        // Only shipments shipped less than 20 days ago are checked. Shipped 25
                        // days ago, date + 20 is 5 days in the past, so it is skipped.
                        Date date_add = addDays(date, 20);
                        if (date_add.after(dNowTime)) {
                            // An AWB that already has a stored POD status is not queried again.
                            // Others are fetched with send_wsdl_status_awb and stored by
                            // update_db_status_awb.
                            String q = "select * from t_status_awb where awb=? and tracking_status_id = 'POD'";
                            Cursor c = MainMenu.dbrpxmobile.rawQuery(q, new String[]{awb});
                            if (c.getCount() == 0) {
                                String hsl = send_wsdl_status_awb(awb);
                                update_db_status_awb(hsl, awb,false);
                            }
                            c.close();
                        }
                    } catch (ParseException e) {
                    }
                    bar.incrementProgressBy(1);
                    cursor.moveToNext();
                }
            }

            // The dialog is dismissed before the UI-thread rebuild is posted, and the cursor is
            // closed after.
            bar.dismiss();
            mHandler.post(new tampilkan());
            cursor.close();
        }
    }

    /**
     * Shows whatever judul and isi_msg hold when it runs, not when it was posted. The OK button
     * only closes the alert.
     */
    class alert_box implements Runnable {
        @Override
        public void run() {
            AlertDialog alertDialog = new AlertDialog.Builder(menu_my_shipment.this).create();
            alertDialog.setTitle(judul);
            alertDialog.setMessage(isi_msg);
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Backing list shared by reference with ViewDataAdapterMyShipment, so clearing or adding then
     * notifying updates the screen. A real row has "isi" = "ada_data" and keeps the raw AWB in
     * "awb_data"; the placeholder has only "isi" and "image_drawable".
     */
    ArrayList<HashMap<String, String>> list_my_shipment = new ArrayList<HashMap<String, String>>();


    private void ganti_bahasa() {
        TextView lb = (TextView) findViewById(R.id.textView1);
        TextView ed = (TextView) findViewById(R.id.ed_awb);

    }

    @Override
    public void onBackPressed() {
        // Back goes through keluar so leaving plays the slide-right animation.
        keluar(null);
    }


    /**
     * Copies this user's t_shipment_history rows flagged 'Y' into t_my_shipment, then flags each
     * 'N' so it is taken once. is_rpx "Y" gives type "D", anything else "I". The existence check
     * uses user and awb only, not shipment_type, and inserted rows get empty ship_date, origin,
     * dest and request_no.
     */
    public void import_from_create_shipment() {
        String q = "SELECT * FROM t_shipment_history where flag_new='Y' and email_address=?";
        Cursor c = dbrpxmobile.rawQuery(q, new String[]{user_rpx_mobile});
        // On an empty cursor isAfterLast is true at once, so the loop body never runs.
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            String awb = c.getString(c.getColumnIndex("awb"));
            String is_rpx = c.getString(c.getColumnIndex("is_rpx"));
            String shipment_type = "I";
            if (is_rpx.equals("Y")) {
                shipment_type = "D";
            }
            q = "select * from t_my_shipment where account_no=? and awb = ?";
            Cursor c2 = dbrpxmobile.rawQuery(q, new String[]{user_rpx_mobile, awb});
            if (c2.getCount() == 0) {
                Date dNowTime = new Date();
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date_created = ft.format(dNowTime);
                String ladatetime = ft.format(dNowTime);
                q = "insert into t_my_shipment (shipment_type, account_no, ship_date, awb, origin, dest, datetime_created, last_tracking_check_datetime,request_no)" +
                        " values (?,?,'',?,'','',?,?,'')";
                dbrpxmobile.execSQL(q, new Object[]{shipment_type, user_rpx_mobile, awb, date_created, ladatetime});
            }
            c2.close();
            q = "update t_shipment_history set flag_new='N' where email_address = ? and awb = ?";
            dbrpxmobile.execSQL(q, new Object[]{user_rpx_mobile, awb});
            c.moveToNext();
        }
        c.close();
    }

    /**
     * "limit 0" returns a cursor with the table's columns and no rows, so callers can use it the
     * same way as a real result. The caller owns the cursor and must close it.
     */
    public Cursor select_my_shipment() {
        String q = "";
        String[] args = null;
        if (user_rpx_mobile.equals("")) {
            q = "SELECT * FROM t_my_shipment limit 0";
        } else {
            q = "SELECT * FROM t_my_shipment where account_no=?";
            args = new String[]{user_rpx_mobile};
        }
        Cursor c = dbrpxmobile.rawQuery(q, args);
        return c;

    }

    /**
     * Rebuilds list_my_shipment from t_my_shipment on the UI thread. Rows built here carry no
     * shipper, consignee, weight, destination_store, is_void or payment_type keys.
     */
    public void tampilkan_dilistview() {
        list_my_shipment.clear();
        Cursor c = select_my_shipment();
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                String request_no = c.getString(c.getColumnIndex("request_no"));
                String ship_date = c.getString(c.getColumnIndex("ship_date"));
                String origin = c.getString(c.getColumnIndex("origin"));
                String destination = c.getString(c.getColumnIndex("dest"));
                String shipment_type = c.getString(c.getColumnIndex("shipment_type"));
                String awb = c.getString(c.getColumnIndex("awb"));
                // A 12-character AWB is shown in groups of four: 123456789012 becomes "1234 5678
                // 9012". awb_data keeps the raw value for lookups.
                if (awb.length() == 12) {
                    awb = awb.substring(0, 4) + " " + awb.substring(4, 8) + " " + awb.substring(8, 12);
                }
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                Date date = null;
                try {
                    date = sdf.parse(ship_date);
                } catch (ParseException e) {
                    // An unparseable ship date sorts as today.
                    date = new Date();
                }

                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String ship_date_yyyy_mm_dd = ft.format(date);
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("isi", "ada_data");
                hm.put("awb", awb);
                hm.put("awb_data", c.getString(c.getColumnIndex("awb")));
                hm.put("ship_date", ship_date);
                hm.put("ship_date_yyyy_mm_dd", ship_date_yyyy_mm_dd);
                hm.put("origin", origin);
                hm.put("destination", destination);
                hm.put("shipment_type", shipment_type);
                hm.put("request_no", request_no);
                list_my_shipment.add(hm);
                c.moveToNext();
            }
        }
        if (c.getCount() > 0) {
            urut_array(list_my_shipment, "ship_date_yyyy_mm_dd");
            // the field follows the list view's adapter, which the page fetch notifies
            adapter = new ViewDataAdapterMyShipment(this, list_my_shipment);
            ListView list_view = (ListView) findViewById(R.id.dataList_menu_my_shipment);
            list_view.setAdapter(adapter);
        } else {
            SimpleAdapter adapter = new SimpleAdapter(this, list_my_shipment, R.layout.center_row_view,
                    new String[]{"isi", "image_drawable"},
                    new int[]{R.id.txtisi_center_data});
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("isi", "No Shipment");
            hm.put("image_drawable", "");
            list_my_shipment.add(hm);
            ListView list_view = (ListView) findViewById(R.id.dataList_menu_my_shipment);
            list_view.setAdapter(adapter);
        }
        c.close();
    }

    /**
     * Sorts in place on the zero-padded yyyy-MM-dd key, where text order matches date order. The
     * comparison is reversed to put the latest first. The sort is stable, so rows with the same
     * date keep their earlier order.
     */
    public void urut_array(ArrayList<HashMap<String, String>> arraylist, final String judul) {
        // newest first
        Collections.sort(arraylist, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> s1, HashMap<String, String> s2) {
                String s_1 = s1.get(judul);
                String s_2 = s2.get(judul);
                return s_2.compareTo(s_1);
            }
        });
    }




    /**
     * Reloads user and account from vuser and vaccountno, in case they changed since onCreate,
     * before refreshing.
     */
    public void refresh(View view) {
        if (vuser == null) {
            user_rpx_mobile = "";
        } else {
            user_rpx_mobile = vuser;
        }

        if (vaccountno == null) {
            account_no = "";
        } else {
            account_no = vaccountno;
        }
        refresh_menu();
    }

    public void refresh_menu() {
        update_checked_information(jenis_data_refresh_awb);
        // A new horizontal dialog is built on the UI thread for each refresh, before get_list's
        // thread starts and begins updating it.
        bar = new ProgressDialog(this);
        bar.setCanceledOnTouchOutside(false);
        bar.setTitle("Loading...");
        bar.setMessage("Checking shipment...");
        bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        bar.setProgress(0);
        bar.show();
        new Thread(new get_list()).start();
    }

    /**
     * Calendar rolls across month and year ends: adding 20 days to the 25th of a 31-day month
     * gives the 14th of the next month.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }


    /**
     * The placeholder row is ignored because its "isi" is not "ada_data". Rows built from the
     * database pass a null is_void, which the next method then tries to look up.
     */
    public void get_tracking_detail(int position) {
        if (list_my_shipment.size() > 0) {
            if (list_my_shipment.get(position).get("isi").equals("ada_data")) {
                HashMap<String, String> hm = list_my_shipment.get(position);
                String get_awb = hm.get("awb_data");
                get_tracking_detail(get_awb, hm.get("is_void"));
            }
        }
    }

    public void get_tracking_detail(String get_awb, String is_void) {
        // Clears the box, then moves the AWB to the top of the recent list by deleting it and
        // reinserting it with the current time.
        ed_awb.setText("");
        Date dNowTime = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastpick = ft.format(dNowTime);
        String q = "DELETE FROM t_last10awblist WHERE awb = ?";
        dbrpxmobile.execSQL(q, new Object[]{get_awb});

        q = "insert into t_last10awblist (awb, lastpick) values (?, ?)";
        dbrpxmobile.execSQL(q, new Object[]{get_awb, lastpick});

        // Keeps only the ten latest picks: an eleventh insert removes the entry with the oldest
        // lastpick. The yyyy-MM-dd HH:mm:ss text sorts in time order.
        q = "DELETE FROM t_last10awblist WHERE awb NOT IN (SELECT awb FROM t_last10awblist ORDER BY lastpick DESC LIMIT 10)";
        dbrpxmobile.execSQL(q);

        String payment_type = "";
        try {
            // A null or empty is_void is taken from the first list row with the same raw AWB. A
            // scanned AWB not in the list keeps "" for both is_void and payment_type.
            if (is_void == null || is_void.isEmpty()) {
                for (int k = 0; k < list_my_shipment.size(); k++) {
                    if (list_my_shipment.get(k).get("awb_data").equals(get_awb)) {
                        is_void = list_my_shipment.get(k).get("is_void");
                        break;
                    }
                }
            }

            for (int k = 0; k < list_my_shipment.size(); k++) {
                if (list_my_shipment.get(k).get("awb_data").equals(get_awb)) {
                    payment_type = list_my_shipment.get(k).get("payment_type");
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception in the lookups, such as from a map without awb_data, shows this error,
            // but the clearance check below still runs with what was found.
            pesaninfo(0, "Error", "Failed search is_void");
        }

        // Parameter order awb, is_void, payment_type matches the reads in doInBackground.
        new checkAWBClearance().execute(get_awb,is_void,payment_type);
    }

    /**
     * The SOAP reply travels through the static MainMenu.hasil_getmaster rather than the task
     * result; doInBackground always returns null.
     */
    public class checkAWBClearance extends AsyncTask<String, Void, String>
    {
        ProgressDialog waitdialogl;
        String awbx = "", is_void = "", payment_type = "";

        @Override
        protected void onPreExecute() {
            waitdialogl = ProgressDialog.show(menu_my_shipment.this, "", "Please wait, Checking Airwaybill...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            awbx = params[0];
            is_void = params[1];
            payment_type = params[2];
            // Without network the shared reply is set to "", which onPostExecute reports as a
            // connection error.
            if (is_NetworkAvailable()) {
                String[] namafield = {"user", "password", "awb"};
                String[] isifield = {MainMenu.userAPI, MainMenu.passAPI, awbx};
                String METHOD_NAME = "getClearanceAWB";
                String URL = MainMenu.rpx_WSDL;
                MainMenu.hasil_getmaster = getSoap(URL, METHOD_NAME, namafield, isifield);

            } else {
                MainMenu.hasil_getmaster = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            waitdialogl.dismiss();
            try {
                if (MainMenu.hasil_getmaster.equals("") || MainMenu.hasil_getmaster.equals("Error")) {
                    pesaninfo(0, "Error", "Connection Error.\nPlease refresh.");

                } else {
                    // A reply containing <ERROR> opens menu_status_awb with code 201, so the list
                    // can react when it returns. Any other reply opens menu_clearance_tracking
                    // with the raw reply.
                    if (MainMenu.hasil_getmaster.contains("<ERROR>")) {
                        Intent i = new Intent(menu_my_shipment.this, menu_status_awb.class);
                        i.putExtra("awb",awbx);
                        i.putExtra("is_void", is_void);
                        i.putExtra("payment_type", payment_type);
                        startActivityForResult(i, 201);

                    } else {
                        Intent i = new Intent(menu_my_shipment.this, menu_clearance_tracking.class);
                        i.putExtra("awb", awbx);
                        i.putExtra("hasil_soap", MainMenu.hasil_getmaster);
                        startActivity(i);

                    }
                }
            } catch (Exception e) {
                // Catches failures while reading the reply or starting the next screen and shows
                // the same connection message.
                pesaninfo(0, "Error", "Connection Error.\nPlease refresh.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 101, null contents means the scan was cancelled, and a value is looked up at once.
        // For 201, OK rebuilds the list from the database, and any other result fetches the next
        // page with getData.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
                if (scanResult.getContents() == null) {
                    pesaninfo(99, "Cancelled", "Scan Cancelled.");
                } else {
                    EditText editText = (EditText) findViewById(R.id.ed_awb);
                    editText.setText(scanResult.getContents());
                    get_tracking_detail(scanResult.getContents(), "");
                }
            } else if (requestCode == 201) {
                tampilkan_dilistview();
            }
        } else if(requestCode == 201){
            getData();
        }
    }

    /**
     * isLoadMore guards the scroll trigger. mCurrentPage is the next page to request. mItemPerPage
     * is sent as the page size, so page 3 asks for rows 41–60 if the server counts from 1.
     */
    private boolean isLoadMore = false;
    private int mCurrentPage = 1;
    private int mItemPerPage = 20;
    /**
     * Fetches one page of mItemPerPage shipments and appends rows with a non-empty awb to
     * list_my_shipment. This runs on a worker thread, and all UI work goes through runOnUiThread
     * or mHandler.
     */
    class getData_internet implements Runnable {
        @Override
        public void run() {
            // Failure paths leave mCurrentPage unchanged, so the same page is asked for again next
            // time. They also post tampilkan, which replaces the list with the stored rows.
            if (!is_NetworkAvailable()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), "No Connection", Toast.LENGTH_SHORT).show();
                        mLoading.dismiss();
                    }
                });
                mHandler.post(new tampilkan());
                return;
            }

            String hasil_soap = "";
            TelephonyManager telephonyManager= (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE);
            ActivityCompat.checkSelfPermission(menu_my_shipment.this, Manifest.permission.READ_PHONE_STATE);
            String imei = "";
            String phone_number = "";
            // Same IMEI and phone handling as get_list: if either read throws, the IMEI becomes
            // "".
            try {
                imei = telephonyManager.getDeviceId();
                phone_number = telephonyManager.getLine1Number();
            } catch (Exception e) {
                imei = "";
            }

            String URL = MainMenu.rpx_mobileWSDL;
            String METHOD_NAME = "tarik_my_shipment2";
            String[] namafield = {"user", "password", "imei_no", "phone_no", "account_no", "email_address", "page", "limit"};
            // Adds page and limit to the fields get_list sends.
            String[] isifield = {MainMenu.userAPI, MainMenu.passAPI, imei, phone_number, account_no, user_rpx_mobile, String.valueOf(mCurrentPage), String.valueOf(mItemPerPage)};
            try {
                hasil_soap=getSoap(URL,METHOD_NAME,namafield,isifield);
                if (hasil_soap.equals("Error") || hasil_soap.equals("")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getBaseContext(), "Tidak dapat menarik data.", Toast.LENGTH_SHORT).show();
                            mLoading.dismiss();
                        }
                    });
                    mHandler.post(new tampilkan());
                    return;
                }
            } catch (Exception e) {
                final String errmsg = e.getMessage();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), "Fail. Process Aborted. " + errmsg, Toast.LENGTH_SHORT).show();
                        mLoading.dismiss();
                    }
                });
                mHandler.post(new tampilkan());
                return;
            }

            Document doc = null;
            doc = MainMenu.XMLfromString(hasil_soap);
            NodeList nodes = doc.getElementsByTagName("DATA");
            Integer i = 0;
            Integer j = nodes.getLength();
            // The page's rows join the adapter's list on the UI thread, where the list view reads it.
            final ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();

            while (i < j) {

                String awb = ambil_isi_field_xml(nodes, "awb", i).replace("'", " ");
                String ship_date = ambil_isi_field_xml(nodes, "ship_date", i).replace("'", " ");
                String origin = ambil_isi_field_xml(nodes, "origin", i).replace("'", " ");
                String destination = ambil_isi_field_xml(nodes, "dest", i).replace("'", " ");
                String shipment_type = ambil_isi_field_xml(nodes, "shipment_type", i).replace("'", " ");
                String request_no = ambil_isi_field_xml(nodes, "request_no", i).replace("'", " ");
                String shipper=ambil_isi_field_xml(nodes, "shipper", i).replace("'", " ");
                String consignee=ambil_isi_field_xml(nodes, "consignee", i).replace("'", " ");
                String weight=ambil_isi_field_xml(nodes, "weight", i).replace("'", " ");
                String destination_store=ambil_isi_field_xml(nodes, "destination_store", i).replace("'", " ");
                String is_void = ambil_isi_field_xml(nodes, "is_void", i).replace("'", " ");
                String payment_type = ambil_isi_field_xml(nodes, "payment_type", i).replace("'", " ");
                if (awb.length() == 12) {
                    awb = awb.substring(0, 4) + " " + awb.substring(4, 8) + " " + awb.substring(8, 12);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                Date date = null;
                try {
                    date = sdf.parse(ship_date);
                } catch (ParseException e) {
                    date = new Date();
                }

                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String ship_date_yyyy_mm_dd = ft.format(date);
                if (!awb.equals("")) {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("isi", "ada_data");
                    hm.put("awb", awb);
                    // awb_data is read again from the XML so the raw AWB is kept while "awb" holds
                    // the grouped form.
                    hm.put("awb_data", ambil_isi_field_xml(nodes, "awb", i).replace("'", " "));
                    hm.put("ship_date", ship_date);
                    hm.put("ship_date_yyyy_mm_dd", ship_date_yyyy_mm_dd);
                    hm.put("origin", origin);
                    hm.put("destination", destination);
                    hm.put("shipment_type", shipment_type);
                    hm.put("request_no", request_no);
                    hm.put("shipper", shipper);
                    hm.put("consignee", consignee);
                    hm.put("weight", weight);
                    hm.put("destination_store", destination_store);
                    hm.put("is_void", is_void);
                    hm.put("payment_type", payment_type);
                    page.add(hm);
                }

                i++;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    // a "No Shipment" placeholder gives way to the rows, drawn by the shipment adapter
                    ListView list_view = (ListView) findViewById(R.id.dataList_menu_my_shipment);
                    // A different adapter is present when the placeholder SimpleAdapter is
                    // showing. Clearing the list first drops the placeholder row before the page
                    // is added.
                    if (list_view.getAdapter() != adapter) {
                        list_my_shipment.clear();
                        list_view.setAdapter(adapter);
                    }
                    list_my_shipment.addAll(page);
                    adapter.notifyDataSetChanged();
                    mLoading.dismiss();
                }
            });
            // Runs only after a reply was parsed, even if it held no rows, so the next call asks
            // for the following page.
            mCurrentPage = mCurrentPage + 1;
        }
    }

    /**
     * Draws one row per map in the list it was given, which is list_my_shipment, so changes there
     * show after notifyDataSetChanged. Each call inflates a new row instead of reusing
     * convertView.
     */
    public class ViewDataAdapterMyShipment extends BaseAdapter {
        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public ViewDataAdapterMyShipment(Context context, ArrayList<HashMap<String, String>> values) {
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row_view_menu_my_shipment, parent, false);

            RelativeLayout mRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.layout_awb);
            // Written as "Y".equals so rows without is_void keep the default background. A new row
            // is inflated each time, so the red never carries over to another position.
            if ("Y".equals(this.values.get(position).get("is_void"))) {
                int color = Color.parseColor("#f7494e");
                mRelativeLayout.setBackgroundColor(color);
            }

            TextView judul = (TextView) rowView.findViewById(R.id.lbjudul_row_view_menu_my_shipment);
            String awb = this.values.get(position).get("awb");
            String is_void = this.values.get(position).get("is_void");
            judul.setText(awb);

            ImageView btn_barcode = (ImageView) rowView.findViewById(R.id.btn_barcode);
            // The button's id is replaced with the row position; btn_barcode reads it back as an
            // index into list_my_shipment.
            btn_barcode.setId(position);
            String shipper=this.values.get(position).get("shipper");
            TextView lbline1_val=(TextView) rowView.findViewById(R.id.lbline1_val);
            // Each detail line is prefixed with ": ". A missing key is joined as the text "null".
            lbline1_val.setText(": "+shipper);

            String consignee=this.values.get(position).get("consignee");
            TextView lbline2_val=(TextView) rowView.findViewById(R.id.lbline2_val);
            lbline2_val.setText(": "+consignee);

            String origin=this.values.get(position).get("origin");
            TextView lbline3_val=(TextView) rowView.findViewById(R.id.lbline3_val);
            lbline3_val.setText(": "+origin);

            String destination=this.values.get(position).get("destination");
            TextView lbline4_val=(TextView) rowView.findViewById(R.id.lbline4_val);
            lbline4_val.setText(": "+destination);

            String weight=this.values.get(position).get("weight");
            TextView lbline5_val=(TextView) rowView.findViewById(R.id.lbline5_val);
            lbline5_val.setText(": "+weight);

            String destination_store=this.values.get(position).get("destination_store");
            TextView lbline6_val=(TextView) rowView.findViewById(R.id.lbline6_val);
            lbline6_val.setText(": "+destination_store);

            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, matching how getItem indexes the list.
            return position;
        }
    }
    /**
     * The view id, set to the row position by the adapter, picks the map; its raw awb_data is
     * drawn as a 600×300 QR code. On a WriterException the dialog still opens, without an image.
     */
    public void btn_barcode(View view) {
        int id = view.getId();
        String awb = list_my_shipment.get(id).get("awb_data");
        Dialog builder = new Dialog(this);
        builder.setContentView(R.layout.dialog_barcode);
        builder.setTitle(awb);
        ImageView imageView = (ImageView) builder.findViewById(R.id.barcode_image);
        try {
            imageView.setImageBitmap(encodeAsBitmap(awb, BarcodeFormat.QR_CODE, 600, 300));
        } catch (WriterException e) {
        }
        builder.show();
    }


    public void generate_awb_barcode(String awb_number,ImageView view){
        Display    display  = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // The code side is half the shorter screen side, using integer division: 1080×1920 gives
        // 540, and 1081 would also give 540.
        int smallerDimension = x < y ? x : y;
        smallerDimension = smallerDimension * 1/2;


        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(awb_number,null,"TEXT_TYPE",  BarcodeFormat.QR_CODE.toString(), smallerDimension);
        try {
            view.setImageBitmap(qrCodeEncoder.encodeAsBitmap());
        } catch (WriterException e) {
        }
    }
    /**
     * Turns the writer's bit matrix into an ARGB bitmap, black for set modules and white
     * otherwise. Null contents or contents the writer rejects with IllegalArgumentException return
     * null, which leaves the ImageView empty.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;

        if (contents == null) {
            return null;
        }
        // A character-set hint is passed only when the text needs UTF-8; otherwise hints stay null
        // and the writer uses its default.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        // Sizes come from the matrix the writer returned rather than the requested width and
        // height.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: with width 300, module (5, 2) lands at index 2 × 300 +
            // 5 = 605.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any character is above 0xFF, else null. "ABC" and "é" (0xE9) both
     * give null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
    /**
     * Starts the zxing scanner in SmallCaptureActivity with beep on and rotation allowed. The
     * given request code comes back to onActivityResult, which handles 101 as a scan.
     */
    @Override
    public void scanbarcode(View v, Integer requestcode) {
        IntentIntegrator qrcodeScan = new IntentIntegrator(this);
        qrcodeScan.setOrientationLocked(false);
        qrcodeScan.setBeepEnabled(true);
        qrcodeScan.setCaptureActivity(SmallCaptureActivity.class);
        qrcodeScan.setRequestCode(requestcode);
        qrcodeScan.initiateScan();
    }

    @Override
    public void go_home(View v) {
        // MainMenu.actnow was set to this activity in onCreate, so this screen closes. MainMenu is
        // then started with CLEAR_TOP unless inmainmenu says it is already in front.
        if(MainMenu.actnow!=null){
            MainMenu.actnow.finish();
            MainMenu.actnow.overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
        }
        if(!MainMenu.inmainmenu) {
            Intent mi = new Intent(getApplicationContext(), MainMenu.class);
            mi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mi);
        }
    }
    @Override
    public void go_menu(View v){
        // Opens menu_left_menu on top of this screen without closing it.
        startActivity(new Intent(getApplicationContext(), menu_left_menu.class));
    }
    public void keluar(View v) {
        finish();
        overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
    }

    /**
     * Wraps tampilkan_dilistview so worker threads can post the database rebuild to the UI thread
     * through mHandler.
     */
    class tampilkan implements Runnable {
        public tampilkan() {
        }

        @Override
        public void run() {
            tampilkan_dilistview();
        }
    }

    /**
     * Progress dialog for get_list. refresh_menu replaces it on each refresh, and the worker
     * thread updates and dismisses it.
     */
    ProgressDialog bar;
    /**
     * Total height of the header and input box, added up by the posted runnables in onCreate and
     * used as the popup's y offset.
     */
    int lheight = 0;

}
