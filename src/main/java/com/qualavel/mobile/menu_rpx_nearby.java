/*
 * Shows outlets near the user or near a searched place on a map and in a list, fetched from a SOAP
 * service into the local table t_rpx_locator, and lets the user dial an outlet's phone numbers.
 * onCreate clears the shared static lists and the table, reads a starting location, submits the
 * first fetch to a single-thread executor and requests the map; the map callback queues itself
 * behind that fetch, then centers on the nearest stored outlet. The camera and location listeners
 * then decide when to refetch and re-read the table to add markers and list rows for outlets near
 * the camera target. Workers write the table and shared fields off the UI thread and post map and
 * dialog changes back through runOnUiThread or a Handler. Address or postal searches use the same
 * fetch, with a flag that makes the worker move the camera and dismiss the wait dialog.
 */
package com.qualavel.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity that owns the map, the outlet list and the search fields; it registers as a key
 * listener, but onKey returns false, so keys keep their default handling.
 */
public class menu_rpx_nearby extends FragmentActivity implements View.OnKeyListener  {
	private View view;
	
	GoogleMap myMap;
	GPSTracker gpsTracker;
	LatLng MyPosition;
	LatLng LastMyPosition;
	Marker MyMarker;
	/**
	 * Stays -1 until the first camera change records a real zoom level.
	 */
	private float currentZoom = -1;
	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there; the route
	 * worker uses it to add its polyline to the map.
	 */
	Handler mHandler = new Handler();
	/**
	 * The only route line on the map; each new route removes this one before adding its own, so at
	 * most one is shown.
	 */
	Polyline current_direction;
	CameraPosition current_map_position;

	/**
	 * Starting point taken from the network provider's last known fix, or null when there is none;
	 * the first fetch sends it as its center.
	 */
	Double latitude_awal;
	Double longitude_awal;
	
	Dialog waitdialog;
	Double jarakterdekat = 999999999d;
	boolean lgcekdata = false;
	
	LatLng posisi_gerai_rpx;

	/**
	 * Query parameters for the fetch workers: the UI thread sets them (camera changes, searches)
	 * and the worker thread reads them.
	 */
	String kode_toko_idm;
	String kode_pos_idm;
    String alamat_idm;
    Double latit_idm;
    Double longit_idm;
    Double radius_idm;
    /**
     * Set while a fetch is queued or running, so camera moves do not queue another one; each
     * worker exit path, including failures, clears it again.
     */
    boolean sedang_reload_idm = false;
    /**
     * Set by a search; each worker copies it when it is constructed to decide whether to move the
     * camera and dismiss the wait dialog.
     */
    boolean nyari_data = false;
    
    /**
     * List rows shown by the adapter, built in cari_gerai_terdekat; the list click handler indexes
     * it by row position. Static, so these lists outlive an instance and are cleared in onCreate.
     */
    static ArrayList<HashMap<String, String>> arr_store = new ArrayList<HashMap<String, String>>();
    /**
     * Marker options already placed on the map, checked by is_mark_exist so the same position is
     * not added twice; each entry is added together with its live marker in map_marker_list.
     */
    static List<MarkerOptions> mark_list = new ArrayList<MarkerOptions>();
    static List<Marker> map_marker_list = new ArrayList<Marker>();
    /**
     * Coordinates of the rows inserted by the latest fetch, in reply order; a search moves the
     * camera to the first one.
     */
    static ArrayList<HashMap<String, String>> hasil_pencarian = new ArrayList<HashMap<String, String>>();
    
    /**
     * Terms of the last search, kept so the search callback can geocode them when the fetch found
     * nothing.
     */
    static String cari_nama_kota = "";
    static String cari_postal = "";
    
    /**
     * Latitude and longitude box around the last reload center; 2222222 marks a box not yet set,
     * and since no latitude exceeds it, only the explicit equality test triggers the first reload.
     */
    double batas_north = 2222222;
	double batas_south = 2222222;
    double batas_west = 2222222;
    double batas_east = 2222222;
    
    /**
     * postalCode holds the code geocoded for the latest camera target, postalCode2 the one sent
     * with the last fetch; the two start as different placeholders, so the first comparison
     * differs.
     */
    String postalCode = "postalCode";
    String postalCode2 = "postalCode2";
	
    /**
     * True until the map is ready; while true, a fetch takes the starting location and a fixed
     * radius instead of the camera fields.
     */
    boolean isFirstTime = true;
    /** Outlet fetches run one at a time, in the order they were started. */
    static final ExecutorService fetcher = Executors.newSingleThreadExecutor();
    /**
     * Result of the fetch submitted in onCreate; the map callback polls it to wait until the table
     * is filled.
     */
    Future<?> firstFetch;
    /**
     * User avatar scaled to 75x75 pixels, used for the "you" marker redrawn on location changes
     * and searches.
     */
    Bitmap fotouser;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title and fullscreen flags are set before setContentView, since requestWindowFeature
		// must precede adding content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu_rpx_nearby);
		
		dialog_courier_location.FontsOverride.setDefaultFont(this, "SERIF", MainMenu.fontfile);
		// Marks this activity as the current one in MainMenu's static fields.
		MainMenu.inmainmenu = false;
		MainMenu.actnow = this;

		// Stale entries from an earlier instance would make is_mark_exist skip positions whose
		// markers belonged to a map that no longer exists.
		arr_store.clear();
		mark_list.clear();
		map_marker_list.clear();

		// Emptied so the map callback's nearest-outlet scan and the marker refreshes see only rows
		// fetched in this session.
		MainMenu.dbrpxmobile.execSQL("delete from t_rpx_locator; ");

		LocationManager locm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The loop body runs once: both branches end in break, so a missing fix leaves the
		// starting coordinates null.
		if (locm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// the network provider's last known location, read once: a fresh device has none yet
			while(true){
				if(longitude_awal!=null || latitude_awal!=null){
					break;
				}else{
					Location loc = locm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (loc != null) {
						longitude_awal = loc.getLongitude();
						latitude_awal  = loc.getLatitude();
					}
					break;
				}
			}

		}

        // Geocodes the starting point for the first fetch's postal_code parameter; any failure (no
        // fix, no address, no service) is only printed and leaves postalCode at its placeholder.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;
		try {
			addresses = geocoder.getFromLocation(latitude_awal, longitude_awal, 1);
			postalCode = addresses.get(0).getPostalCode();
		}catch (Exception e) {
			e.printStackTrace();
		}

       // The map callback waits for this first fetch, without holding the UI thread: the table is
       // filled before it reads it to pick the nearest outlet.
       if(isFirstTime){
		   firstFetch = fetcher.submit(new get_data_gerai_getOutlet());
       }
  
		// The slide-in animation plays only on a fresh start, not when the activity is recreated
		// from saved state.
		if (savedInstanceState == null)
		{
			this.overridePendingTransition(R.animator.anim_slide_in_left,
			R.animator.anim_slide_out_left);
		}

		// Per-user avatar file under the data path, with the bundled user drawable as the fallback
		// when it does not exist.
		final File file_foto = new File(MainMenu.dataPath+"/user_photo"+MainMenu.vuser+".jpg");
		if (file_foto.exists()) {
			BitmapFactory.Options options=new BitmapFactory.Options();
			fotouser=BitmapFactory.decodeFile(file_foto.getAbsolutePath(),options);
		} else {
			fotouser = BitmapFactory.decodeResource(getResources(), R.drawable.user);
		}
		fotouser = Bitmap.createScaledBitmap(fotouser, 75, 75, true);

		EditText edpostal = (EditText) findViewById(R.id.edpostal);
		final EditText edalamat = (EditText) findViewById(R.id.edalamat);
		
