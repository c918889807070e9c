/*
 * Runs a full-window screen that searches stores or outlets by postal code or address through a
 * SOAP call, caches the results in the local table t_nearest_store, and shows them both as a list
 * and as map markers; confirming a store copies its codes into fields and closes the screen.
 * onCreate reads the GPS position and calls inisialisasi_tabel, which wires the two search fields
 * and the list and then runs getStoreLoc. getStoreLoc makes the request on a worker thread,
 * rewrites the table on the UI thread and calls inisialisasi_peta, which reloads arr_store from
 * the table, rebinds the list and, once the map is ready, draws the user marker and then
 * cari_store's store markers. The list adapter, the click handlers and pilih_toko all share
 * arr_store, so a list position is an index into it.
 */
package com.qualavel.mobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class dialog_store_location extends menu_module {
    /**
     * Built when the activity object is created on the main thread, so runnables posted to it, as
     * get_direction_path does, run on the main thread.
     */
    Handler mHandler = new Handler();
    private EditText edpostal, edalamat;
    /**
     * Raw SOAP reply. The worker thread in getStoreLoc writes it, and the UI runnable that thread
     * posts reads it.
     */
    private String hasil_getmasterx;
    /**
     * One map per store row, with keys index, kode_toko, kode_gudang, nama_toko, alamat_toko,
     * latitude, longitude and jam_operasi. Each adapter_store_list keeps a reference to this same
     * list, so clearing it also empties the list the adapter shows.
     */
    private ArrayList<HashMap<String, String>> arr_store = new ArrayList<HashMap<String, String>>();
    private GoogleMap myMap;
    private ListView listView1;

    /**
     * Route line drawn most recently. It is removed before a new one is added, so at most one
     * route shows at a time.
     */
    Polyline current_direction;
    GPSTracker gpsTracker;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        keluar();
        return false;
    }

    @Override
    public void onBackPressed() {
        keluar();
    }

    /**
     * Closes the screen, used by touch, Back and a confirmed store pick. An exception from
     * stopping GPS is swallowed so that finish() still runs.
     */
    public void keluar() {
        try {
            gpsTracker.stopUsingGPS();
        } catch (Exception e) {

        }
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The configuration change is handled in place, so check_resolusi is run again here as
        // well as in onCreate.
        check_resolusi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        check_resolusi();
        FontsOverride.setDefaultFont(this.getApplicationContext(), "SERIF", fontfile);
        setContentView(R.layout.view_store_location);
        // Makes the window fill the screen and gives it the MenuCourierMap animation style.
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        WindowManager.LayoutParams lParams = getWindow().getAttributes();
        lParams.windowAnimations = R.style.MenuCourierMap;
        getWindow().setAttributes(lParams);
        getWindow().setGravity(Gravity.CENTER);
        // setFlags takes the flags and a mask; passing the same value twice turns both flags on.
        // NOT_TOUCH_MODAL sends touches outside the window to the windows behind it, and
        // WATCH_OUTSIDE_TOUCH still reports them here as outside events.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        gpsTracker = new GPSTracker(this);

        // With GPS tracking available, the current position is stored and the UI is built, which
        // also starts the first search. Otherwise only the settings alert appears, and the fields
        // and list stay unwired.
        if (gpsTracker.getIsGPSTrackingEnabled()) {
            latyou = gpsTracker.getLatitude();
            longyou = gpsTracker.getLongitude();
            inisialisasi_tabel();
        } else {
            gpsTracker.showSettingsAlert();
        }
    }

    public void getStoreLoc() {
        // Shown on the UI thread before the worker starts. It is dismissed in the UI runnable
        // below, or in the catch block if the worker fails.
        waitdialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.str_getting_nearbystore), true);

        new Thread(
                new Runnable() {
                    public void run() {
                        try {
                            String caripostal = edpostal.getText().toString().trim();
                            String carialamat = edalamat.getText().toString().trim();
                            // var and vals are parallel arrays, ten entries each; the i-th name
                            // goes with the i-th value. Only the credentials, postal code, address
                            // and the current service carry data; the other parameters are sent
                            // empty.
                            String[] var = {"user",
                                    "password",
                                    "format",
                                    "kode_toko",
                                    "kode_pos",
                                    "alamat",
                                    "latitude",
                                    "longitude",
                                    "radius",
                                    "var"};
                            String[] vals = {userAPI,
                                    passAPI,
                                    "",
                                    "",
                                    caripostal,
                                    carialamat,
                                    "",
                                    "",
                                    "",
                                    menu_shipment.currentService};
                            // A blocking network call, which is why it runs on this worker thread.
                            // An empty string or "Error" from it is treated below as a connection
                            // failure.
                            hasil_getmasterx = getSoap(rpx_WSDL, "getStoreInfo", var, vals);

                            // XML parsing, database writes and view updates are all posted back to
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (waitdialog.isShowing()) {
                                        waitdialog.dismiss();
                                    }
                                    if (hasil_getmasterx.equals("") || hasil_getmasterx.equals("Error")) {
                                        Toast.makeText(dialog_store_location.this, "Connection Error.\nPlease try again later.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Document doc = XMLfromString(hasil_getmasterx);
                                        // Expects the reply to have an RPX element whose
                                        // RESULT_MESSAGE child equals "SUCCESS" before any rows
                                        // are read.
                                        Element el_root = (Element) doc.getElementsByTagName("RPX").item(0);

                                        String result_message = getValue(el_root, "RESULT_MESSAGE");
                                        if (result_message.equals("SUCCESS")) {
                                            // The table is emptied first so that it holds only
                                            // this search's results. Each DATA element becomes one
                                            // row, and a failing insert skips just that row.
                                            dbrpxmobile.execSQL("delete from t_nearest_store");
                                            NodeList nl = doc.getElementsByTagName("DATA");
                                            for (int i = 0; i < nl.getLength(); i++) {
                                                Element el = (Element) nl.item(i);
                                                try {
                                                    // Only the name and address go through StringDecode;
                                                    // the other values are stored as received. Latitude
                                                    // and longitude are later read back with getDouble.
                                                    dbrpxmobile.execSQL("insert into t_nearest_store(kode_toko, kode_gudang, nama_toko, alamat_toko, latitude, longitude, jam_operasi)  " +
                                                            "values (?, ?, ?, ?, ?, ?, ?)",
                                                            new Object[]{getValue(el, "KODETOKO"), getValue(el, "KODEGUDANG"), StringDecode(getValue(el, "NAMATOKO")),
                                                                    StringDecode(getValue(el, "ALAMATTOKO")), getValue(el, "LATITUDE"),
                                                                    getValue(el, "LONGITUDE"), getValue(el, "JAMOPERASI")});
                                                } catch (SQLException ex) {
                                                }
                                            }
                                            // The position is refreshed before the map is drawn,
                                            // and the search terms are kept in MainMenu.
                                            if (gpsTracker.getIsGPSTrackingEnabled()) {
                                                latyou = gpsTracker.getLatitude();
                                                longyou = gpsTracker.getLongitude();
                                                MainMenu.caripostal = caripostal;
                                                MainMenu.carialamat = carialamat;
                                                inisialisasi_peta();
                                            } else {
                                                gpsTracker.showSettingsAlert();
                                            }
                                        } else {
                                            // On any result other than SUCCESS the on-screen list
                                            // is emptied, but t_nearest_store keeps its previous
                                            // rows.
                                            arr_store.clear();
                                            adapter_store_list adapter = new adapter_store_list(dialog_store_location.this, arr_store);
                                            listView1.setAdapter(adapter);
                                            Toast.makeText(dialog_store_location.this, "No Store / Outlet found", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                            // A failure anywhere in the worker, including reading the fields or
                            // the SOAP call, only dismisses the progress dialog, with no message.
                            if (waitdialog.isShowing()) {
                                waitdialog.dismiss();
                            }
                        }
                    }

                }
        ).start();
    }

    /**
     * Binds the search fields, prefilled from caripostal and carialamat, and the list. A search
     * from one field clears the other, so only one criterion is sent. The closing getStoreLoc call
     * runs a search right away with the prefilled values, even if both are empty.
     */
    public void inisialisasi_tabel() {
        edpostal = (EditText) findViewById(R.id.edpostal);
        edpostal.setText(caripostal);
        edpostal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Reacts only to the keyboard's search action with non-blank text. In every other
                // case it returns false so that the field's default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!edpostal.getText().toString().trim().equals("")) {
                        edalamat.setText("");
                        getStoreLoc();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        edalamat = (EditText) findViewById(R.id.edalamat);
        edalamat.setText(carialamat);
        edalamat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!edalamat.getText().toString().trim().equals("")) {
                        edpostal.setText("");
                        getStoreLoc();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        listView1 = (ListView) findViewById(R.id.listView1);
        // Tapping a row animates the map to that store at zoom 17, then asks for confirmation 1000
        // ms later. If the coordinates don't parse, the zoom is skipped but the confirmation still
        // appears.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    double store_lat = Double.parseDouble(arr_store.get(position).get("latitude"));
                    double store_lng = Double.parseDouble(arr_store.get(position).get("longitude"));
                    myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(store_lat, store_lng), 17f));
                } catch (NumberFormatException nfe) {

                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pilih_toko(position);
                    }
                }, 1000);
            }
        });

        getStoreLoc();
    }

    /**
     * Asks whether to pick the store at this arr_store index; position must be a valid index into
     * arr_store.
     */
    protected void pilih_toko(final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // On Yes the chosen store's code, warehouse code and name are kept in
                        // these fields, then the screen closes, its GPS tracking stopped. No only
                        // dismisses the dialog.
                        tempStoreCode = arr_store.get(position).get("kode_toko");
                        tempGudangCode = arr_store.get(position).get("kode_gudang");
                        tempStorename = arr_store.get(position).get("nama_toko");
                        keluar();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message shows the store code and name, for example "Pick A01 Store One ?" for
        // kode_toko A01 and nama_toko Store One.
        builder.setMessage("Pick " + arr_store.get(position).get("kode_toko") + " " + arr_store.get(position).get("nama_toko") + " ?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Rebuilds arr_store and the list from t_nearest_store, then loads the map and draws the
     * markers in the ready callback.
     */
    public void inisialisasi_peta() {
        arr_store.clear();
        // When both search terms are blank, the cached rows are deleted and the list is left
        // empty.
        if (caripostal.trim().equals("") && carialamat.trim().equals("")) {
            dbrpxmobile.execSQL("delete from t_nearest_store");
        } else {
            final Cursor cursor = dbrpxmobile.rawQuery("SELECT * from t_nearest_store order by kode_toko", null);
            while (cursor.moveToNext()) {
                int position = cursor.getPosition();

                HashMap<String, String> map = new HashMap<String, String>();
                // The index is the 1-based number shown on each row: cursor position 0 gives "1",
                // position 4 gives "5".
                map.put("index", Integer.toString(position + 1));
                map.put("kode_toko", cursor.getString(cursor.getColumnIndex("kode_toko")));
                map.put("kode_gudang", cursor.getString(cursor.getColumnIndex("kode_gudang")));
                map.put("nama_toko", cursor.getString(cursor.getColumnIndex("nama_toko")));
                map.put("alamat_toko", cursor.getString(cursor.getColumnIndex("alamat_toko")));
                map.put("latitude", cursor.getString(cursor.getColumnIndex("latitude")));
                map.put("longitude", cursor.getString(cursor.getColumnIndex("longitude")));
                map.put("jam_operasi", cursor.getString(cursor.getColumnIndex("jam_operasi")));

                arr_store.add(map);
            }
            cursor.close();
        }
        adapter_store_list adapter2 = new adapter_store_list(dialog_store_location.this, arr_store);
        listView1.setAdapter(adapter2);

        // Loading map
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapViewstore);
        // The callback runs later. myMap is assigned only here, so code that touches myMap depends
        // on this callback having run.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                myMap = googleMap;
                MapStyleManager manager = MapStyleManager.attachToMap(dialog_store_location.this, myMap);
                manager.addStyle(0f, R.raw.map_style_rpx);

                try {
                    // Changing map type
                    myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // Without fine or coarse location permission it returns here, so the map keeps
                    // its style but gets no settings and no markers.
                    if (ActivityCompat.checkSelfPermission(dialog_store_location.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(dialog_store_location.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    myMap.setMyLocationEnabled(true);
                    myMap.setTrafficEnabled(false);
                    myMap.getUiSettings().setCompassEnabled(true);
                    myMap.getUiSettings().setRotateGesturesEnabled(true);
                    myMap.getUiSettings().setTiltGesturesEnabled(true);
                    myMap.getUiSettings().setMyLocationButtonEnabled(true);
                    myMap.getUiSettings().setZoomControlsEnabled(true);
                    myMap.getUiSettings().setAllGesturesEnabled(true);

                    // getInfoWindow returns null, so the default frame is used around
                    // getInfoContents. Besides showing the marker's title in bold, getInfoContents
                    // looks for the table row whose coordinates exactly equal the marker's and
                    // opens pilih_toko for that row's cursor position. That position matches the
                    // arr_store index because both read the table in kode_toko order, as long as
                    // the table hasn't changed since inisialisasi_peta ran.
                    myMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public android.view.View getInfoWindow(Marker marker) {
                            return null;
                        }

                        @Override
                        public android.view.View getInfoContents(Marker marker) {

                            LinearLayout info = new LinearLayout(dialog_store_location.this);
                            info.setOrientation(LinearLayout.VERTICAL);

                            TextView title = new TextView(dialog_store_location.this);
                            title.setTextColor(Color.BLACK);
                            title.setGravity(Gravity.CENTER);
                            title.setTypeface(null, Typeface.BOLD);
                            title.setText(marker.getTitle());

                            info.addView(title);

                            final Cursor cursor = dbrpxmobile.rawQuery("SELECT * from t_nearest_store order by kode_toko", null);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {

                                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                                    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                                    if (latitude == marker.getPosition().latitude && longitude == marker.getPosition().longitude) {
                                        pilih_toko(cursor.getPosition());
                                        break;
                                    }
                                    cursor.moveToNext();
                                }
                            }
                            cursor.close();
                            return info;
                        }
                    });

                    // Removes earlier markers and lines before the user marker and the store
                    // markers are drawn again.
                    myMap.clear();

                    Bitmap bitmap;
                    // Uses the saved photo for vuser if the file exists, otherwise the default
                    // user drawable. Either one is scaled to a 75×75 icon.
                    File file = new File(dataPath + "/" + "user_photo" + vuser + ".jpg");
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                    }
                    Bitmap bmimage = Bitmap.createScaledBitmap(bitmap, 75, 75, true);
                    MarkerOptions you = new MarkerOptions().position(new LatLng(latyou, longyou)).icon(BitmapDescriptorFactory.fromBitmap(bmimage)).title("It's You.");
                    myMap.addMarker(you);
                    // Centers on the user's position at zoom 12.
                    myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latyou, longyou), 12.0f));

                    // CARI STORE TERDEKAT
                    cari_store();

                } catch (Exception ex) {
                    pesaninfo(0, "Error", "Cannot view map on this device");
                }
            }
        });

    }


    /**
     * Adds one marker per cached row. The title lists the code, name, warehouse, address and hours
     * on separate lines, and the icon depends on whether the current service is "RGS".
     */
    public void cari_store() {
        Cursor cursor = dbrpxmobile.rawQuery("SELECT * from t_nearest_store order by kode_toko", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                String kodeToko = cursor.getString(cursor.getColumnIndex("kode_toko"));
                String namaToko = cursor.getString(cursor.getColumnIndex("nama_toko"));
                String alamatToko = cursor.getString(cursor.getColumnIndex("alamat_toko"));
                String kodeGudang = cursor.getString(cursor.getColumnIndex("kode_gudang"));
                String jamOperasi = cursor.getString(cursor.getColumnIndex("jam_operasi"));

                Location storeLocation = new Location("");
                storeLocation.setLatitude(latitude);
                storeLocation.setLongitude(longitude);

                MarkerOptions store = new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title("Kode Toko : " + kodeToko + "\n" +
                                "Nama Toko : " + namaToko + "\n" +
                                "Kode Gudang : " + kodeGudang + "\n" +
                                "Alamat Toko : " + alamatToko + "\n" +
                                "Jam Operasi : " + jamOperasi);
                if (menu_shipment.currentService.equals("RGS")) {
                    store.icon(BitmapDescriptorFactory.fromResource(R.drawable.rpxascwsc));
                } else {
                    store.icon(BitmapDescriptorFactory.fromResource(R.drawable.indomaret_marker2));
                }
                myMap.addMarker(store);

                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Fetches a driving route from the user's position (latyou, longyou) to latcour and longcour
     * inside run(), then hands the drawing to mHandler so the map is changed on the main thread.
     * It does nothing when no network is available.
     */
    class get_direction_path implements Runnable {

        public void run() {
            if (is_NetworkAvailable()) {

                LatLng fromPosition = new LatLng(latyou, longyou);
                LatLng toPosition = new LatLng(latcour, longcour);

                GMapV2Direction md = new GMapV2Direction(dialog_store_location.this);

                Document doc = md.getDocument(fromPosition, toPosition, "driving");

                ArrayList<LatLng> directionPoint = md.getDirection(doc);
                // The route is drawn as a green line of width 8 with zIndex 30, which puts it
                // above lines with a lower zIndex.
                PolylineOptions rectLine = new PolylineOptions()
                        .color(Color.GREEN)
                        .width(8).visible(true)
                        .zIndex(30);

                for (int i = 0; i < directionPoint.size(); i++) {
                    rectLine.add(directionPoint.get(i));
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        // Removes the previous route so that only the newest one remains.
                        if (current_direction != null) {
                            current_direction.remove();
                        }
                        current_direction = myMap.addPolyline(rectLine);
                    }
                });
            }
        }

    }

    ;

    /**
     * Lists the maps in values, one row per store. getView inflates a new row each time and
     * doesn't reuse the recycled view passed in.
     */
    public class adapter_store_list extends BaseAdapter {
        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public adapter_store_list(Context context, ArrayList<HashMap<String, String>> values) {
            this.context = context;
            this.values = values;
        }

        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.layout_list_store, parent, false);
            TextView atvlistIndex = (TextView) rowView.findViewById(R.id.findex);
            atvlistIndex.setText(values.get(position).get("index"));
            TextView ftKodeToko = (TextView) rowView.findViewById(R.id.fKodeToko);
            ftKodeToko.setText(values.get(position).get("kode_toko"));
            TextView ftNamaToko = (TextView) rowView.findViewById(R.id.fNamaToko);
            // Shows the name in dark text with the opening hours on a second line in blue, built
            // as HTML and rendered by Html.fromHtml.
            ftNamaToko.setText(Html.fromHtml("<font color='#111111'>" + values.get(position).get("nama_toko") + "</font><br><font color='#136BB4'>" + values.get(position).get("jam_operasi") + "</font>"));
            TextView ftAlamatToko = (TextView) rowView.findViewById(R.id.fAlamatToko);
            ftAlamatToko.setText(values.get(position).get("alamat_toko"));

            return rowView;
        }

        public int getCount() {
            return values.size();
        }

        public Object getItem(int position) {
            return values.get(position);
        }

        /**
         * The row position serves as the id, matching the arr_store index that the click handler
         * uses.
         */
        public long getItemId(int position) {
            return position;
        }

    }


    /**
     * Replaces one of Typeface's static default typefaces with a font loaded from assets. onCreate
     * passes "SERIF", so later uses of Typeface.SERIF in the process get the asset font.
     */
    public static final class FontsOverride {

        public static void setDefaultFont(Context context,
                                          String staticTypefaceFieldName, String fontAssetName) {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(),
                    fontAssetName);
            replaceFont(staticTypefaceFieldName, regular);
        }

        protected static void replaceFont(String staticTypefaceFieldName,
                                          final Typeface newTypeface) {
            try {
                final Field staticField = Typeface.class
                        .getDeclaredField(staticTypefaceFieldName);
                // Typeface's default fields are declared final, so access checks must be turned
                // off before set() can write the field. A wrong field name or a refused write is
                // only printed, and the default font stays as it was.
                staticField.setAccessible(true);
                staticField.set(null, newTypeface);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
