/*
 * Shows the tracking history of one shipment number taken from the intent extras, using the local
 * tables t_status_awb, t_my_shipment and t_image through the inherited database handle. onCreate
 * decides whether the local history is fresh enough. If it is not, refresh runs get_awb_detail on
 * a plain thread, which updates the table and then posts tampilkan to mHandler; otherwise
 * tampilkan_dilistview renders at once. Rendering fills list_status_awb, which backs
 * ViewDataAdapterStatusAWB, and each row button gets its row position as its view id, so the
 * button handlers index the same list. The courier and POD buttons start AsyncTasks that store the
 * SOAP reply in the inherited hasil_soap and pass coordinates to map screens only through
 * inherited fields such as latcour and longcour. actVoid sends a void request for the shown number
 * from its own thread and reports back through runOnUiThread.
 */
package com.qualavel.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class menu_status_awb extends menu_module
{
    /**
     * Set by the adapter when it renders a POD row, to the text after "Receiver name : " wrapped
     * as "(name) ", and read by btn_share; it stays "" until such a row is drawn.
     */
    String vpenerima = "";
    /**
     * Static, so the worker thread, the adapter and every instance of this screen read the same
     * number; onCreate sets it before anything else uses it.
     */
    static String awb_no = "";
    static String is_void = "";
    static String payment_type = "";
    /**
     * judul and isi_msg carry a title and message from the worker thread to alert_box, because a
     * posted Runnable takes no arguments; the dialog shows whatever values they hold when it runs
     * on the main thread.
     */
    static String judul = "";
    static String isi_msg = "";
    /**
     * True only between the adapter starting a courier photo download for a VAN row and that
     * task's onPostExecute, so the task knows to copy its bitmap into MainMenu.fotocourier.
     */
    boolean iskurirphoto;
    Button btn_void;
    LinearLayout layout_void;
    ProgressDialog bar;
    /**
     * Created when the activity is constructed, so it is bound to the main looper, and the
     * runnables get_awb_detail posts to it may touch views.
     */
    Handler mHandler = new Handler();
    /**
     * One map per status row, newest first. The button handlers use a button's view id as an index
     * into this list, so it must not change between rendering and the click.
     */
    ArrayList<HashMap<String, String>> list_status_awb = new ArrayList<HashMap<String, String>>();

    GoogleMap myMap;
    Dialog view_kurir_loc;
    /**
     * Set by the adapter as soon as any POD row is rendered; after that btn_van shows a delivered
     * message instead of looking up the courier.
     */
    boolean sudahpod;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_status_awb);
        // Registers this screen as the current one, so go_home can finish it through
        // MainMenu.actnow.
        MainMenu.inmainmenu=false;
        MainMenu.actnow=this;
        sudahpod=false;

        // The slide-in runs only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.animator.anim_slide_in_left,R.animator.anim_slide_out_left);
        }


        // Create the folder.
        File folder = new File(folder_image);
        // DownloadImageTask caches images in this folder. mkdir creates only the last directory
        // level, so the parent must already exist.
        if (!folder.exists())
        {
            folder.mkdir();
        }

        try
        {
            // If there are no extras, all three values become "", so the comparisons with is_void
            // and payment_type below do not meet null; a null is_void or payment_type extra (a row
            // drawn from the local table) becomes "" too.
            awb_no = getIntent().getExtras().getString("awb");
            is_void = getIntent().getExtras().getString("is_void", "");
            payment_type = getIntent().getExtras().getString("payment_type", "");
        }
        catch(Exception e)
        {
            awb_no = "";
            is_void = "";
            payment_type = "";
        }

        // Display the AWB number as XXXX-XXXX-XXXX when it has 12 characters
        String new_awb = awb_no;
        if(new_awb.length() == 12)
        {
            new_awb = new_awb.substring(0, 4) + "-" + new_awb.substring(4, 8) + "-" + new_awb.substring(8, 12);
        }

        layout_void = (LinearLayout) findViewById(R.id.layout_void);
        btn_void = (Button) findViewById(R.id.btn_void);

        TextView lbawbno=(TextView)findViewById(R.id.lb_awb_no);

        // A voided shipment gets a "(Void)" suffix, and its void controls are hidden so it cannot
        // be voided twice.
        if(is_void.equals("Y"))
        {
            lbawbno.setText(new_awb + " (Void)");
            layout_void.setVisibility(View.GONE);
        }
        else
        {
            lbawbno.setText(new_awb);
            layout_void.setVisibility(View.VISIBLE);
        }

        // Refresh from the server when there is no local status, or all of it was read and the last check is over an hour old
        Boolean need_refresh=false;
        // Each query closes the previous cursor first, and the close after the block releases the
        // last one. If unread 'N' rows exist, the local data is shown without a refresh. Only when
        // every row is read does the shipment record decide. Because "yyyy-MM-dd HH:mm:ss" sorts
        // the same way as time, a plain string compare works: at 14:30 the limit is 13:30:00, so a
        // check stamped 13:10:00 triggers a refresh and one stamped 13:45:00 does not.
        Cursor crs = dbrpxmobile.rawQuery("SELECT * FROM t_status_awb where awb=?", new String[]{awb_no});
        if(crs.getCount() ==  0)
        {
            need_refresh=true;
        }
        else
        {
            crs.close();
            crs = dbrpxmobile.rawQuery("SELECT * FROM t_status_awb where awb=? and flag_read = 'N'", new String[]{awb_no});

            if(crs.getCount() ==  0)
            {
                Calendar calendar = new GregorianCalendar();
                calendar.add(Calendar.HOUR, -1);
                Date updateRefreshTime = calendar.getTime();
                SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String waktuLimit = sdtf.format(updateRefreshTime);

                crs.close();
                crs = dbrpxmobile.rawQuery("SELECT * FROM t_my_shipment where awb=?", new String[]{awb_no});

                if(crs.getCount() ==  0)
                {
                    need_refresh=true;
                }
                else
                {
                    crs.close();
                    crs = dbrpxmobile.rawQuery("SELECT * FROM t_my_shipment where awb=? and last_tracking_check_datetime < ?", new String[]{awb_no, waktuLimit});
                    if(crs.getCount() >  0)
                    {
                        need_refresh=true;
                    }
                }
            }
        }
        crs.close();

        // Both paths end in tampilkan_dilistview. The refresh path reaches it later, from the main
        // thread, after the worker finishes.
        if(need_refresh)
        {
            refresh(awb_no);
        }
        else
        {
            tampilkan_dilistview();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through keluar, so the caller always receives result 201 and the slide-out
        // animation.
        keluar(null);
    }

    /**
     * Rebuilds the header labels, the STI controls and the list from t_status_awb, and marks every
     * shown row as read. It runs on the main thread, both directly from onCreate and through
     * tampilkan after a refresh.
     */
    public void tampilkan_dilistview()
    {
        // Every label is reset to ":" first, so a shipment with no rows does not keep values from
        // an earlier render of this screen.
        TextView lsender=(TextView)findViewById(R.id.lb_shipper_name);
        lsender.setText(":");
        TextView lreceiver=(TextView)findViewById(R.id.lb_consignee_name);
        lreceiver.setText(":");
        TextView lorigin=(TextView)findViewById(R.id.lb_origin);
        lorigin.setText(":");
        TextView ldestin=(TextView)findViewById(R.id.lb_destin);
        ldestin.setText(":");
        TextView lweight=(TextView)findViewById(R.id.lb_weight);
        lweight.setText(":");
        TextView fromstore=(TextView)findViewById(R.id.lbstoremyshipment);
        fromstore.setText(":");

        TextView lbetadate = (TextView) findViewById(R.id.lb_eta_date);
        lbetadate.setText(":");

        TextView reffno=(TextView)findViewById(R.id.lbreffnomyshipment);
        reffno.setText(":");

        TextView lbsti=(TextView)findViewById(R.id.sti_test);
        lbsti.setText(":");

        TextView lbpaymenttype=(TextView)findViewById(R.id.textPaymentType);
        lbpaymenttype.setText(":");

        Button btnsti=(Button)findViewById(R.id.btclose_sti);//STI
        LinearLayout laysti=(LinearLayout)findViewById(R.id.layout_MyPin);

        // The list is cleared because refresh renders into the same list again.
        list_status_awb.clear();
        // Newest first, so crs.isFirst() marks the latest status, and that is the code the STI
        // label shows.
        String query = "SELECT * FROM t_status_awb where awb=? order by tracking_date desc, tracking_time desc";
        Cursor crs = dbrpxmobile.rawQuery(query, new String[]{awb_no});
        Boolean visibleSti=false;
        if (crs.getCount() > 0)
        {
            crs.moveToFirst();
            while ( ! crs.isAfterLast() )
            {
                // These labels are overwritten for every row. Rows are ordered newest first, so
                // the header ends up showing the oldest row's values; the last status is the newest row's.
                lsender.setText(": " + crs.getString(crs.getColumnIndex("shipper_name")));
                lreceiver.setText(": " + crs.getString(crs.getColumnIndex("consignee_name")));
                lorigin.setText(": " + crs.getString(crs.getColumnIndex("origin")));
                ldestin.setText(": " + crs.getString(crs.getColumnIndex("destin")));
                lweight.setText(": " + crs.getString(crs.getColumnIndex("weight")));
                fromstore.setText(": " + crs.getString(crs.getColumnIndex("destin_store")));

                // The ETA line is shown only for a non-null, non-empty date. This method makes the
                // layout visible but never hides it again.
                if(crs.getString(crs.getColumnIndex("eta_date")) != null)
                {
                    if(!(crs.getString(crs.getColumnIndex("eta_date")).equals("")))
                    {
                        lbetadate.setText(": " + crs.getString(crs.getColumnIndex("eta_date")));

                        LinearLayout lay_eta_date_tracking = (LinearLayout) findViewById(R.id.lay_eta_date);
                        lay_eta_date_tracking.setVisibility(View.VISIBLE);
                    }
                }

                reffno.setText(": " + crs.getString(crs.getColumnIndex("reference_desc")));
                if (crs.isFirst()) lbsti.setText(": " + crs.getString(crs.getColumnIndex("tracking_status_id")));//STI
                lbpaymenttype.setText(": " + payment_type);

                // Void stays visible only if payment is not Cash and every row is NEW. A single
                // non-NEW row, for example a VAN, hides it for good on this render.
                if(payment_type.equals("Cash"))
                {
                    layout_void.setVisibility(View.GONE);
                }

                // Any row with STI, not only the newest, makes the PIN button and layout visible
                // below.
                if(crs.getString(crs.getColumnIndex("tracking_status_id")).equals("STI"))
                {
                    visibleSti=true;//STI
                }

                String awb_view_status_awb = crs.getString(crs.getColumnIndex("awb"));
                String tracking_status_id_view_status_awb = crs.getString(crs.getColumnIndex("tracking_status_id"));
                String tracking_date_view_status_awb = crs.getString(crs.getColumnIndex("tracking_date"));
                String tracking_time_view_status_awb = crs.getString(crs.getColumnIndex("tracking_time"));

                String title_text_view_status_awb = crs.getString(crs.getColumnIndex("title_text"));
                String detail_text_view_status_awb = crs.getString(crs.getColumnIndex("detail_text"));

                String courier_id_view_status_awb = crs.getString(crs.getColumnIndex("courier_id"));
                String courier_name_view_status_awb = crs.getString(crs.getColumnIndex("courier_name"));

                if(!tracking_status_id_view_status_awb.equals("NEW"))
                {
                    layout_void.setVisibility(View.GONE);
                }

                //for STI
                awb_pin = crs.getString(crs.getColumnIndex("awb"));

                //mark as read
                String query_update = "UPDATE t_status_awb set flag_read='Y' where awb=? and tracking_status_id=? and tracking_date=? and tracking_time=?";
                dbrpxmobile.execSQL(query_update, new Object[]{awb_view_status_awb, tracking_status_id_view_status_awb, tracking_date_view_status_awb, tracking_time_view_status_awb});

                // These keys are the ones the adapter and the btn_share, btn_pod and btn_van
                // handlers read back by position.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("awb",awb_view_status_awb);
                map.put("tracking_status_id", tracking_status_id_view_status_awb);
                map.put("tracking_date",tracking_date_view_status_awb);
                map.put("tracking_time", tracking_time_view_status_awb);
                map.put("title_text", title_text_view_status_awb);
                map.put("detail_text", detail_text_view_status_awb);
                map.put("courier_id", courier_id_view_status_awb);
                map.put("courier_name", courier_name_view_status_awb);
                list_status_awb.add(map);

                crs.moveToNext();
            }
        }

        if(visibleSti==true){
            btnsti.setVisibility(View.VISIBLE);
            laysti.setVisibility(View.VISIBLE);

        }else{
            btnsti.setVisibility(View.GONE);
            laysti.setVisibility(View.GONE);
        }

        // getCount still reflects the query after the loop has moved past the end, so it picks the
        // adapter correctly.
        if (crs.getCount() > 0)
        {
            ViewDataAdapterStatusAWB menuawb = new ViewDataAdapterStatusAWB(this, list_status_awb);
            ListView listView_data = (ListView) findViewById(R.id.dataList_menu_status_awb);
            listView_data.setAdapter(menuawb);
        }
        else
        {
            // With no rows, a SimpleAdapter over the same list shows a single "Status Not Found"
            // entry in the plain center row layout.
            final SimpleAdapter adapter = new SimpleAdapter(this, list_status_awb, R.layout.center_row_view2, new String[]{"isi","image_drawable"}, new int[]{R.id.txtisi_center_data});

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("isi", "Status Not Found");
            map.put("image_drawable", "");
            list_status_awb.add(map);

            ListView listView_data = (ListView) findViewById(R.id.dataList_menu_status_awb);
            listView_data.setAdapter(adapter);
        }
        crs.close();

    }

    /**
     * Streams the URL into the file at fileName in 1 KB chunks and reports percent done on
     * progressDialog. It returns fileName on success. On any IOException it returns "", and a
     * partly written file may stay on disk.
     */
    public String download(String URL, String fileName, ProgressDialog progressDialog)
    {
        String local_filename = fileName;
        try
        {
            URL url = new URL(URL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);

            //connect
            urlConnection.connect();

            //this is the total size of the file which we are downloading
            int totalSize = urlConnection.getContentLength();

            File file = new File(fileName);

            FileOutputStream fileOutput = new FileOutputStream( file );

            //Stream used for reading the data from the internet
            InputStream inputStream = urlConnection.getInputStream();

            //variable to store total downloaded bytes
            long downloadedSize = 0;

            //create a buffer...
            byte[] buffer = new byte[1024];
            int bufferLength;

            // read returns -1 at end of stream, and the > 0 test also stops on that.
            while ( (bufferLength = inputStream.read(buffer)) > 0 )
            {
                downloadedSize += bufferLength;

                // The long arithmetic keeps downloadedSize*100 from overflowing int. For example,
                // 512 bytes of 2048 gives 25.
                // With no content length (or zero) there is no progress to show.
                if (totalSize > 0) progressDialog.setProgress((int)((downloadedSize*100)/totalSize));

                fileOutput.write(buffer, 0, bufferLength);
            }
            //close the output stream when complete //
            fileOutput.close();
        }
        catch (final IOException e)
        {
            local_filename = "";
        }
        return local_filename;
    }

    public void btn_share(View v)
    {
        // The adapter set this button's id to its row position, so the id is the index into
        // list_status_awb.
        final Integer pos = v.getId();

        String share_text_title = "Share Shipment Delivery";
        // vpenerima already carries its own parentheses and trailing space, or is "" when the POD
        // text had no receiver name.
        String share_text_message = "Hi, your shipment AWB " + list_status_awb.get(pos).get("awb") + " has been delivered to the consignee " + vpenerima + "by using RPX.";
        shareTextURL(share_text_message, share_text_title);
    }

    public void btn_pod(View v)
    {
        final Integer pos = v.getId();

        // The POD lookup task reads vsawb, so it must be set before execute.
        vsawb=list_status_awb.get(pos).get("awb");

        // "Distance from you" in the POD map is measured from the device's position, as for the courier.
        GPSTracker gps = new GPSTracker(this);
        latyou = gps.getLatitude();
        longyou = gps.getLongitude();
        gps.stopUsingGPS();

        new FindPODLocAsync().execute();
    }

    /**
     * Collects the row's AWB and courier into inherited fields, records the device position and
     * whether it came from GPS or the network, then starts FindCourierLocAsync.
     */
    public void btn_van(View v)
    {

        if(sudahpod==false)
        {
            final Integer pos = v.getId();

            vsawb = list_status_awb.get(pos).get("awb");
            vscourier = list_status_awb.get(pos).get("courier_id");
            vscouriername = list_status_awb.get(pos).get("courier_name");

            GPSTracker gps = new GPSTracker(this);

            // check if GPS enabled
            if (gps.getIsGPSTrackingEnabled()) {

                // The position goes through a string and back. If a value fails to parse, latyou
                // or longyou fall back to 0.0.
                MyLat = Double.toString(gps.getLatitude());
                MyLong = Double.toString(gps.getLongitude());

                try {
                    latyou = Double.parseDouble(MyLat);
                } catch (NumberFormatException e) {
                    latyou = 0.0;
                }
                try {
                    longyou = Double.parseDouble(MyLong);
                } catch (NumberFormatException e) {
                    longyou = 0.0;
                }

                if (gps.isGPSEnabled == true) {
                    MyPos = "GPS";
                } else {
                    MyPos = "NETWORK";
                }
                // The coordinates are already copied into fields, so stopping the tracker right
                // after execute does not affect the task.
                new FindCourierLocAsync().execute();

                gps.stopUsingGPS();
            } else {
                // can't get location
                gps.showSettingsAlert();
            }

        }
        else
        {
            pesaninfo(0, "Info", "Your shipment has been delivered");
        }
    }

    /**
     * Asks the server for the courier's last position. doInBackground leaves the reply in the
     * inherited hasil_soap and returns null, and onPostExecute reads that field. An empty reply
     * (no network) and the literal "Error" both give a connection error. Otherwise RESULT inside
     * DATA must be SUCCESS before pos_datetime, latitude and longitude are read; any other result
     * shows XML_RESULT_MSG.
     */
    public class FindCourierLocAsync extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            // waitdialog is the inherited field that FindPODLocAsync and actVoid also use, so only
            // one such wait dialog is tracked at a time.
            waitdialog = ProgressDialog.show(menu_status_awb.this, "","Finding latest courier location, Please Wait...",true);
        }

        @Override
        protected String doInBackground(String... param)
        {
            if(is_NetworkAvailable()==true)
            {
                // Names and values are parallel arrays: entry i of get_nama is sent with entry i
                // of get_isi.
                String get_nama[] = new String[4];
                get_nama[0] = "user";
                get_nama[1] = "password";
                get_nama[2] = "awb";
                get_nama[3] = "courier_id";

                String get_isi[] = new String[4];
                get_isi[0] = userAPI;
                get_isi[1] = passAPI;
                get_isi[2] = vsawb;
                get_isi[3] = vscourier;

                hasil_soap = getSoap(rpx_mobileWSDL, "getCourierLocation", get_nama, get_isi);
            }
            else
            {
                hasil_soap = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (waitdialog.isShowing())
            {
                waitdialog.dismiss();
            }

            if (!hasil_soap.equals("") && !hasil_soap.equals("Error"))
            {

                String TextRes = ambil_isi_field_xml(hasil_soap, "DATA", "RESULT",0);

                if (TextRes.equals("SUCCESS"))
                {
                    vsposdatetime = ambil_isi_field_xml(hasil_soap, "DATA", "pos_datetime",0);
                    munculin_lokasi_kurir(ambil_isi_field_xml(hasil_soap, "DATA", "latitude",0), ambil_isi_field_xml(hasil_soap, "DATA", "longitude",0));
                }
                else
                {
                    final String errmsg = ambil_isi_field_xml(hasil_soap, "DATA", "XML_RESULT_MSG",0);
                    pesaninfo(0, "Error", errmsg);
                }
            }
            else
            {
                pesaninfo(0, "Error", "Connection Error.\nPlease try again later.");
            }
        }
    }

    /**
     * Parses the coordinates into latcour and longcour, with 0.0 for any unparsable text. Only
     * latitude decides success: "-6.2" opens the map screen, while "" gives 0.0 and an error
     * message. The intent carries no extras, so the screen gets the position only through these
     * inherited fields.
     */
    public void munculin_lokasi_kurir(String SLatCour, String SLongCour)
    {
        try
        {
            latcour = Double.parseDouble(SLatCour);
        }
        catch (NumberFormatException e)
        {
            latcour = 0.0;
        }

        try
        {
            longcour = Double.parseDouble(SLongCour);
        }
        catch (NumberFormatException e)
        {
            longcour = 0.0;
        }

        if(latcour!=0.0)
        {
            startActivity(new Intent(this, dialog_courier_location.class));
        }
        else
        {
            pesaninfo(0, "Error", "Cannot retrieve courier location.");
        }
    }

    /**
     * Button handler that always refreshes the currently shown number.
     */
    public void refresh(View v)
    {
        refresh(awb_no);
    }

    /**
     * Shows a horizontal progress dialog and starts get_awb_detail. The worker uses the static
     * awb_no, so callers pass that same value.
     */
    public void refresh(String awb)
    {
        // A new dialog is made on each call and stored in bar, so the worker dismisses the one
        // that belongs to its own run.
        bar = new ProgressDialog(this);
        bar.setCanceledOnTouchOutside(false);
        bar.setTitle("Loading...");
        bar.setMessage("Checking shipment...");
        bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        bar.setProgress(0);
        bar.show();
        new Thread(new get_awb_detail()).start();
    }

    /**
     * Builds the one-button info dialog from judul and isi_msg. It is posted through mHandler
     * because a dialog must be shown from the main thread.
     */
    class alert_box implements Runnable
    {
        @Override
        public void run()
        {
            AlertDialog alertDialog = new AlertDialog.Builder(menu_status_awb.this).create();

            alertDialog.setTitle(judul);
            alertDialog.setMessage(isi_msg);
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Lets the worker thread have tampilkan_dilistview run on the main thread, where views may be
     * changed.
     */
    class tampilkan implements Runnable
    {
        @Override
        public void run()
        {
            tampilkan_dilistview();
        }
    }

    /**
     * Runs off the main thread. Every path ends by dismissing bar and posting tampilkan, so the
     * local data is always shown even when the server call fails. Progress uses a max of 3: 1
     * before the request, 2 after a good reply (shown as 66%), and 3 after the local table has
     * been updated.
     */
    class get_awb_detail implements Runnable
    {
        @Override
        public void run()
        {
            if(is_NetworkAvailable() == false)
            {
                MsgBoxLocal("Info", "No Connection");
                bar.dismiss();

                mHandler.post(new tampilkan());
            }
            else
            {
                bar.setMax(3);
                bar.setProgress(1);

                String hasil_soap = send_wsdl_status_awb(awb_no);

                // A reply containing "Process Aborted." is shown as it is, and the table is left
                // unchanged.
                if(hasil_soap.contains("Process Aborted."))
                {
                    MsgBoxLocal("Info", hasil_soap);
                    bar.dismiss();
                    mHandler.post(new tampilkan());
                    return;
                }
                else
                {
                    bar.setProgress(2);

                    update_db_status_awb(hasil_soap,awb_no, true);

                    bar.setProgress(3);

                    bar.dismiss();
                    mHandler.post(new tampilkan());
                }
            }
        }

        /**
         * Stores the text in the static fields before posting, because alert_box reads them only
         * when it runs.
         */
        public void MsgBoxLocal(String ajudul, String aisi_msg)
        {
            judul = ajudul;
            isi_msg = aisi_msg;
            mHandler.post(new alert_box());
        }

    }

    @Override
    public void go_home(View V)
    {
        // actnow was set to this screen in onCreate, so this finishes the current screen.
        if(MainMenu.actnow!=null)
        {
            MainMenu.actnow.finish();
            MainMenu.actnow.overridePendingTransition(R.animator.anim_slide_in_right,R.animator.anim_slide_out_right);
        }
        // CLEAR_TOP brings an existing MainMenu in the task to the front and removes the
        // activities above it.
        if(MainMenu.inmainmenu==false)
        {
            Intent intenthome = new Intent(getApplicationContext(), MainMenu.class);
            intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intenthome);
        }
    }

    @Override
    public void go_menu(View V)
    {
        startActivity(new Intent(getApplicationContext(), menu_left_menu.class));
    }

    /**
     * Returns result code 201 with an empty intent to the caller, then slides out to the right.
     */
    public void keluar(View v)
    {
        Intent returnIntent = new Intent();
        setResult(201, returnIntent);
        finish();
        overridePendingTransition(R.animator.anim_slide_in_right,R.animator.anim_slide_out_right);

    }

    public void GoToPIN(View v)//STI
    {
        // Request code 78. onActivityResult only forwards to super, so the result of the PIN
        // screen is not acted on here.
        startActivityForResult(new Intent(this, menu_my_shipment_pin.class), 78);
    }

    /**
     * Inflates a new row on every getView call, without reusing convertView. Rendering also writes
     * activity state: vpenerima and sudahpod for POD rows, and iskurirphoto and
     * MainMenu.fotocourier for VAN rows. Those values therefore reflect the rows drawn so far.
     */
    public class ViewDataAdapterStatusAWB extends BaseAdapter
    {

        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public ViewDataAdapterStatusAWB(Context context, ArrayList<HashMap<String, String>> values)
        {
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row_view_menu_status_awb, parent, false);

            final String title_text_view_status_awb;
            final String detail_text_view_status_awb;
            final String courier_id_view_status_awb;
            String courier_name_view_status_awb;

            title_text_view_status_awb = values.get(position).get("title_text");

            TextView lbtanggal_row_view_menu_status_awb = (TextView) rowView.findViewById(R.id.lbtanggal_row_view_menu_status_awb);
            lbtanggal_row_view_menu_status_awb.setText(title_text_view_status_awb);
            String StiCode = values.get(position).get("tracking_status_id");
            detail_text_view_status_awb = values.get(position).get("detail_text");

            if (StiCode.equals("POD")) {

                try {
                    // For example, the detail text "Delivered. Receiver name : front desk" gives
                    // "(front desk) ". If the marker is missing there is no second element, and
                    // the exception leaves "".
                    String[] hasil = detail_text_view_status_awb.split("Receiver name : ");
                    vpenerima = "(" + hasil[1] + ") ";
                } catch (Exception e) {
                    vpenerima = "";
                }
                sudahpod = true;
            }

            TextView lbdetail_baris1 = (TextView) rowView.findViewById(R.id.lbdetail_baris1_row_view_menu_status_awb);
            lbdetail_baris1.setText(detail_text_view_status_awb);
            // An empty detail text hides the first line, and the second and third lines below are
            // always blank and hidden.
            if (detail_text_view_status_awb.equals(""))
            {
                lbdetail_baris1.setVisibility(View.GONE);
            }

            TextView lbdetail_baris2 = (TextView) rowView.findViewById(R.id.lbdetail_baris2_row_view_menu_status_awb);
            lbdetail_baris2.setText("");
            lbdetail_baris2.setVisibility(View.GONE);

            TextView lbdetail_baris3 = (TextView) rowView.findViewById(R.id.lbdetail_baris3_row_view_menu_status_awb);
            lbdetail_baris3.setText("");
            lbdetail_baris3.setVisibility(View.GONE);



            if (StiCode.equals("VAN"))
            {
                Button btn_van = (Button) rowView.findViewById(R.id.btn_van);
                btn_van.setVisibility(View.VISIBLE);
                // The position as view id is how btn_van finds this row again in list_status_awb.
                btn_van.setId(position);

                // The cached courier photo and the flag are cleared before any new download, so a
                // VAN row without a photo leaves MainMenu.fotocourier null.
                MainMenu.fotocourier = null;
                iskurirphoto = false;

                courier_id_view_status_awb = values.get(position).get("courier_id");
                if (!courier_id_view_status_awb.equals("")) {
                    LinearLayout info_bawah1_row_view_menu_status_awb = (LinearLayout) rowView.findViewById(R.id.info_bawah1);
                    info_bawah1_row_view_menu_status_awb.setVisibility(View.VISIBLE);

                    TextView lbbaris_bawah1a_row_view_menu_status_awb = (TextView) rowView.findViewById(R.id.lbbaris_bawah1a_row_view_menu_status_awb);
                    lbbaris_bawah1a_row_view_menu_status_awb.setText("Courier ID");
                    TextView lbbaris_bawah1b_row_view_menu_status_awb = (TextView) rowView.findViewById(R.id.lbbaris_bawah1b_row_view_menu_status_awb);
                    lbbaris_bawah1b_row_view_menu_status_awb.setText(": " + courier_id_view_status_awb);
                }

                courier_name_view_status_awb = values.get(position).get("courier_name");
                if (!courier_name_view_status_awb.equals("")) {
                    LinearLayout info_bawah2_row_view_menu_status_awb = (LinearLayout) rowView.findViewById(R.id.info_bawah2);
                    info_bawah2_row_view_menu_status_awb.setVisibility(View.VISIBLE);

                    TextView lbbaris_bawah2a_row_view_menu_status_awb = (TextView) rowView.findViewById(R.id.lbbaris_bawah2a_row_view_menu_status_awb);
                    lbbaris_bawah2a_row_view_menu_status_awb.setText("Courier Name");
                    TextView lbbaris_bawah2b_row_view_menu_status_awb = (TextView) rowView.findViewById(R.id.lbbaris_bawah2b_row_view_menu_status_awb);
                    lbbaris_bawah2b_row_view_menu_status_awb.setText(": " + courier_name_view_status_awb);
                }

                // The photo is looked up when either the courier id or the name is present, using
                // the courier id as the key in the awb column of t_image.
                if(!(courier_id_view_status_awb.equals("") && courier_name_view_status_awb.equals("")))
                {
                    //coba baca image kurirnya
                    String query = "SELECT * FROM t_image where awb=?";
                    Cursor crs_image = MainMenu.dbrpxmobile.rawQuery(query, new String[]{courier_id_view_status_awb});
                    if (crs_image.getCount() > 0)
                    {
                        crs_image.moveToFirst();
                        String image_file_name = crs_image.getString(crs_image.getColumnIndex("image_file_name"));

                        if (!image_file_name.equals(""))
                        {
                            // The flag is set before execute, so the task's doInBackground sees it
                            // and copies the bitmap into MainMenu.fotocourier.
                            iskurirphoto = true;
                            ImageView image_customer_rpx_row_view_menu_status_awb = (ImageView) rowView.findViewById(R.id.img_sign);

                            new DownloadImageTask(image_customer_rpx_row_view_menu_status_awb).execute(image_file_name);
                        }
                    }
                    crs_image.close();
                }
            }
            else if (StiCode.equals("POD"))
            {
                Button btn_share = (Button) rowView.findViewById(R.id.btn_share);
                btn_share.setVisibility(View.VISIBLE);
                btn_share.setId(position);

                Button btn_pod = (Button) rowView.findViewById(R.id.btn_pod);
                btn_pod.setVisibility(View.VISIBLE);
                btn_pod.setId(position);

                // The rows of t_image for this shipment are scanned, and the last row of each type
                // wins. With two POD_PHOTO rows, for example, the second one's file is shown;
                // other types are ignored.
                String query = "SELECT * FROM t_image where awb=?";
                Cursor crs_image = MainMenu.dbrpxmobile.rawQuery(query, new String[]{awb_no});
                if (crs_image.getCount() > 0)
                {
                    crs_image.moveToFirst();
                    String image_file_name = "";
                    String image_file_name_sign = "";
                    String image_file_name_img = "";

                    while (!crs_image.isAfterLast())
                    {
                        String image_type = crs_image.getString(crs_image.getColumnIndex("image_type"));// POD_PHOTO, POD_SIGNATURE
                        image_file_name = crs_image.getString(crs_image.getColumnIndex("image_file_name"));

                        if (image_type.equals("POD_SIGNATURE"))
                        {
                            image_file_name_sign = image_file_name;
                        }
                        else if (image_type.equals("POD_PHOTO"))
                        {
                            image_file_name_img = image_file_name;
                        }

                        crs_image.moveToNext();
                    }

                    // The signature goes into img_sign and the photo into img_pic; a missing type
                    // leaves its view as the layout defines it.
                    if (!image_file_name_sign.equals(""))
                    {
                        ImageView image_customer_rpx_row_view_menu_status_awb = (ImageView) rowView.findViewById(R.id.img_sign);

                        new DownloadImageTask(image_customer_rpx_row_view_menu_status_awb).execute(image_file_name_sign);
                    }

                    if (!image_file_name_img.equals(""))
                    {
                        ImageView image_customer_rpx_row_view_menu_status_awb =  (ImageView) rowView.findViewById(R.id.img_pic);

                        new DownloadImageTask(image_customer_rpx_row_view_menu_status_awb).execute(image_file_name_img);
                    }
                }
                crs_image.close();
            }


            return rowView;
        }

        @Override
        public int getCount()
        {
            return values.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return values.get(arg0);
        }

        @Override
        public long getItemId(int arg0)
        {
            // Positions double as ids, which matches the button ids set in getView.
            return arg0;
        }
    }

    /**
     * Same flow as FindCourierLocAsync, but it calls getPODLocation with only the user, the
     * password and the AWB, and passes the result to munculin_lokasi_pod.
     */
    public class FindPODLocAsync extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            waitdialog = ProgressDialog.show(menu_status_awb.this, "","Locating POD location, Please Wait...",true);
        }

        @Override
        protected String doInBackground(String... param)
        {
            if(is_NetworkAvailable()==true)
            {
                String get_nama[] = new String[3];
                get_nama[0] = "user";
                get_nama[1] = "password";
                get_nama[2] = "awb";

                String get_isi[] = new String[3];
                get_isi[0] = userAPI;
                get_isi[1] = passAPI;
                get_isi[2] = vsawb;

                hasil_soap = getSoap(rpx_mobileWSDL, "getPODLocation", get_nama, get_isi);
            }
            else
            {
                hasil_soap = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (waitdialog.isShowing())
            {
                waitdialog.dismiss();
            }

            if (!hasil_soap.equals("") && !hasil_soap.equals("Error"))
            {

                String TextRes = ambil_isi_field_xml(hasil_soap, "DATA", "RESULT",0);

                if (TextRes.equals("SUCCESS"))
                {
                    vsposdatetime = ambil_isi_field_xml(hasil_soap, "DATA", "pos_datetime",0);
                    munculin_lokasi_pod(ambil_isi_field_xml(hasil_soap, "DATA", "latitude",0), ambil_isi_field_xml(hasil_soap, "DATA", "longitude",0));
                }
                else
                {
                    final String errmsg = ambil_isi_field_xml(hasil_soap, "DATA", "XML_RESULT_MSG",0);
                    pesaninfo(0, "Error", errmsg);
                }
            }
            else
            {
                pesaninfo(0, "Error", "Connection Error.\nPlease try again later.");
            }
        }
    }

    /**
     * Same parsing and latitude check as munculin_lokasi_kurir, but success opens
     * dialog_pod_location, which gets the position only through latcour and longcour.
     */
    public void munculin_lokasi_pod(String SLatCour, String SLongCour)
    {
        try
        {
            latcour = Double.parseDouble(SLatCour);
        }
        catch (NumberFormatException e)
        {
            latcour = 0.0;
        }

        try
        {
            longcour = Double.parseDouble(SLongCour);
        }
        catch (NumberFormatException e)
        {
            longcour = 0.0;
        }

        if(latcour!=0.0)
        {
            startActivity(new Intent(this, dialog_pod_location.class));
        }
        else
        {
            pesaninfo(0, "Error", "Cannot retrieve courier location.");
        }
    }

    /**
     * Checks the network on the main thread, then sends sendVoidAWB from a new thread. The result
     * dialogs are built inside runOnUiThread because only the main thread may show them.
     */
    public void actVoid(View v)
    {
        if(is_NetworkAvailable() == true)
        {
            waitdialog = ProgressDialog.show(menu_status_awb.this, "","Void AWB please wait...",true);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        TextView lbawbno= (TextView)findViewById(R.id.lb_awb_no);

                        String get_nama[] = new String[4];
                        get_nama[0] = "user";
                        get_nama[1] = "password";
                        get_nama[2] = "email_address";
                        get_nama[3] = "awb";

                        String get_isi[] = new String[4];
                        get_isi[0] = userAPI;
                        get_isi[1] = passAPI;
                        get_isi[2] = vuser;
                        // The number is read back from the label with the dashes removed, so
                        // "1234-5678-9012" is sent as "123456789012".
                        get_isi[3] = lbawbno.getText().toString().replace("-","");

                        hasil_soap = getSoap(rpx_mobileWSDL, "sendVoidAWB", get_nama, get_isi);

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(waitdialog.isShowing())
                                {
                                    waitdialog.dismiss();
                                }

                                if (!hasil_soap.equals("") && !hasil_soap.equals("Error"))
                                {
                                    // This reply is read under the RPX element, unlike the
                                    // location replies, which use DATA.
                                    String TextRes = ambil_isi_field_xml(hasil_soap, "RPX", "RESULT",0);

                                    if (TextRes.equals("SUCCESS"))
                                    {
                                        String vpesan = ambil_isi_field_xml(hasil_soap, "RPX", "RESULT_MESSAGE",0);
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(menu_status_awb.this);
                                        String title = "Void AWB Success";
                                        builder.setTitle(title);
                                        builder.setMessage(vpesan);

                                        final AlertDialog pesan = builder.create();
                                        pesan.setIcon(R.drawable.icon);
                                        pesan.getWindow().getAttributes().windowAnimations = R.style.NewDialog;

                                        pesan.setButton("OK",new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // finish() here does not go through keluar, so no
                                                // 201 result is set and no slide-out animation runs.
                                                finish();
                                            }
                                        });
                                        pesan.show();
                                    }
                                    else
                                    {
                                        final String errmsg = ambil_isi_field_xml(hasil_soap, "RPX", "RESULT_MESSAGE",0);
                                        pesaninfo(0, "", errmsg);
                                    }
                                }
                                else
                                {
                                    pesaninfo(0, "Error", "Connection Error.\nPlease try again later.");
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        // Any exception on the worker only closes the wait dialog; no message is
                        // shown.
                        if(waitdialog.isShowing())
                        {
                            waitdialog.dismiss();
                        }
                    }
                }
            }).start();

        }
        else
        {
            pesaninfo(0, "Error", "No Internet Connection Available");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Takes an image URL and keeps a cache in folder_image under the URL's last path segment. On a
     * cache hit the file is decoded from disk. Otherwise the stream is downloaded and decoded, and
     * onPostExecute writes it to the cache after showing it.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        ImageView bmImage;

        String file_name;
        Boolean image_file_is_exist;

        public DownloadImageTask(ImageView bmImage)
        {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls)
        {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;

            // For example, a URL ending in /img/a.jpg gives "a.jpg"; a string with no '/' gives
            // lastIndexOf -1, so the whole string is used.
            file_name = urldisplay.substring(urldisplay.lastIndexOf('/') + 1);

            // use the cached copy when present, otherwise download it
            if(is_filename_exists(folder_image + "/" + file_name) == true)
            {
                image_file_is_exist = true;
                // load image
                mIcon11 = BitmapFactory.decodeFile(folder_image + "/" + file_name);
            }
            else
            {
                image_file_is_exist = false;
                try
                {
                    try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                        mIcon11 = BitmapFactory.decodeStream(in);
                    }
                }
                catch (Exception e)
                {
                    mIcon11 = null;
                }
            }

            // The flag is read on the background thread at this point, so the value the adapter
            // set before execute decides whether the bitmap is copied into MainMenu.fotocourier.
            if(iskurirphoto)
            {
                MainMenu.fotocourier = mIcon11;
            }

            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (result != null)
            {
                // Images 10 pixels or smaller in either side are neither shown nor cached.
                if(result.getWidth() > 10 && result.getHeight() > 10)
                {
                    bmImage.setVisibility(View.VISIBLE);
                    bmImage.setImageBitmap(result);
                    // Only newly downloaded images are written. They are re-encoded as JPEG at
                    // quality 85 under the original file name, whatever their source format.
                    if(image_file_is_exist == false)
                    {
                        // write file
                        OutputStream fOutputStream = null;

                        File file = new File(folder_image, file_name);

                        try
                        {
                            fOutputStream = new FileOutputStream(file);

                            result.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);

                            try
                            {
                                fOutputStream.flush();
                            }
                            catch (IOException e)
                            {
                            }
                        }
                        catch (FileNotFoundException e)
                        {

                        }
                        finally
                        {
                            if(fOutputStream!=null)
                            {
                                try
                                {
                                    fOutputStream.close();
                                }
                                catch (IOException e1)
                                {
                                }
                            }
                        }
                    }
                }
            }

            // Reset after every task, so a later VAN row must set the flag again before its own
            // download.
            iskurirphoto = false;
        }

        /**
         * Returns true whenever the path exists, whether it is a file or a directory.
         */
        public Boolean is_filename_exists(String filename)
        {
            Boolean tebak=false;
            File file = new File(filename);

            if (file.exists())
            {
                tebak=true;
            }

            return tebak;
        }

    }

}