		// Both search fields start the same search with both texts; each listener checks only that
		// its own field is not blank, and cari_gerai_di_kota proceeds when either text is
		// non-empty.
		edpostal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH && !edpostal.getText().toString().trim().equals("")) {
					cari_gerai_di_kota(edalamat.getText().toString(), edpostal.getText().toString());
					handled = true;
				}
				return handled;
			}
		});

		edalamat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH && !edalamat.getText().toString().trim().equals("")) {
					cari_gerai_di_kota(edalamat.getText().toString(), edpostal.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
		
		// Row position indexes arr_store, the list the adapter was built on, so a click maps to
		// the outlet shown in that row.
		final ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (arr_store.size()>0) {
					final HashMap<String, String> map = arr_store.get(position);
					double Lati = Double.parseDouble(map.get("latitude"));
					double Longi = Double.parseDouble(map.get("longitude"));
					myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lati, Longi), 15));
					// The marker is found by exact LatLng equality with the row's parsed
					// coordinates; the search stops at the first match, and no info window opens
					// if none matches.
					for(int i=0;i<map_marker_list.size();i++){
						if(map_marker_list.get(i).getPosition().equals(new LatLng(Lati, Longi))){
							map_marker_list.get(i).showInfoWindow();
							break;
						}
					}

					String phone1 = map.get("phone1");
					String phone2 = map.get("phone2");
					String phone3 = map.get("phone3");
					// A row with no phone numbers only moves the camera and opens the info window;
					// no dial dialog is shown.
					if(phone1.equals("") && phone2.equals("") && phone3.equals("")){
						return;
					}

					buka_phone_dialog(phone1, phone2, phone3);

				}
			}
		});



		try {
			FragmentManager fragMan = getSupportFragmentManager();
			SupportMapFragment mapFragment = (SupportMapFragment) fragMan.findFragmentById(R.id.map);
			// Keeping the fragment instance across configuration changes avoids rebuilding the map
			// when the device rotates.
			mapFragment.setRetainInstance(true);
			mapFragment.onCreate(savedInstanceState);
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// queued behind the first fetch, the setup runs again on the UI thread once it has ended
					if (!firstFetch.isDone()) {
						// The executor has one thread, so this task starts only after the first
						// fetch returns; the re-entry on the UI thread then finds isDone true and
						// runs the setup below.
						fetcher.execute(() -> runOnUiThread(() -> onMapReady(googleMap)));
						return;
					}
					// From here on the fetch workers use the camera-based fields instead of the
					// starting location.
					isFirstTime = false;
					myMap = googleMap;
					MapStyleManager.attachToMap(menu_rpx_nearby.this, myMap).addStyle(0f, R.raw.map_style_rpx);

					myMap.setOnMyLocationChangeListener(myLocationChangeListener);
					myMap.setOnCameraChangeListener(CameraChangeListener);
					// getInfoWindow returns null, so the default window frame is kept and
					// getInfoContents fills its inside with the title, the snippet and a header
					// colored by the outlet's market type.
					myMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
						@Override
						public View getInfoContents(Marker marker) {
							View cView = getLayoutInflater().inflate(R.layout.window_layout, null);
							LatLng latlng = marker.getPosition();
							TextView tvTitle = ((TextView)cView.findViewById(R.id.tv_title));
							TextView tvAddress = ((TextView)cView.findViewById(R.id.tv_snippet));

							tvTitle.setText(marker.getTitle());
							tvAddress.setText(marker.getSnippet());

							// Looks up the marker's row by its coordinates; the user's own marker
							// has no row, so its window shows only its title and snippet.
							String qry_rpx = "SELECT * FROM t_rpx_locator where latitude='"+String.valueOf(latlng.latitude)+"' and longitude='"+String.valueOf(latlng.longitude)+"' ";
							Cursor c_rpx = MainMenu.dbrpxmobile.rawQuery(qry_rpx, null);
							if (c_rpx.getCount() > 0) {
								c_rpx.moveToFirst();
								String place_name = c_rpx.getString(c_rpx.getColumnIndex("place_name"));
								String address = c_rpx.getString(c_rpx.getColumnIndex("address"));
								String phone1 = c_rpx.getString(c_rpx.getColumnIndex("phone1"));
								String phone2 = c_rpx.getString(c_rpx.getColumnIndex("phone2"));
								String phone3 = c_rpx.getString(c_rpx.getColumnIndex("phone3"));
								String market_type = c_rpx.getString(c_rpx.getColumnIndex("market_type"));
								// Header colors for two of the stored market types; any other type
								// gets the style_header drawable.
								if(market_type.equals("INDOMARET")){
									tvTitle.setBackgroundColor(Color.parseColor("#0081c5"));
								}else if(market_type.equals("OUTLET")){
									tvTitle.setBackgroundColor(Color.parseColor("#dbbb51"));
								}else{
									tvTitle.setBackground(getResources().getDrawable(R.drawable.style_header));
								}

								// When the shown marker is not the last target, it becomes the
								// target and a walking route to it is fetched on a new thread.
								if(latlng!=posisi_gerai_rpx){
									posisi_gerai_rpx = latlng;
									ambiljarak(MyPosition, posisi_gerai_rpx);
									Thread t = new Thread(new get_direction_path());
									t.start();
								}
							}
							c_rpx.close();

							// The click listener is set again on every window render; it finds
							// phone numbers by matching the string form of the marker's
							// coordinates against arr_store rows.
							myMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick(Marker arg0) {
									String phone1 = "";
									String phone2 = "";
									String phone3 = "";

									double Lati = arg0.getPosition().latitude;
									double Longi = arg0.getPosition().longitude;

									for(int i=0;i<arr_store.size();i++){
										// Comparison is on text, so it depends on String.valueOf
										// of the marker position matching the coordinate text
										// stored in the row.
										if(arr_store.get(i).get("latitude").equals(String.valueOf(Lati)) && arr_store.get(i).get("longitude").equals(String.valueOf(Longi))){
											phone1 = arr_store.get(i).get("phone1");
											phone2 = arr_store.get(i).get("phone2");
											phone3 = arr_store.get(i).get("phone3");
											break;
										}
									}

									if(phone1.equals("") && phone2.equals("") && phone3.equals("")){
										return;
									}

									buka_phone_dialog(phone1, phone2, phone3);

								}
							});

							return cView;
						}
						@Override
						public View getInfoWindow(Marker arg0) {
							return null;
						}
					});

					myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

					// Without fine or coarse location permission the setup stops here: listeners
					// are already set, but no location layer, markers or camera move follow.
					if (ActivityCompat.checkSelfPermission(menu_rpx_nearby.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(menu_rpx_nearby.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

						return;
					}
					myMap.setMyLocationEnabled(true);
					myMap.setTrafficEnabled(false);
					myMap.getUiSettings().setCompassEnabled(true);
					myMap.getUiSettings().setRotateGesturesEnabled(true);
					myMap.getUiSettings().setTiltGesturesEnabled(true);
					myMap.getUiSettings().setMyLocationButtonEnabled(true);
					myMap.getUiSettings().setZoomControlsEnabled(true);

					// Clears anything left on the map before the user marker is added.
					myMap.clear();
					LatLng Koord = new LatLng(-6.928053361540507,106.77199244499207);

					// A GPS fix replaces the fallback coordinate above; when GPS tracking is off,
					// the settings prompt is shown and the fallback is used.
					gpsTracker = new GPSTracker(menu_rpx_nearby.this);
					if(gpsTracker.getIsGPSTrackingEnabled()){
						Koord = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
						gpsTracker.stopUsingGPS();
					}else{
						gpsTracker.showSettingsAlert();
					}
					// Position, last redraw point and route target all start at the same point, so
					// the first location fix is compared against it.
					MyPosition = Koord;
					LastMyPosition = MyPosition;
					posisi_gerai_rpx = Koord;
					Location locsrc = new Location("");
					locsrc.setLatitude(MyPosition.latitude);
					locsrc.setLongitude(MyPosition.longitude);

					Bitmap img_user;

					final File file_foto = new File(MainMenu.dataPath+"/user_photo"+MainMenu.vuser+".jpg");
					if (file_foto.exists()) {
						BitmapFactory.Options options=new BitmapFactory.Options();
						img_user=BitmapFactory.decodeFile(file_foto.getAbsolutePath(),options);
					} else {
						img_user = BitmapFactory.decodeResource(getResources(), R.drawable.user);
					}

					Bitmap lukAva = Bitmap.createScaledBitmap(img_user, 75, 75, true);

					MarkerOptions marker_user = new MarkerOptions()
							.position(new LatLng(MyPosition.latitude,MyPosition.longitude))
							.icon(BitmapDescriptorFactory.fromBitmap(lukAva))
							.title("It's You.");

					myMap.addMarker(marker_user);

					// Nearest-outlet scan: the first row seeds jarak and later rows replace it
					// only when strictly closer, so ties keep the earlier place_name; distances
					// 500, 300, 300 pick the second row.
					String qry_rpx = "SELECT * FROM t_rpx_locator order by place_name";
					Cursor c_rpx = MainMenu.dbrpxmobile.rawQuery(qry_rpx, null);
					double jarak = -1;
					if (c_rpx.getCount() > 0) {
						c_rpx.moveToFirst();
						while (!c_rpx.isAfterLast()) {
							double latt = c_rpx.getDouble(c_rpx.getColumnIndex("latitude"));
							double longg = c_rpx.getDouble(c_rpx.getColumnIndex("longitude"));

							Location locdest = new Location("");
							locdest.setLatitude(latt);
							locdest.setLongitude(longg);

							float jarakk = locsrc.distanceTo(locdest);

							if (jarak==-1){
								jarak = jarakk;
								posisi_gerai_rpx = new LatLng(latt, longg);
							}
							if (jarakk<jarak){
								jarak = jarakk;
								posisi_gerai_rpx = new LatLng(latt, longg);
							}
							c_rpx.moveToNext();
						}
					}
					c_rpx.close();

					// With an empty table jarak stays -1, and the camera centers on the user
					// instead of an outlet.
					if(jarak>-1){
						myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posisi_gerai_rpx, 15));
					}else{
						myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locsrc.getLatitude(), locsrc.getLongitude()), 15));
					}

				}
			});
		}catch (Exception e) {
			// Any exception while setting up the map fragment ends in this toast instead of
			// crashing onCreate.
			Toast.makeText(this, "Data Connection unavailable", Toast.LENGTH_SHORT).show();

		}

		ganti_bahasa();

	}


	GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
		@Override
		public void onMyLocationChange(Location location) {
			// MyPosition follows every fix, but the marker is redrawn and outlets refreshed only
			// after moving more than 100 m from the last redraw point.
			MyPosition = new LatLng(location.getLatitude(), location.getLongitude());

			if(bandingkan_LatLng(LastMyPosition,MyPosition)){
				LastMyPosition = MyPosition;
				MarkerOptions marker_user = new MarkerOptions()
						.position(new LatLng(MyPosition.latitude,MyPosition.longitude))
						.icon(BitmapDescriptorFactory.fromBitmap(fotouser))
						.title("It's you.")
						.snippet("You are here");

				// The previous avatar marker is removed first so only one "you" marker stays on
				// the map.
				if(MyMarker!=null){
					MyMarker.remove();
				}
				MyMarker = myMap.addMarker(marker_user);

				Location loc_satu = new Location("");
				loc_satu.setLatitude(MyPosition.latitude);
				loc_satu.setLongitude(MyPosition.longitude);
				cari_gerai_terdekat(false, false, false, loc_satu);


			}
		}
	};
	
	GoogleMap.OnCameraChangeListener CameraChangeListener = new GoogleMap.OnCameraChangeListener() {
	    @Override
	    public void onCameraChange(CameraPosition position) {
	        if (position.zoom != currentZoom){
	          currentZoom = position.zoom;
	        }
	        current_map_position = position;
	        
	        // reload when the camera leaves the current bounds or no bounds are set yet
	        Boolean cek_radius;
	        
	        // Example: bounds of north -6.90 and south -6.94 with a target at latitude -6.95 fall
	        // into the second test and start a reload.
	        if(current_map_position.target.latitude > batas_north || batas_north == 2222222){
	        	cek_radius = true;	   
			}else if(current_map_position.target.latitude < batas_south || batas_south == 2222222){
				cek_radius = true;			
			}else if(current_map_position.target.longitude < batas_west || batas_west == 2222222){
				cek_radius = true;	
			}else if(current_map_position.target.longitude > batas_east || batas_east == 2222222){
				cek_radius = true;
			}else{
				cek_radius = false;
			}
	        
	        if(cek_radius && !sedang_reload_idm){
	        	sedang_reload_idm = true;
				// Radius is half the shorter visible side enlarged by a third: a 3000 m shorter
				// side gives 1500 m, then 2000 m.
				VisibleRegion vrg = myMap.getProjection().getVisibleRegion();
               	radius_idm = calculateVisibleRadius(vrg);
               	
               	radius_idm = radius_idm + (radius_idm/3);
               	
               	kode_toko_idm = "";
               	kode_pos_idm = "";
               	alamat_idm = "";
               	                		
               	if(current_map_position==null){
               		latit_idm = 0d;
               		longit_idm = 0d;
               	}else{
               		latit_idm = current_map_position.target.latitude;
               		longit_idm = current_map_position.target.longitude;
               	}

              	// Geocodes the camera target; on IOException postalCode keeps its previous value,
              	// so an unchanged code queues no fetch.
              	Geocoder geocoder = new Geocoder(menu_rpx_nearby.this, Locale.getDefault());
               	List<Address> addresses = null;
               	
               	try {
               		addresses = geocoder.getFromLocation(latit_idm, longit_idm, 1);
               		// no address there (the sea): no postal code
               		postalCode = addresses.isEmpty() ? null : addresses.get(0).getPostalCode();
               	} catch (IOException e) {
               		e.printStackTrace();
               	}


              	// A null code becomes "0"; postalCode2 is checked for null only when postalCode
              	// was not null.
              	if (postalCode == null){
              		postalCode = "0";
              	}else if (postalCode2 == null){
              		postalCode2 = "0";
              	}
                                
                //cek jika kode pos tidak sama dengan yang lama        
                if(!postalCode.equals(postalCode2)){
					fetcher.execute(new get_data_gerai_getOutlet());
                }else{
                	sedang_reload_idm = false;
                }
               	
               	// The new box spans a quarter of the visible span on each side of the target: a
               	// view 0.04 degrees tall gives bounds 0.01 degrees north and south. The box is
               	// reset even when no fetch was queued.
               	double lon = (vrg.latLngBounds.northeast.longitude - vrg.latLngBounds.southwest.longitude) / 4;
				double lat = (vrg.latLngBounds.northeast.latitude - vrg.latLngBounds.southwest.latitude) / 4;
				
				batas_north = current_map_position.target.latitude + lat;
				batas_south = current_map_position.target.latitude - lat;
				batas_west = current_map_position.target.longitude - lon;
				batas_east = current_map_position.target.longitude + lon;

				
			}
	        
	        // Markers and list rows are refreshed on every camera change, measured from the user's
	        // position; without one (location refused) there is nothing to measure from.
	        if (MyPosition == null) return;
	        Location locsrc = new Location("");

	        locsrc.setLatitude(MyPosition.latitude);
            locsrc.setLongitude(MyPosition.longitude);
            cari_gerai_terdekat(false, false , false, locsrc);

	  }
	};
	
	/**
	 * Gives the screen's visible radius in metres: width is measured along the middle latitude
	 * between the far and near edges, height along the middle longitude, and half the smaller one
	 * is returned; a 2000 m by 3500 m view gives 1000.
	 */
	private double calculateVisibleRadius(VisibleRegion visibleRegion) {
	    final float[] distanceWidth = new float[1];
	    final float[] distanceHeight = new float[1];

	    final LatLng farRight = visibleRegion.farRight;
	    final LatLng farLeft = visibleRegion.farLeft;
	    final LatLng nearRight = visibleRegion.nearRight;
	    final LatLng nearLeft = visibleRegion.nearLeft;

	    // calculate the distance width (left <-> right of map on screen)
	    Location.distanceBetween(
	        (farLeft.latitude + nearLeft.latitude) / 2,
	        farLeft.longitude,
	        (farRight.latitude + nearRight.latitude) / 2,
	        farRight.longitude,
	        distanceWidth
	    );

	    // calculate the distance height (top <-> bottom of map on screen)
	    Location.distanceBetween(
	        farRight.latitude,
	        (farRight.longitude + farLeft.longitude) / 2,
	        nearRight.latitude,
	        (nearRight.longitude + nearLeft.longitude) / 2,
	        distanceHeight
	    );
	    
	    float minDistance = 0.0f;

	    // visible radius is (smaller distance) / 2
	    if(distanceWidth[0] < distanceHeight[0]){
	    	minDistance = distanceWidth[0];
	    }else{
	    	minDistance = distanceHeight[0];
	    }
	    
	    return minDistance / 2;
	}

	@Override
	public void onBackPressed() {
		// Back goes through keluar, which stops GPS tracking, finishes and plays the reverse
		// slide.
		keluar(view);
	}

	public void ambiljarak(LatLng src, LatLng dest) {

	}

	/**
	 * Straight-line distance in metres between two points via Location.distanceTo.
	 */
	public Double HitungJarak(LatLng src, LatLng dest) {
		Location loc_a = new Location("lokasi_a");
		loc_a.setLatitude(src.latitude);
		loc_a.setLongitude(src.longitude);
		Location loc_b = new Location("lokasi_b");
		loc_b.setLatitude(dest.latitude);
		loc_b.setLongitude(dest.longitude);
		return (double) loc_a.distanceTo(loc_b);
	}

	/**
	 * True only when the points are more than 100 m apart; exactly 100 m returns false.
	 */
	public Boolean bandingkan_LatLng(LatLng src, LatLng dest) {
		
		Boolean result = false;
		
		Location locsrc = new Location("");
		locsrc.setLatitude(src.latitude);
		locsrc.setLongitude(src.longitude);
		Location locdest = new Location("");
		locdest.setLatitude(dest.latitude);
		locdest.setLongitude(dest.longitude);
		if(locsrc.distanceTo(locdest) > 100){
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Starts a search when at least one text is non-empty; it uses myMap and MyPosition directly,
	 * so the map setup must have run first.
	 */
	public void cari_gerai_di_kota(String nama_kota, String postal){
		if(!nama_kota.equals("") || !postal.equals("")){
			cari_nama_kota = nama_kota;
			cari_postal = postal;
			
			// Lists and map are emptied so only outlets from the search reply are added; the user
			// marker is added back right away.
			arr_store.clear();
			mark_list.clear();
			map_marker_list.clear();	
			
			myMap.clear();
			MarkerOptions marker_user = new MarkerOptions()
			.position(new LatLng(MyPosition.latitude,MyPosition.longitude))
			.icon(BitmapDescriptorFactory.fromBitmap(fotouser))
			.title("It's you.")
			.snippet("You are here");
			
			MyMarker = myMap.addMarker(marker_user);
			
			 // Dismissed in the worker's UI callback, which runs only because nyari_data is set
			 // below when the worker is made.
			 waitdialog = ProgressDialog.show(this, "", "Loading...", true);
			 
			 // The reload flag stops camera moves from queuing fetches during the search; the
			 // coordinates are zeroed, so the postal code and address text form the query.
			 sedang_reload_idm = true;
			 nyari_data = true;
		   	 kode_toko_idm = "";
		   	 kode_pos_idm = postal;
		   	 alamat_idm = nama_kota;
		   	 latit_idm = 0d;
		   	 longit_idm = 0d;
		    fetcher.execute(new get_data_gerai_getOutlet());
		}
		
	}
	
	
	class get_data_gerai_getOutlet implements Runnable {
		// Whether a search started this fetch, taken when it is made: a camera fetch still
		// running then does not take the search's results.
		final boolean cari = nyari_data;

        @Override
        public void run() {
    		// With no network the table is left as it was, and the reload flag is released so
    		// later camera moves can retry; a search's wait ends.
    		if(!is_NetworkAvailable()){
    			runOnUiThread(new Runnable() {
    		        @Override
    		        public void run() {
    		        	Toast.makeText(getBaseContext(), "No Connection", Toast.LENGTH_SHORT).show();
    		        	if (cari) waitdialog.dismiss();
    		        }
    		    });
    			nyari_data = false;
    			sedang_reload_idm = false;        			
    			return;
    		}
    		
    		// Only the first fetch, while the map is not ready, uses the starting location and the
    		// fixed radius.
    		if(isFirstTime){
    			latit_idm = latitude_awal;
    			longit_idm = longitude_awal;
    			radius_idm = 968.6194661458334;
    		}
        	
        	if(String.valueOf(latit_idm).equals("0")){
        		latit_idm = 0d;
        	}else{
        		latit_idm = latit_idm;
        	}
        	if(String.valueOf(longit_idm).equals("0")){
        		longit_idm = 0d;
        	}else{
        		longit_idm = longit_idm;
        	}
        	
        	
        	// Records the postal code this fetch sends, so the next camera change compares against
        	// it.
        	postalCode2 = postalCode;
        	
        	// Null parameters are sent as empty strings.
        	if(kode_pos_idm==null){
                kode_pos_idm = "";
            }
            if(alamat_idm==null){
            	alamat_idm = "";
            }
            
            String[] param = new String[] { "user", "password", "kode_pos_outlet", "alamat_outlet", "postal_code" };
			String[] value = new String[] { MainMenu.userAPI, MainMenu.passAPI, kode_pos_idm, alamat_idm, postalCode };
			String hasil_store = MainMenu.getSoap(MainMenu.rpx_WSDL, "getOutlets", param, value);
			// A reply of "Error" or an empty reply from getSoap counts as a failure: a toast, the
			// search's dialog dismissed, flags released, table unchanged.
			if (hasil_store.equals("Error") || hasil_store.equals("") ) {
				runOnUiThread(new Runnable() {
        	        @Override
        	        public void run() {
        	        	Toast.makeText(getBaseContext(), "Can't reach rpxwsdl", Toast.LENGTH_SHORT).show();
        	        	if (cari) waitdialog.dismiss();
        	        }
        	    });
				nyari_data = false;
				sedang_reload_idm = false;
				return;
	        }else{
	        	// Cleared even when the reply carries the not-found phrase, so a search then falls
	        	// back to geocoding its terms.
	        	hasil_pencarian.clear();
				// A reply containing this phrase leaves the table exactly as it was.
				if(hasil_store.contains("tidak ditemukan")){
				}else{
					// A successful reply replaces the whole table; rows from earlier fetches do
					// not survive.
					MainMenu.dbrpxmobile.execSQL("delete from t_rpx_locator; ");
					org.w3c.dom.Document doc = MainMenu.XMLfromString(hasil_store);
					NodeList nodes = doc.getElementsByTagName("DATA");
		            for (int i = 0; i < nodes.getLength(); i++) {
		            	Element e = (Element) nodes.item(i);
		            	
		            	String market_type = MainMenu.StringDecode(MainMenu.getValue(e, "MARKETTYPE"));
		            	// Service codes are folded into three stored types that the markers and
		            	// info windows switch on: two codes share one type, one code has its own,
		            	// and every other code becomes OUTLET.
		            	if(market_type.equals("WSC") || market_type.equals("RPX")){
		            		market_type = "RPX";
		            	}else if(market_type.equals("IDM")){
		            		market_type = "INDOMARET";
		            	}else{
		            		market_type = "OUTLET";
		            	}
		            	// Code and name are joined with '|'; cari_gerai_terdekat splits them again
		            	// for one market type.
		            	String place_name = MainMenu.StringDecode(MainMenu.getValue(e, "KODETOKO")) + "|" + MainMenu.StringDecode(MainMenu.getValue(e, "NAMATOKO")) ;
		    			String address = MainMenu.StringDecode(MainMenu.getValue(e, "ALAMATTOKO"));
		    			String city = "";
		    			String zip = MainMenu.StringDecode(MainMenu.getValue(e, "KODEPOS"));
		    			String latitude = MainMenu.StringDecode(MainMenu.getValue(e, "LATITUDE"));
		    			String longitude = MainMenu.StringDecode(MainMenu.getValue(e, "LONGITUDE"));
		    			String kode_gudang = MainMenu.StringDecode(MainMenu.getValue(e, "KODEGUDANG"));
		    			String jam_operasi = MainMenu.StringDecode(MainMenu.getValue(e, "JAMOPERASI"));
		    			String phone1 = MainMenu.StringDecode(MainMenu.getValue(e, "NOTELPTOKO"));
		    			String phone2 = "";
		    			String phone3 = "";
		    			
		    			// A phone value equal to "array" in any case is stored as empty, so no
		    			// number is shown or dialed for it.
		    			if(phone1.toLowerCase().equals("array")){
		    				phone1 = "";
		    			}
		    			if(phone2.toLowerCase().equals("array")){
		    				phone2 = "";
		    			}
		    			if(phone3.toLowerCase().equals("array")){
		    				phone3 = "";
		    			}
		    			
		    			// shift duplicate coordinates slightly so every marker stays distinct
		    			String qry = "SELECT * FROM t_rpx_locator where latitude=? and longitude=? ";
	            		Cursor cek = MainMenu.dbrpxmobile.rawQuery(qry, new String[] { latitude, longitude });
	            		if(cek.getCount()>0){
	        				// Worked case: a second outlet at the same point is stored 0.0000001
	        				// higher in both coordinates, a third 0.0000002 higher; the loop stops
	        				// at the first free offset, compared as text.
	        				Double Lati = Double.valueOf(latitude);
	            			Double Longi = Double.valueOf(longitude);
	            			boolean lanjut = true;
							while(lanjut){
								Lati = Lati + 0.0000001;
								Longi = Longi + 0.0000001;
								
								qry = "SELECT * FROM t_rpx_locator where latitude='"+String.valueOf(Lati)+"' and longitude='"+String.valueOf(Longi)+"' ";
			                	Cursor cek_ulang = MainMenu.dbrpxmobile.rawQuery(qry, null);
		                		if(cek_ulang.getCount()>0){
		                			
		    					}else{
		    						latitude = String.valueOf(Lati);
		    						longitude = String.valueOf(Longi);
		    						lanjut = false;
		    					}
								cek_ulang.close();
							}
						}
						cek.close();
		            	// Single quotes in text fields are doubled so they survive the quoted
		            	// insert; the coordinates are bound as parameters instead.
		            	address = address.replaceAll("'", "''");
		            	
		            	String query = "insert into t_rpx_locator (" 
		    			+ "place_name,"
		    			+ "market_type,"
		    			+ "address,"
		    			+ "city,"
		    			+ "zip,"
		    			+ "phone1,"
		    			+ "phone2,"
		    			+ "phone3,"
		    			+ "latitude,"
		    			+ "longitude,"
		    			+ "jam_operasi,"
		    			+ "kode_dc"
		    			+ ") values ('"
		    			+ place_name.replaceAll("'", "''") + "','"
		    			+ market_type + "','"
		    			+ address + "','"
		    			+ city + "','"
		    			+ zip.replaceAll("'", "''") + "','"
		    			+ phone1 + "','"
		    			+ phone2 + "','"
		    			+ phone3 + "',"
		    			+ "?,"
		    			+ "?,'"
		    			+ jam_operasi.replaceAll("'", "''") + "','"
		    			+ kode_gudang.replaceAll("'", "''") + "');";
		            	MainMenu.dbrpxmobile.execSQL(query, new Object[] { latitude, longitude });

		            	HashMap<String,String> latlong = new HashMap<String,String>();
		            	latlong.put("latitude",latitude);
		            	latlong.put("longitude",longitude);
		            	
		            	hasil_pencarian.add(latlong);
		            	// The running count is overwritten a few lines below by the table's row
		            	// count.
		            	MainMenu.OfficeTotal += 1;
		            }
				}
				
				// The count covers the whole table, also when it was left unchanged by a not-found
				// reply.
				MainMenu.OfficeTotal = (int) DatabaseUtils.queryNumEntries(MainMenu.dbrpxmobile, "t_rpx_locator");
            	// t_update_master keeps a single RPX_LOCATOR row holding the current outlet count.
            	MainMenu.dbrpxmobile.execSQL("delete from t_update_master where param_id = 'RPX_LOCATOR'");
            	String query = "insert into t_update_master("
            	        + "param_id,"
            			+ "param_value"
            			+ ") values ('"
    					+ "RPX_LOCATOR" + "','"
    					+ MainMenu.OfficeTotal + "');";
    	        MainMenu.dbrpxmobile.execSQL(query);
    	        
    	        // Only a fetch started by a search moves the camera and dismisses the wait dialog.
    	        if(cari){
	    	        runOnUiThread(new Runnable() {
	        	        @Override
	        	        public void run() {
	        	        	
	        	        	if(hasil_pencarian.size()>0){
	        	        	
		        	        	// Latitude is parsed into a temporary and committed after the
		        	        	// longitude, so a failure in either parse leaves both at 0.
		        	        	double latt = 0;
		        	        	double longg = 0;
		        	        	
		        	        	try{
		        	    			double parsed_latt = Double.parseDouble(hasil_pencarian.get(0).get("latitude"));
		        	    			longg = Double.parseDouble(hasil_pencarian.get(0).get("longitude"));
		        	    			latt = parsed_latt;
		        	    		}catch(Exception e){
		        	    			
		        	    		}
		        	        	
	        	            	posisi_gerai_rpx = new LatLng(latt, longg);
	        	            	myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posisi_gerai_rpx, 15));
	        	        	
	        	        	}else{
	        	        		// With no rows fetched, the search terms are geocoded, the camera
	        	        		// moves to the nearest stored outlet within the radius of the
	        	        		// current camera target, and a route is drawn.
	        	        		LatLng LokasiKotaYgDicari = get_coordinat(cari_nama_kota, cari_postal);
	        	        		Location loc_x = new Location("");
	        		        	loc_x.setLatitude(LokasiKotaYgDicari.latitude);
	        		        	loc_x.setLongitude(LokasiKotaYgDicari.longitude);
	        		        	cari_gerai_terdekat(false, true, true, loc_x);

	        	        	}
	        	
	        	            waitdialog.dismiss();

	        	        }
	        	    });
    	        }
    	        
				// Flags are released once the UI work is posted, not after it has run.
				nyari_data = false;
    	        sedang_reload_idm = false;
	        }
        }
	}

	/**
	 * Same flow as the outlet worker but against getStoreInfo, which also takes coordinates and a
	 * radius; it stores the KECAMATAN value as city and reads nyari_data live instead of copying
	 * it.
	 */
	class get_data_gerai implements Runnable {
        @Override
        public void run() {
    		if(!is_NetworkAvailable()){
    			runOnUiThread(new Runnable() {
    		        @Override
    		        public void run() {
    		        	Toast.makeText(getBaseContext(), "No Connection", Toast.LENGTH_SHORT).show();
    		        }
    		    });
    			sedang_reload_idm = false;
    			return;
    		}

    		if(isFirstTime){
    			latit_idm = latitude_awal;
    			longit_idm = longitude_awal;
    			radius_idm = 968.6194661458334;
    		}

        	// Coordinates whose string form is "0" are sent as empty parameters.
        	String latitude_param = String.valueOf(latit_idm);
        	if(latitude_param.equals("0")){
        		latitude_param = "";
        	}
        	String longitude_param = String.valueOf(longit_idm);
        	if(longitude_param.equals("0")){
        		longitude_param = "";
        	}

        	// Records the postal code sent with this request for the next camera comparison.
        	postalCode2 = postalCode;

            String[] param = new String[] { "user", "password", "format", "kode_toko", "kode_pos", "alamat", "latitude", "longitude", "radius", "var", "city_id", "postal_code" };
			String[] value = new String[] { MainMenu.userAPI, MainMenu.passAPI, "", kode_toko_idm, kode_pos_idm, alamat_idm, latitude_param, longitude_param, String.valueOf(radius_idm), "", "", postalCode };
			String hasil_store = MainMenu.getSoap(MainMenu.rpx_WSDL, "getStoreInfo", param, value);
			if (hasil_store.equals("Error") || hasil_store.equals("") ) {
				runOnUiThread(new Runnable() {
        	        @Override
        	        public void run() {
        	        	Toast.makeText(getBaseContext(), "Can't reach rpxwsdl", Toast.LENGTH_SHORT).show();
        	        }
        	    });
				sedang_reload_idm = false;
				return;
	        }else{
	        	hasil_pencarian.clear();
				if(!hasil_store.contains("<RESULT_MESSAGE>FAILED</RESULT_MESSAGE>") || !hasil_store.contains("zip code not found")){
					MainMenu.dbrpxmobile.execSQL("delete from t_rpx_locator; ");
					org.w3c.dom.Document doc = MainMenu.XMLfromString(hasil_store);
					NodeList nodes = doc.getElementsByTagName("DATA");
		            for (int i = 0; i < nodes.getLength(); i++) {
		            	Element e = (Element) nodes.item(i);

		            	String market_type = MainMenu.StringDecode(MainMenu.getValue(e, "MARKETTYPE"));
		            	if(market_type.equals("WSC") || market_type.equals("RPX")){
		            		market_type = "RPX";
		            	}else if(market_type.equals("IDM")){
		            		market_type = "INDOMARET";
		            	}else{
		            		market_type = "OUTLET";
		            	}
		            	String place_name = MainMenu.StringDecode(MainMenu.getValue(e, "KODETOKO")) + "|" + MainMenu.StringDecode(MainMenu.getValue(e, "NAMATOKO")) ;
		    			String address = MainMenu.StringDecode(MainMenu.getValue(e, "ALAMATTOKO"));
		    			String city = MainMenu.StringDecode(MainMenu.getValue(e, "KECAMATAN"));
		    			String zip = MainMenu.StringDecode(MainMenu.getValue(e, "KODEPOS"));
		    			String latitude = MainMenu.StringDecode(MainMenu.getValue(e, "LATITUDE"));
		    			String longitude = MainMenu.StringDecode(MainMenu.getValue(e, "LONGITUDE"));
		    			String phone1 = MainMenu.StringDecode(MainMenu.getValue(e, "NOTELPTOKO"));
		    			String jam_operasi = MainMenu.StringDecode(MainMenu.getValue(e, "JAMOPERASI"));
		    			String phone2 = "";
		    			String phone3 = "";

		    			if(phone1.toLowerCase().equals("array")){
		    				phone1 = "";
		    			}
		    			if(phone2.toLowerCase().equals("array")){
		    				phone2 = "";
		    			}
		    			if(phone3.toLowerCase().equals("array")){
		    				phone3 = "";
		    			}

		    			// shift duplicate coordinates slightly so every marker stays distinct
		    			String qry = "SELECT * FROM t_rpx_locator where latitude=? and longitude=? ";
	            		Cursor cek = MainMenu.dbrpxmobile.rawQuery(qry, new String[] { latitude, longitude });
	            		if(cek.getCount()>0){
	        				Double Lati = Double.valueOf(latitude);
	            			Double Longi = Double.valueOf(longitude);
	            			boolean lanjut = true;
							while(lanjut){
								Lati = Lati + 0.0000001;
								Longi = Longi + 0.0000001;

								qry = "SELECT * FROM t_rpx_locator where latitude='"+String.valueOf(Lati)+"' and longitude='"+String.valueOf(Longi)+"' ";
			                	Cursor cek_ulang = MainMenu.dbrpxmobile.rawQuery(qry, null);
		                		if(cek_ulang.getCount()>0){

		    					}else{
		    						latitude = String.valueOf(Lati);
		    						longitude = String.valueOf(Longi);
		    						lanjut = false;
		    					}
							}
						}
		            	address = address.replaceAll("'", "''");

		            	String query = "insert into t_rpx_locator ("
		    			+ "place_name,"
		    			+ "market_type,"
		    			+ "address,"
		    			+ "city,"
		    			+ "zip,"
		    			+ "phone1,"
		    			+ "phone2,"
		    			+ "phone3,"
		    			+ "latitude,"
		    			+ "longitude,"
		    			+ "jam_operasi"
		    			+ ") values ('"
		    			+ place_name.replaceAll("'", "''") + "','"
		    			+ market_type + "','"
		    			+ address + "','"
		    			+ city.replaceAll("'", "''") + "','"
		    			+ zip.replaceAll("'", "''") + "','"
		    			+ phone1.replaceAll("'", "''") + "','"
		    			+ phone2 + "','"
		    			+ phone3 + "',"
		    			+ "?,"
		    			+ "?,'"
		    			+ jam_operasi.replaceAll("'", "''") + "');";
		            	MainMenu.dbrpxmobile.execSQL(query, new Object[] { latitude, longitude });

		            	HashMap<String,String> latlong = new HashMap<String,String>();
		            	latlong.put("latitude",latitude);
		            	latlong.put("longitude",longitude);

		            	hasil_pencarian.add(latlong);
		            	MainMenu.OfficeTotal += 1;
		            }
				}

				// Counts rows by the size of a full select instead of queryNumEntries.
				MainMenu.OfficeTotal = MainMenu.dbrpxmobile.rawQuery("SELECT * FROM t_rpx_locator", null).getCount();
            	MainMenu.dbrpxmobile.execSQL("delete from t_update_master where param_id = 'RPX_LOCATOR'");
            	String query = "insert into t_update_master("
            	        + "param_id,"
            			+ "param_value"
            			+ ") values ('"
    					+ "RPX_LOCATOR" + "','"
    					+ MainMenu.OfficeTotal + "');";
    	        MainMenu.dbrpxmobile.execSQL(query);

    	        if(nyari_data){
	    	        runOnUiThread(new Runnable() {
	        	        @Override
	        	        public void run() {

	        	        	if(hasil_pencarian.size()>0){

		        	        	double latt = 0;
		        	        	double longg = 0;

		        	        	try{
		        	    			double parsed_latt = Double.parseDouble(hasil_pencarian.get(0).get("latitude"));
		        	    			longg = Double.parseDouble(hasil_pencarian.get(0).get("longitude"));
		        	    			latt = parsed_latt;
		        	    		}catch(Exception e){

		        	    		}

	        	            	posisi_gerai_rpx = new LatLng(latt, longg);
	        	            	myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posisi_gerai_rpx, 15));

	        	        	}else{
	        	        		LatLng LokasiKotaYgDicari = get_coordinat(cari_nama_kota, cari_postal);
	        	        		Location loc_x = new Location("");
	        		        	loc_x.setLatitude(LokasiKotaYgDicari.latitude);
	        		        	loc_x.setLongitude(LokasiKotaYgDicari.longitude);
	        		        	cari_gerai_terdekat(false, true, true, loc_x);

	        	        	}

	        	            waitdialog.dismiss();

	        	        }
	        	    });
    	        }

				nyari_data = false;
    	        sedang_reload_idm = false;
	        }
        }
	}
	
	/**
	 * Draws the walking route from the user to the current target: the direction request runs on
	 * the calling thread, and the polyline is added on the UI thread through mHandler.
	 */
	class get_direction_path implements Runnable {

		@Override
		public void run() {
			if(is_NetworkAvailable()){
	        	// Endpoints are read once, so target changes during the request do not affect this
	        	// route.
	        	final LatLng src = MyPosition;
	        	final LatLng dest = posisi_gerai_rpx;
	            GMapV2Direction md = new GMapV2Direction(menu_rpx_nearby.this);
		        ArrayList<LatLng> directionPoint = md.getDirection(md.getDocument(src, dest, "walking"));
		        
		        final PolylineOptions rectLine = new PolylineOptions().color(
		        			Color.GREEN).width(8).visible(true).zIndex(30);
				 for (int i = 0; i < directionPoint.size(); i++) {
						rectLine.add(directionPoint.get(i));
			     }

		         mHandler.post(new Runnable() {
		        	@Override
					public void run() {
		        		
		        		if(current_direction!=null){
		        			current_direction.remove();
		        		}
		        		
		        		current_direction= myMap.addPolyline(rectLine);
		        		
					}
				});
	        }	
		}
		
	}

	
	/**
	 * Refreshes markers and list rows for outlets in a box around the camera target, and sets
	 * posisi_gerai_rpx to the one nearest to locsrc; the flags choose whether to move the camera
	 * and draw a route. When no row falls in the box, the previous target is kept.
	 */
	public void cari_gerai_terdekat(Boolean ver_getdata, Boolean moveCamera, Boolean draw_direction, Location locsrc) {
		
		List<MarkerOptions> mark_list_temp = new ArrayList<MarkerOptions>();

		// With no camera position yet, the exception is printed and the box is centered on 0, 0.
		double lat = 0;
		try{
			lat = current_map_position.target.latitude;
		}catch(Exception e){
			e.printStackTrace();
		}
		double lng = 0;
		try{
		    lng = current_map_position.target.longitude;
		}catch(Exception e){
			e.printStackTrace();
		}

		String qry_rpx = "SELECT * FROM t_rpx_locator order by place_name";
		Cursor c_rpx = MainMenu.dbrpxmobile.rawQuery(qry_rpx, null);
		float jarak = -1;
		if (c_rpx.getCount() > 0) {
			c_rpx.moveToFirst();
			while (!c_rpx.isAfterLast()) {
				double latt = c_rpx.getDouble(c_rpx.getColumnIndex("latitude"));
				double longg = c_rpx.getDouble(c_rpx.getColumnIndex("longitude"));
				
				// Metres become degrees by dividing by 100000: a 2000 m radius gives 0.02 degrees;
				// a radius of 0 or less falls back to 0.01.
				double radius_deg = 0.01;
				if(radius_idm>0){
					radius_deg = radius_idm / 100000d;
				}

				// A square box with strict bounds: a row exactly on an edge is left out.
				if( (lat + radius_deg > latt && latt > lat - radius_deg) && (lng + radius_deg > longg && longg > lng - radius_deg) ){
					String place_name = c_rpx.getString(c_rpx.getColumnIndex("place_name"));
					String add = c_rpx.getString(c_rpx.getColumnIndex("address"));
					String phone1 = c_rpx.getString(c_rpx.getColumnIndex("phone1"));
					String phone2 = c_rpx.getString(c_rpx.getColumnIndex("phone2"));
					String phone3 = c_rpx.getString(c_rpx.getColumnIndex("phone3"));

					String market_type = c_rpx.getString(c_rpx.getColumnIndex("market_type"));

					Location locdest = new Location("");
					locdest.setLatitude(latt);
					locdest.setLongitude(longg);
					float jarakk = locsrc.distanceTo(locdest);

					// Same nearest rule as the map setup: the first match seeds the distance, and
					// only a strictly closer one replaces it.
					if (jarak==-1){
						jarak = jarakk;
						posisi_gerai_rpx = new LatLng(latt, longg);
					}

					if (jarakk<jarak){
						jarak = jarakk;
						posisi_gerai_rpx = new LatLng(latt, longg);
					}

					// The snippet is the address plus the non-empty phone numbers joined by '/'.
					String ket = rapihkan_phone(phone1, phone2, phone3);

					BitmapDescriptor bitMap = null;
					MarkerOptions marker_rpx = new MarkerOptions()
							.position(new LatLng(latt, longg))
							.title(place_name)
							.snippet(add + "\n" + ket);

					if(market_type.equals("INDOMARET")){
						bitMap = BitmapDescriptorFactory.fromResource(R.drawable.indomaret_marker2);
						marker_rpx.icon(bitMap);
					}else if(market_type.equals("OUTLET")){
						bitMap = BitmapDescriptorFactory.fromResource(R.drawable.outlet_marker2);
						marker_rpx.icon(bitMap);
					}else{
						bitMap = BitmapDescriptorFactory.fromResource(R.drawable.rpx_marker);
						marker_rpx.icon(bitMap);
						// These markers get zIndex 1, drawn above markers left at the default 0.
						marker_rpx.zIndex(1);
					}

					mark_list_temp.add(marker_rpx);

				}

				c_rpx.moveToNext();
			}
		}
		c_rpx.close();

		if(moveCamera){
			myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posisi_gerai_rpx, 15));
		}

		ambiljarak(MyPosition, posisi_gerai_rpx);

		if(draw_direction){
			Thread t = new Thread(new get_direction_path());
			t.start();
		}

		if(mark_list_temp.size()>0){

			for(int i=0;i<mark_list_temp.size();i++){
				// Positions already on the map are skipped; markers are never removed here, so
				// they build up as the camera moves until a search or a new instance clears them.
				if (!is_mark_exist(mark_list, mark_list_temp.get(i))){
					mark_list.add(mark_list_temp.get(i));
					Marker marker = myMap.addMarker(mark_list_temp.get(i));

					map_marker_list.add(marker);

					// Details are read again by the marker position's coordinates as text to build
					// the list row.
					String qry_rpx_det = "SELECT * FROM t_rpx_locator where latitude='"+mark_list_temp.get(i).getPosition().latitude+"' and longitude='"+mark_list_temp.get(i).getPosition().longitude+"' ";
					Cursor c_rpx_det = MainMenu.dbrpxmobile.rawQuery(qry_rpx_det, null);
					if (c_rpx_det.getCount() > 0) {
						c_rpx_det.moveToFirst();
						String place_name = c_rpx_det.getString(c_rpx_det.getColumnIndex("place_name"));
						String add = c_rpx_det.getString(c_rpx_det.getColumnIndex("address"));
						String ma_type = c_rpx_det.getString(c_rpx_det.getColumnIndex("market_type"));
						String lati = c_rpx_det.getString(c_rpx_det.getColumnIndex("latitude"));
						String longi = c_rpx_det.getString(c_rpx_det.getColumnIndex("longitude"));

						String jam_operasi = c_rpx_det.getString(c_rpx_det.getColumnIndex("jam_operasi"));


						String tampung[];
						String store_code = "";
						String store_name = "";
						// For this type the stored name is split on '|' into code and name; the
						// other types show a fixed code and the whole stored name.
						if(ma_type.equals("INDOMARET")){
							tampung = place_name.split("\\|");
							store_code = tampung[0];
							store_name = tampung[1];
						}else if(ma_type.equals("OUTLET")){
							store_code = "OUTLET";
							store_name = place_name;
						}else{
							store_code = "RPX";
							store_name = place_name;
						}


						String add_city_zip = add + " " + c_rpx_det.getString(c_rpx_det.getColumnIndex("city")) + " " + c_rpx_det.getString(c_rpx_det.getColumnIndex("zip"));

						// Row numbers are 1-based in order of addition.
						int auto_index = arr_store.size()+1;

						HashMap<String,String> map = new HashMap<String,String>();

						map.put("index",Integer.toString(auto_index));
						map.put("kode_toko",store_code);
						map.put("kode_gudang","");
						map.put("nama_toko",store_name);
						map.put("alamat_toko",add_city_zip);
						map.put("latitude",lati);
						map.put("longitude",longi);
						map.put("phone1",c_rpx_det.getString(c_rpx_det.getColumnIndex("phone1")));
						map.put("phone2",c_rpx_det.getString(c_rpx_det.getColumnIndex("phone2")));
						map.put("phone3",c_rpx_det.getString(c_rpx_det.getColumnIndex("phone3")));
						map.put("jam_operasi",jam_operasi);


						// HashMap equality compares every key and value, including the index.
						if (!arr_store.contains(map)){
							arr_store.add(map);

							// A new adapter over the same static list is set after each added row.
							adapter_store_list adapter = new adapter_store_list(menu_rpx_nearby.this,arr_store);
							final ListView listView = (ListView) findViewById(R.id.listView1);
							listView.setAdapter(adapter);

						}

					}
					c_rpx_det.close();

				}
			}


		}



	}

	/**
	 * Linear scan by exact LatLng equality; it keeps scanning after a match, and an empty list
	 * returns false.
	 */
	private boolean is_mark_exist(List<MarkerOptions> listmark, MarkerOptions mark_to_compare){
		boolean result = false;
		for(int i=0; i<listmark.size();i++){
			if(listmark.get(i).getPosition().equals(mark_to_compare.getPosition())){
				result = true;
			}
		}
		return result;
	}

	public void buka_phone_dialog(String phone1, String phone2, String phone3){
		call_dialog dlg = new call_dialog(menu_rpx_nearby.this, phone1, phone2, phone3);
		// Touching outside the dialog cancels it.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/**
	 * Joins the non-empty numbers with '/': ("a", "", "c") gives "a/c", all empty gives ""; null
	 * arguments are not accepted.
	 */
	public String rapihkan_phone(String phone1, String phone2, String phone3) {
		
		String result = "";
		
		if(!phone1.equals("")){
    		result = result + phone1;
        }
        if(!phone2.equals("")){
        	if(!result.equals("") && !phone2.equals("") ){
        		result = result + "/";
        	}       		
    		result = result + phone2;
        }
        
        if(!phone3.equals("")){
        	if(!result.equals("") && !phone3.equals("") ){
        		result = result + "/";
        	}       		
    		result = result + phone3;
        }
        
		
		return result;
	}
	
	  /**
	   * True when the system reports an active network, false when getActiveNetworkInfo returns
	   * null.
	   */
	  public boolean is_NetworkAvailable() {

	        ConnectivityManager cm = (ConnectivityManager) 
	                                       menu_rpx_nearby.this.getSystemService(Context.CONNECTIVITY_SERVICE);
	         NetworkInfo networkInfo = cm.getActiveNetworkInfo();            
	         if ( networkInfo == null )
	         {
	             return false;
	         } else { return true; }
	                        
	         
	}
	
	/**
	 * Finishes this screen, then brings MainMenu forward with CLEAR_TOP, which reuses an instance
	 * already on the back stack and passes EXIT as false.
	 */
	public void go_home(View v)
	{
		keluar(v);

		Intent intenthome = new Intent(getApplicationContext(), MainMenu.class);
		intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intenthome.putExtra("EXIT", false);
		startActivity(intenthome);
	}

	public void go_menu(View v)
	{
		Intent Leftmenu = new Intent(getApplicationContext(), menu_left_menu.class);
		startActivity(Leftmenu);
	}

	public void tarik_data_rpx_locator() {
		// The dialog is dismissed in the task's onPostExecute, after the download has ended.
		waitdialog = ProgressDialog.show(this, "", "Loading...", true);
		new GetDataRPXLocatorAsync(this).execute();
	}
	
	/**
	 * Turns a place name and postal code into a coordinate, defaulting to the current target; it
	 * does network work on the calling thread.
	 */
	public LatLng get_coordinat(String kota, String postal){
		LatLng result = posisi_gerai_rpx;

		if(Geocoder.isPresent()){
			try {
				String nama_alamat = kota + "," + postal;
				Geocoder gc = new Geocoder(this);
				// The platform geocoder returns up to five matches; the first one that has both
				// coordinates wins, and none shows a toast and keeps the default.
				List<Address> addresses= gc.getFromLocationName(nama_alamat, 5); // get the found Address Objects

				List<LatLng> ll = new ArrayList<LatLng>(addresses.size()); // A list to save the coordinates if they are available
				for(Address a : addresses){
					if(a.hasLatitude() && a.hasLongitude()){
						ll.add(new LatLng(a.getLatitude(), a.getLongitude()));
					}
				}
				if(ll.size() > 0){
					result = ll.get(0);
				}else{
					Toast.makeText(this, "Location not found", Toast.LENGTH_SHORT).show();
				}

			} catch (IOException ex) {

				// fall back to the Geocoding web service when the platform geocoder fails
				String address = kota + "," + postal;
				// On IOException, the web geocoding service is queried and
				// results[0].geometry.location is taken when present.
				address = address.replaceAll(" ", "+");

				String url = "https://maps.googleapis.com/maps/api/geocode/json?"
						+ "address=" + URLEncoder.encode(address)
						+ "&sensor=false&key="
						+  getResources().getString(R.string.google_api_key_geocode) ;

				BufferedReader reader = null;

				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet();
					URI website = new URI(url);
					get.setURI(website);
					HttpResponse response = client.execute(get);
					reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

					StringBuffer sb = new StringBuffer("");
					String line="";
					String NL = System.getProperty("line.separator");
					while ((line = reader.readLine()) != null) {
						sb.append(line + NL);
					}
					reader.close();

					JSONObject jsonObject = new JSONObject(sb.toString());
					if(jsonObject.has("results")){
						JSONArray results = (JSONArray) jsonObject.get("results");

						if(results.length()>0){
							JSONObject retObject = (JSONObject) results.get(0);
							if(retObject.has("geometry")){
								JSONObject geometry = (JSONObject) retObject.get("geometry");
								if(geometry.has("location")){
									JSONObject location = (JSONObject) geometry.get("location");
									// The cast expects lat and lng to parse as JSON decimals; any
									// other value raises an exception that ends in the error
									// toast.
									Double Lat = (Double) location.get("lat");
									Double Long = (Double) location.get("lng");

									result = new LatLng(Lat, Long);
								}
							}
						}
					}
				}catch (Exception e){
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}finally{
					try{
						if (reader != null) {
							reader.close();
						}
					}catch(IOException e){

					}
				}

			}
		}else{
			Toast.makeText(this, "Lack of network connectivity", Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}

	public void search_info_by_coordinat(double lat, double lng) {
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			addresses.get(0).getAddressLine(0);
			addresses.get(0).getAddressLine(1);
			addresses.get(0).getAddressLine(2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates zlib data byte by byte and decodes the bytes with the platform default charset; an
	 * IOException returns null.
	 */
	public static String unzipString(byte[] zipped) {
		String result = null;
		try {
			// a trailing zero byte is appended before inflating
			byte[] input = new byte[zipped.length + 1];
			System.arraycopy(zipped, 0, input, 0, zipped.length);
			input[zipped.length] = 0;
			ByteArrayInputStream bis = new ByteArrayInputStream(input);
			InflaterInputStream iis = new InflaterInputStream(bis);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
			int b;
			while ((b = iis.read()) != -1) {
				bos.write(b);
			}
			bos.close();
			return bos.toString();
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Type 99 shows a toast, type 0 an alert with an OK button; any other type shows nothing.
	 */
	public void pesaninfo(int tipe, String header, String pesan) {

		if (tipe == 99) {
			Toast.makeText(this, pesan, Toast.LENGTH_SHORT).show();
		} else if (tipe == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(header);
			builder.setMessage(pesan);
			final AlertDialog alert = builder.create();
			alert.setIcon(R.drawable.icon);

			alert.getWindow().getAttributes().windowAnimations = R.style.NewDialog;

			alert.setButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				} });

			alert.show();
			
		}

	}

	/**
	 * gpsTracker is null until the map is ready, so the exception from stopUsingGPS is swallowed;
	 * finish runs before the reverse slide animation.
	 */
	public void keluar(View v)
	{
		try{
		gpsTracker.stopUsingGPS();}catch(Exception e){};
		finish();
		this.overridePendingTransition(R.animator.anim_slide_in_right,
				R.animator.anim_slide_out_right);
	}
	
	private void ganti_bahasa() {

	}

	/**
	 * List adapter over the map rows; it keeps the list it is given, so rows added to arr_store
	 * later appear after the next refresh.
	 */
	public class adapter_store_list extends BaseAdapter {
		private final Context context;
		private final ArrayList<HashMap<String, String>> values;

		public adapter_store_list(Context context, ArrayList<HashMap<String, String>> values) {
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 1. Create inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 2. Get rowView from inflater

			View rowView = inflater.inflate(R.layout.layout_list_store, parent, false);

			// 3. Get label widget from row layout
			TextView textView = (TextView) rowView.findViewById(R.id.findex);

			textView.setText(values.get(position).get("index"));

			TextView textView2 = (TextView) rowView.findViewById(R.id.fKodeToko);
			textView2.setText(values.get(position).get("kode_toko"));

			TextView textView3 = (TextView) rowView.findViewById(R.id.fNamaToko);
			// With operating hours present, they appear on a second line in another color below
			// the name, through HTML markup.
			if(values.get(position).get("jam_operasi")==null || values.get(position).get("jam_operasi").equals("") ){
				textView3.setText(values.get(position).get("nama_toko"));
			}else{
				String teks_full = "<font color='#111111'>" + values.get(position).get("nama_toko") + "</font>" + "<br>" + "<font color='#136BB4'>" + values.get(position).get("jam_operasi") + "</font>";
				textView3.setText(Html.fromHtml(teks_full));
			}

			TextView textView4 = (TextView) rowView.findViewById(R.id.fAlamatToko);
			textView4.setText(values.get(position).get("alamat_toko"));

			// 4. Return row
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
			return position;
		}

	}
	
	/**
	 * Downloads the full outlet master list and replaces the table with it; lgcekdata stays true
	 * while the task runs.
	 */
	private class GetDataRPXLocatorAsync extends AsyncTask<String, Void, String> {

        private Context mCon;

        @Override
        protected void onPreExecute() {
                lgcekdata = true;
        }

        public GetDataRPXLocatorAsync(Context con) {
                mCon = con;
        }

        protected String doInBackground(String... Params) {

            boolean CekKon = is_NetworkAvailable();

            if (CekKon) {

                String[] param = new String[] { "user", "password", "format" };
                String[] value = new String[] { MainMenu.userAPI, MainMenu.passAPI, "RPX_LOCATOR" };
                MainMenu.hasil_getmaster = MainMenu.getSoap(MainMenu.rpx_mobileWSDL, "getMasterData", param, value);
                
            } else {
            	MainMenu.hasil_getmaster = "";
            }

            // An empty or "Error" reply leaves the table unchanged; otherwise every row of the
            // reply is inserted as quoted text, coordinates included.
            if (MainMenu.hasil_getmaster.equals("") || MainMenu.hasil_getmaster.equals("Error")) {
            } else {

            	MainMenu.dbrpxmobile.execSQL("delete from t_rpx_locator; ");
    			org.w3c.dom.Document doc = MainMenu.XMLfromString(MainMenu.hasil_getmaster);
    			NodeList nodes = doc.getElementsByTagName("RPX_LOCATOR");
    			
                for (int i = 0; i < nodes.getLength(); i++) {
                	Element e = (Element) nodes.item(i);
                	String market_type = MainMenu.StringDecode(MainMenu.getValue(e, "MARKET_TYPE"));
                	String query = "insert into t_rpx_locator (" 
        			+ "place_name,"
        			+ "market_type,"
        			+ "address,"
        			+ "city,"
        			+ "zip,"
        			+ "phone1,"
        			+ "phone2,"
        			+ "phone3,"
        			+ "latitude,"
        			+ "longitude"
        			+ ") values ('"
        			+ MainMenu.StringDecode(MainMenu.getValue(e, "PLACE_NAME")).replaceAll("'", "''") + "','"
        			+ market_type.replaceAll("'", "''") + "','"
        			+ MainMenu.StringDecode(MainMenu.getValue(e, "ADDRESS")).replaceAll("'", "''") + "','"
        			+ MainMenu.StringDecode(MainMenu.getValue(e, "CITY")).replaceAll("'", "''") + "','"
        			+ MainMenu.StringDecode(MainMenu.getValue(e, "ZIP")).replaceAll("'", "''") + "','"
        			+ MainMenu.StringDecode(MainMenu.getValue(e, "PHONE1")).replaceAll("'", "''") + "','"
        			+ MainMenu.StringDecode(MainMenu.getValue(e, "PHONE2")).replaceAll("'", "''") + "','"
        			+ MainMenu.StringDecode(MainMenu.getValue(e, "PHONE3")).replaceAll("'", "''") + "','"
        			+ MainMenu.StringDecode(MainMenu.getValue(e, "LATITUDE")).replaceAll("'", "''") + "','"
        			+ MainMenu.StringDecode(MainMenu.getValue(e, "LONGITUDE")).replaceAll("'", "''") +"');";
                	MainMenu.dbrpxmobile.execSQL(query);
                }
                
                // The count row is written only when the reply had rows.
                if(nodes.getLength()>0){
                	MainMenu.OfficeTotal = MainMenu.dbrpxmobile.rawQuery("SELECT * FROM t_rpx_locator", null).getCount();
                	MainMenu.dbrpxmobile.execSQL("delete from t_update_master where param_id = 'RPX_LOCATOR'");
                	String query = "insert into t_update_master("
                	        + "param_id,"
                			+ "param_value"
                			+ ") values ('"
        					+ "RPX_LOCATOR" + "','"
        					+ MainMenu.OfficeTotal + "');";
        	        MainMenu.dbrpxmobile.execSQL(query);
                }
                
            }
            return null;
        }

        /**
         * Dismisses the wait dialog opened by tarik_data_rpx_locator, reached through the context
         * given to the constructor.
         */
        protected void onPostExecute(String result) {
        	((menu_rpx_nearby) mCon).waitdialog.dismiss();
            
            lgcekdata = false;
        }
}

	/**
	 * Dialog with up to three dial buttons; a button whose number is empty is hidden.
	 */
	public class call_dialog extends Dialog implements
			android.view.View.OnClickListener {

		public Activity activity;
		public Dialog dialog;
		public String ph1;
		public String ph2;
		public String ph3;


		public call_dialog(Activity activity, String phone1, String phone2, String phone3) {
			super(activity);
			this.activity = activity;
			ph1 = phone1;
			ph2 = phone2;
			ph3 = phone3;
		}


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.call_dialog_layout);

			Button btn_call1 = (Button) findViewById(R.id.btn_call1);
			btn_call1.setOnClickListener(myOnlyhandler);
			btn_call1.setText(ph1);
			if(btn_call1.getText().equals("")){
				btn_call1.setVisibility(View.GONE);
			}else{
				btn_call1.setVisibility(View.VISIBLE);
			}

			Button btn_call2 = (Button) findViewById(R.id.btn_call2);
			btn_call2.setOnClickListener(myOnlyhandler);
			btn_call2.setText(ph2);
			if(btn_call2.getText().equals("")){
				btn_call2.setVisibility(View.GONE);
			}else{
				btn_call2.setVisibility(View.VISIBLE);
			}

			Button btn_call3 = (Button) findViewById(R.id.btn_call3);
			btn_call3.setOnClickListener(myOnlyhandler);
			btn_call3.setText(ph3);
			if(btn_call3.getText().equals("")){
				btn_call3.setVisibility(View.GONE);
			}else{
				btn_call3.setVisibility(View.VISIBLE);
			}

		}

		public void onClick(View v) {
		}

		View.OnClickListener myOnlyhandler = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent callIntent;

				switch (v.getId()) {
					case R.id.btn_call1:
						// ACTION_DIAL opens the dialer with the number filled in without placing
						// the call; the dialog then closes.
						callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + ph1));
						startActivity(callIntent);
						dismiss();
						break;
					case R.id.btn_call2:
						callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + ph2));
						startActivity(callIntent);
						dismiss();
						break;
					case R.id.btn_call3:
						callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + ph3));
						startActivity(callIntent);
						dismiss();
						break;
					default:
						break;
				}

			}
		};


	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	
}
