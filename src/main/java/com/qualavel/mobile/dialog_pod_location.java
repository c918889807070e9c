/*
 * Opens the same floating map window as the courier dialog, but marks only one point: the place at
 * MainMenu.latcour and longcour where a package was received, labelled with MainMenu.vsposdatetime
 * and zoomed in close. No marker is placed for the user. The background route thread still draws
 * the driving path from MainMenu.latyou and longyou to that point and shows the straight-line
 * distance, using whatever values those fields hold. Window sizing, touch and back dismissal, and
 * the font override work the same way as in the courier dialog.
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.w3c.dom.Document;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class dialog_pod_location extends menu_module {
    private GoogleMap myMap;
    /**
     * Static window size for this class; it is separate from the fields of the same name in
     * dialog_courier_location.
     */
    static int widthcour;
    static int heightcour;
    static int defaultw=400;
    static int defaulth=600;
    /**
     * Made on the UI thread together with the activity, so the route drawing posted from the
     * worker thread runs there.
     */
    Handler mHandler = new Handler();
    /**
     * Holds the single route line shown, so a redraw replaces it.
     */
    Polyline current_direction;
    boolean fullscr=true;

    /**
     * Touches outside the window are reported because of FLAG_WATCH_OUTSIDE_TOUCH, so tapping
     * beside the dialog dismisses it.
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
     * Recomputes the window size from the current screen size after a configuration change;
     * fullscr is never false in this class.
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
        check_resolusi();

        widthcour=screenwidth;
        heightcour=screenheight;
        FontsOverride.setDefaultFont(getApplicationContext(), "SERIF", fontfile);

        // Reuses the courier map layout, so the ids mapViewcourier and txtstatus below come from
        // that same layout.
        setContentView(R.layout.view_courier_location);
        getWindow().setLayout(widthcour, heightcour);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // set windows clear (no color)
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.MenuCourierMap;  // set animasi
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // Touches outside the window pass through to what lies behind it and are also delivered
        // here as outside touches.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                ,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        );

        inisialisasi_menu();
    }

    public void inisialisasi_menu() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapViewcourier);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                myMap = googleMap;
                MapStyleManager.attachToMap(dialog_pod_location.this, myMap)
                        .addStyle(0.0f, R.raw.map_style_rpx);
                try {
                    myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    // Continues when either location permission is granted, and stops only when
                    // both are missing.
                    if ((ActivityCompat.checkSelfPermission(dialog_pod_location.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(dialog_pod_location.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        // Stops before the marker is placed, and the route thread is not started.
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

                    // The custom contents keep the line break in the marker title, putting the
                    // date on its own centred line.
                    myMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker m) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker m) {
                            final LinearLayout ll = new LinearLayout(dialog_pod_location.this);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            final TextView tt = new TextView(dialog_pod_location.this);
                            tt.setTextColor(Color.BLACK);
                            tt.setGravity(Gravity.CENTER);
                            tt.setTypeface(null, Typeface.BOLD);
                            tt.setText(m.getTitle());
                            ll.addView(tt);
                            return ll;
                        }
                    });

                    // Clears anything added by an earlier map callback.
                    myMap.clear();
                    // Uses any bitmap already stored in the shared MainMenu.fotocourier, and uses
                    // the package icon only when that field is null.
                    if (MainMenu.fotocourier == null)
                        MainMenu.fotocourier = BitmapFactory.decodeResource(getResources(), R.drawable.pod);

                    // Stores a 100x100 copy back into the shared field, the same field that
                    // dialog_courier_location scales to 75x75.
                    MainMenu.fotocourier = Bitmap.createScaledBitmap(MainMenu.fotocourier, 100, 100, true);

                    MarkerOptions marker_courier = new MarkerOptions()
                            .position(new LatLng(MainMenu.latcour, MainMenu.longcour))
                            .icon(BitmapDescriptorFactory.fromBitmap(MainMenu.fotocourier))
                            .title("Package Received Here\n" + MainMenu.vsposdatetime);
                    myMap.addMarker(marker_courier);

                    // Zoom 18 centres on the delivery point only; the user's position may be off
                    // screen.
                    myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MainMenu.latcour, MainMenu.longcour), 18));
                    // The route is fetched on a separate thread, and its line and the distance
                    // text appear later through mHandler.
                    new Thread(new get_direction_path()).start(); // get driving path
                } catch (Exception e) {
                    // Any failure while setting up the map or the marker shows this message
                    // instead.
                    pesaninfo(0, "Error", "Cannot view map on this device");
                }
            }
        });
    }

    /**
     * Great-circle distance in metres between the two points, returned as a double, independent of
     * the route drawn.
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
     * Below 1000 the unit is metres; at 1000 or more the value is divided by 1000. For example,
     * 999.5 shows "999.50 Meter" and 2000 shows "2.00 KM".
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
     * Point A is the user and point B is the delivery point; without a network, nothing is drawn
     * or shown.
     */
    class get_direction_path implements Runnable {
        @Override
        public void run() {
            if (is_NetworkAvailable()) {
                LatLng point_a = new LatLng(MainMenu.latyou,MainMenu.longyou);
                LatLng point_b = new LatLng(MainMenu.latcour,MainMenu.longcour);

                GMapV2Direction md= new GMapV2Direction(dialog_pod_location.this);
                Document doc = md.getDocument(point_a, point_b, "driving");
                ArrayList<LatLng> directionPoint = md.getDirection(doc);

                final PolylineOptions rectLine = new PolylineOptions()
                        .color(Color.GREEN)
                        .width(8)
                        .visible(true)
                        .zIndex(30);

                // Each route point is added in sequence to the polyline options.
                for(int i = 0 ; i < directionPoint.size() ; i++) {
                    rectLine.add(directionPoint.get(i));
                }

                // Posted to the UI thread, where the old route is removed, the new one is added,
                // and the distance text is updated.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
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
         * Changes the named static Typeface field for the whole process, so the asset font
         * replaces SERIF wherever it is used afterwards.
         */
        public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            replaceFont(staticTypefaceFieldName, regular);
        }

        protected static void replaceFont(String staticTypefaceFieldName,
                                          final Typeface newTypeface) {
            // A missing field or denied access is only printed, and the default font stays in
            // place.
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
