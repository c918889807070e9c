/*
 * Shows a floating window with a map marking the courier's position and the user's position, both
 * read from static fields of MainMenu. onCreate sizes and styles the window and calls
 * inisialisasi_menu, which waits for the map asynchronously and, once a location permission is
 * confirmed, places both markers and frames them. A background get_direction_path thread requests
 * a driving route between the two points and posts the result back to the UI thread through
 * mHandler. There the route is drawn as the one polyline kept in current_direction, and the
 * straight-line distance is written to the status text. Any touch that reaches the activity, or
 * the back key, closes the window.
 */
package com.qualavel.mobile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.w3c.dom.Document;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class dialog_courier_location extends menu_module {
    private GoogleMap myMap;
    /**
     * Static window size, shared by every instance of this class; onCreate and
     * onConfigurationChanged set it before passing it to setLayout.
     */
    static int widthcour;
    static int heightcour;
    /**
     * Fixed size used only when fullscr is false; nothing in this class sets fullscr to false.
     */
    static int defaultw=400;
    static int defaulth=600;
    /**
     * Created when the activity is constructed, so posts through it run on the UI thread; the
     * route thread relies on this to touch the map.
     */
    Handler mHandler = new Handler();
    /**
     * The route line currently on the map, kept so a newer route replaces it instead of stacking
     * up.
     */
    Polyline current_direction;
    boolean fullscr=true;

    /**
     * Because the window watches outside touches, a touch outside the window also reaches here,
     * and any touch that no view consumes closes the dialog.
     */
    public boolean onTouchEvent(MotionEvent touch) {
        keluar();
        return false;
    }

    public void onBackPressed() {
        keluar();
    }

    public void keluar() {
        finish();
    }

    /**
     * Re-reads the screen size after rotation or resize and reapplies it, so the full-screen
     * window follows the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        check_resolusi();
        if(fullscr) {
            widthcour=screenwidth;
            heightcour=screenheight;
        } else
        {
            widthcour=defaultw;
            heightcour=defaulth;
        }
        getWindow().setLayout(widthcour, heightcour);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check_resolusi is called before screenwidth and screenheight are read on the next lines.
        check_resolusi();

        widthcour=screenwidth;
        heightcour=screenheight;
        // Replaces the process-wide SERIF typeface with the font asset named by fontfile, before
        // the layout is inflated.
        FontsOverride.setDefaultFont(getApplicationContext(), "SERIF", fontfile);

        setContentView(R.layout.view_courier_location);
        getWindow().setLayout(widthcour, heightcour);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // set windows clear (no color)
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.MenuCourierMap;  // set animasi
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // NOT_TOUCH_MODAL lets touches outside the window pass to whatever lies behind it, and
        // WATCH_OUTSIDE_TOUCH still reports them here, which is what lets onTouchEvent dismiss the
        // dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                ,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        );

        inisialisasi_menu();
    }

    public void inisialisasi_menu() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapViewcourier);
        // Everything that draws on the map waits for this callback; myMap stays null until it
        // runs.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                myMap = googleMap;
                MapStyleManager.attachToMap(dialog_courier_location.this, myMap)
                        .addStyle(0.0f, R.raw.map_style_rpx);
                try {
                    myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    // Both permissions must be missing to stop here; either one alone is enough to
                    // continue.
                    if ((ActivityCompat.checkSelfPermission(dialog_courier_location.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(dialog_courier_location.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        // Returns before any marker is added, so the map stays blank apart from
                        // its style.
                        pesaninfo(0, "Error", "You must grant Location permission");
                        return;
                    }

                    myMap.setMyLocationEnabled(true);
                    myMap.setTrafficEnabled(false);
                    myMap.getUiSettings().setCompassEnabled(true);
                    myMap.getUiSettings().setRotateGesturesEnabled(true);
                    myMap.getUiSettings().setMyLocationButtonEnabled(true);
                    myMap.getUiSettings().setZoomControlsEnabled(true);
                    myMap.getUiSettings().setAllGesturesEnabled(true);

                    // Returning null from getInfoWindow keeps the default bubble frame, and
                    // getInfoContents fills it with a centred bold title that can span several
                    // lines.
                    myMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker m) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker m) {
                            final LinearLayout ll = new LinearLayout(dialog_courier_location.this);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            final TextView tt = new TextView(dialog_courier_location.this);
                            tt.setTextColor(Color.BLACK);
                            tt.setGravity(Gravity.CENTER);
                            tt.setTypeface(null, Typeface.BOLD);
                            tt.setText(m.getTitle());
                            ll.addView(tt);
                            return ll;
                        }
                    });

                    // Drops any markers or lines left from an earlier callback before the new ones
                    // are added.
                    myMap.clear();
                    // Uses whatever bitmap MainMenu.fotocourier already holds, and falls back to
                    // the bundled icon only when it is null.
                    if (MainMenu.fotocourier == null)
                        MainMenu.fotocourier = BitmapFactory.decodeResource(getResources(), R.drawable.courierpos2);

                    // The 75x75 copy is stored back into the shared static field, so every later
                    // opening scales an image that is already 75x75.
                    MainMenu.fotocourier = Bitmap.createScaledBitmap(MainMenu.fotocourier, 75, 75, true);

                    MarkerOptions marker_courier = new MarkerOptions()
                            .position(new LatLng(MainMenu.latcour, MainMenu.longcour))
                            .icon(BitmapDescriptorFactory.fromBitmap(MainMenu.fotocourier))
                            .title(getResources().getString(R.string.str_posisikurir) + MainMenu.vscourier + getResources().getString(R.string.str_nama_kurir) + MainMenu.vscouriername);
                    myMap.addMarker(marker_courier);

                    // The user's photo path is dataPath plus "/user_photo", then vuser, then
                    // ".jpg". If the file exists but cannot be decoded, decodeFile gives null, the
                    // scaling call throws, and the catch below reports the error.
                    File file_foto=new File(MainMenu.dataPath + "/user_photo" + MainMenu.vuser + ".jpg");
                    Bitmap bitmap;
                    if (file_foto.exists())
                    {
                        BitmapFactory.Options bmpo=new BitmapFactory.Options();
                        bitmap = BitmapFactory.decodeFile(
                                file_foto.getAbsolutePath(),
                                bmpo);
                    } else // jika gambar tidak ada
                    {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, 75, 75, true);
                    MarkerOptions marker_you = new MarkerOptions()
                            .position(new LatLng(MainMenu.latyou, MainMenu.longyou))
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .title(getResources().getString(R.string.str_itsyou));
                    myMap.addMarker(marker_you);

                    // Centres the camera on the user at zoom 10 first, so the map is never shown
                    // at its default position before the animated fit below.
                    myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MainMenu.latyou, MainMenu.longyou), 10));

                    // The bounds cover both markers. With the courier and the user at the same
                    // spot, the bounds collapse to one point.
                    LatLngBounds bounds = new LatLngBounds.Builder()
                            .include(new LatLng(MainMenu.latcour, MainMenu.longcour))
                            .include(new LatLng(MainMenu.latyou, MainMenu.longyou))
                            .build();

                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;

                    // Width and height are passed explicitly, taken from the display rather than
                    // the map view, so this works even before the map has been laid out. The 100
                    // is padding in pixels on each side.
                    myMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, 100));

                    // The route request runs off the UI thread; its results come back through
                    // mHandler.
                    new Thread(new get_direction_path()).start(); // get driving path
                } catch (Exception e) {
                    // Any exception in the setup above lands here, including a marker icon that
                    // fails to load, leaving a partly drawn map.
                    pesaninfo(0, "Error", "Cannot view map on this device");
                }
            }
        });
    }

    /**
     * Straight-line distance in metres from Location.distanceTo, widened from float to double.
     * This is not the length of the driving route.
     */
    public Double HitungJarak(LatLng point_a, LatLng point_b)
    {
        Location loc_a = new Location("lokasi_a");
        loc_a.setLatitude(point_a.latitude);
        loc_a.setLongitude(point_a.longitude);

        Location loc_b = new Location("lokasi_b");
        loc_b.setLatitude(point_b.latitude);
        loc_b.setLongitude(point_b.longitude);

        return (double) loc_a.distanceTo(loc_b);
    }

    /**
     * The value switches to kilometres at 1000 m. For example, 1523.4 m becomes "1.52 KM" and 850
     * m becomes "850.00 Meter". The decimal separator follows the default locale.
     */
    public void ambiljarak(LatLng point_a, LatLng point_b)
    {
        Double distance = HitungJarak(point_a, point_b);
        String jarak;
        if (distance>=1000)
        {
            distance = distance/1000;
            jarak = String.format("%.2f",distance) + " KM";
        } else
        {
            jarak = String.format("%.2f",distance) + " Meter";
        }

        ((TextView) findViewById(R.id.txtstatus)).setText("Distance from you : "+jarak);  // tampilkan jarak
    }

    /**
     * Nothing happens without a network, and then neither the route nor the distance text appears.
     * The network call and the parsing of the route points run on this worker thread.
     */
    class get_direction_path implements Runnable {
        @Override
        public void run() {
            if (is_NetworkAvailable()) {
                LatLng point_a = new LatLng(MainMenu.latyou,MainMenu.longyou);
                LatLng point_b = new LatLng(MainMenu.latcour,MainMenu.longcour);

                GMapV2Direction md= new GMapV2Direction(dialog_courier_location.this);
                Document doc = md.getDocument(point_a, point_b, "driving");
                ArrayList<LatLng> directionPoint = md.getDirection(doc);

                final PolylineOptions rectLine = new PolylineOptions()
                        .color(Color.GREEN)
                        .width(8)
                        .visible(true)
                        .zIndex(30);

                // Appends the route points in the order returned, so the line follows the route
                // from the user to the courier.
                for(int i = 0 ; i < directionPoint.size() ; i++) {
                    rectLine.add(directionPoint.get(i));
                }

                // The map and the views may only be changed on the UI thread, so the drawing is
                // posted through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the previous route first, so at most one route line is shown.
                        if (current_direction != null) {
                            current_direction.remove();
                        }
                        current_direction = myMap.addPolyline(rectLine);
                        ambiljarak(point_a, point_b);
                    }
                });
            }

        }
    }

    public void toggle_full(View v)
    {
    }

    public static final class FontsOverride {

        /**
         * Loads the font from the app's assets and swaps it into the named static Typeface field,
         * changing that typeface for the whole process and not only for this window.
         */
        public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            replaceFont(staticTypefaceFieldName, regular);
        }

        protected static void replaceFont(String staticTypefaceFieldName,
                                          final Typeface newTypeface) {
            // Reflection writes straight into a static field of the platform Typeface class. A
            // wrong field name or a blocked access is only printed and then ignored, leaving the
            // old font in place.
            try {
                final Field staticField = Typeface.class
                        .getDeclaredField(staticTypefaceFieldName);
                staticField.setAccessible(true);
                staticField.set(null, newTypeface);

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    // end class font override
}
