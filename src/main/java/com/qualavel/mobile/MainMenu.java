package com.qualavel.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Home screen (launcher) and base of the other screens. onCreate opens the local database and
 * creates its tables, loads the settings and the stored session, then shows the home layout;
 * subclasses call it first and then set their own layout. It holds the shared state and the
 * helpers the screens call.
 */
public class MainMenu extends Activity {

	static final String DB_NAME = "dbrpxmobile.db";

	// Local database, opened in onCreate.
	public static SQLiteDatabase dbrpxmobile;

	// Settings (res/values/settings.xml), loaded in onCreate.
	public static String url_wsdl = "";
	public static String rpx_mobileWSDL = "";
	public static String rpx_WSDL = "";
	public static String rpx_jows = "";
	public static String userAPI = "";
	public static String passAPI = "";
	public static String fontfile = "";
	static String calendarid = "";
	public static String dataPath = "";

	// Session: vuser is the logged-in user's e-mail ("" when nobody is logged in).
	public static String vuser = "";
	static String vaccountno = "";
	static String vphoneno = "";
	public static boolean is_loggedin = false;

	// True while the home screen is in front; actnow is the screen in front.
	public static boolean inmainmenu = false;
	public static Activity actnow;

	// Results shared between a worker thread and the UI callback.
	public static String hasil_getmaster = "";
	static String hasil_soap = "";
	static ProgressDialog waitdialog;
	static ProgressDialog waitdialogx;

	static int screenwidth, screenheight;
	static Bitmap whatimg;

	// Wallet.
	static ArrayList<HashMap<String, String>> arr_list_transaction = new ArrayList<HashMap<String, String>>();
	static int saldo_mycash = 0;

	// Account screen mode: "PROFILE", "SIGNUP" or "PASSWORD".
	static String menu_profile = "PROFILE";

	// Store picked in dialog_store_location.
	static String tempStoreCode = "", tempGudangCode = "", tempStorename = "";
	public static String caripostal = "", carialamat = "";

	static String cal_id = "";

	// Tracking: the tapped AWB, courier and positions.
	static String vsawb = "";
	static String MyLat = "", MyLong = "", MyPos = "";
	public static Bitmap fotocourier;
	public static double latcour, longcour, latyou, longyou;
	public static String vsposdatetime = "", vscourier = "", vscouriername = "";
	public static String awb_pin = "";

	// Inputs of menu_shipment.
	public static String menu_shipmentz = "", shiporig = "", shipdest = "", shipweight = "", shipservice = "";

	public static int OfficeTotal = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One connection for the whole app; opened again only when it is gone or belongs to
		// another data folder.
		if (dbrpxmobile == null || !dbrpxmobile.isOpen() || !dbrpxmobile.getPath().equals(getDatabasePath(DB_NAME).getPath())) {
			dbrpxmobile = openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		}
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_checked_information (jenis_data TEXT, account_no TEXT, last_checked_datetime TEXT, PRIMARY KEY (jenis_data, account_no))");
		// Several entries per day; one row per date, text and type (a plain insert replaces too).
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_holiday (date_holiday TEXT, holiday_desc TEXT, tipe_event TEXT, UNIQUE (date_holiday, holiday_desc, tipe_event) ON CONFLICT REPLACE)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_calendar_deco (id TEXT, the_year TEXT, the_month TEXT, message TEXT, message2 TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_unit_measure (unit_measure_code TEXT, description TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS tempo_service_info (TYPE_ID TEXT, SERVICE_DESC TEXT, DESC_IND TEXT, DESC_ENG TEXT, SERVICE_IMG TEXT, SHIP_TYPE TEXT NOT NULL DEFAULT '')");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_user (email_address TEXT PRIMARY KEY, phone_no TEXT, full_name TEXT, address TEXT, account_number TEXT, city TEXT, postal_code TEXT, sales TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_status_awb (awb TEXT, tracking_status_id TEXT, tracking_date TEXT, tracking_time TEXT, title_text TEXT, detail_text TEXT, courier_id TEXT, courier_name TEXT, "
				+ "shipper_name TEXT, consignee_name TEXT, origin TEXT, destin TEXT, weight TEXT, destin_store TEXT, eta_date TEXT, reference_desc TEXT, flag_read TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_my_shipment (shipment_type TEXT, account_no TEXT, ship_date TEXT, awb TEXT, origin TEXT, dest TEXT, datetime_created TEXT, last_tracking_check_datetime TEXT, request_no TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_last10awblist (awb TEXT, lastpick TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_shipment_history (awb TEXT, is_rpx TEXT, flag_new TEXT, email_address TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_image (awb TEXT, image_type TEXT, image_file_name TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_nearest_store (kode_toko TEXT, kode_gudang TEXT, nama_toko TEXT, alamat_toko TEXT, latitude REAL, longitude REAL, jam_operasi TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_rpx_locator (place_name TEXT, market_type TEXT, address TEXT, city TEXT, zip TEXT, phone1 TEXT, phone2 TEXT, phone3 TEXT, "
				+ "latitude TEXT, longitude TEXT, jam_operasi TEXT, kode_dc TEXT)");
		dbrpxmobile.execSQL("CREATE TABLE IF NOT EXISTS t_update_master (param_id TEXT PRIMARY KEY, param_value TEXT)");

		url_wsdl = getString(R.string.url_wsdl);
		rpx_mobileWSDL = getString(R.string.rpx_mobileWSDL);
		rpx_WSDL = getString(R.string.rpx_WSDL);
		rpx_jows = getString(R.string.rpx_jows);
		userAPI = getString(R.string.userAPI);
		passAPI = getString(R.string.passAPI);
		calendarid = getString(R.string.calendarid);
		fontfile = getString(R.string.fontfile);
		File folder = new File(getFilesDir() + "/photo");
		folder.mkdirs();
		dataPath = folder.getAbsolutePath();

		SharedPreferences sp = getSharedPreferences("SysRPX", Context.MODE_PRIVATE);
		vuser = sp.getString("vuser", "");
		vaccountno = sp.getString("vaccountno", "");
		vphoneno = sp.getString("vphoneno", "");
		is_loggedin = sp.getBoolean("is_loggedin", false);

		inmainmenu = true;
		actnow = this;

		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}

		setContentView(R.layout.main_menu);
		show_login_state();
		// The home screen asks for the dangerous permissions of the manifest; the screens check them (about asks again for a call).
		if (getClass() == MainMenu.class) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back on the home screen (screens set these to themselves in their onCreate).
		if (getClass() == MainMenu.class) {
			inmainmenu = true;
			actnow = this;
		}
	}

	/**
	 * Fills the home's login box and language button from the session and the Language pref.
	 */
	void show_login_state() {
		LinearLayout layout_login = (LinearLayout) findViewById(R.id.mm_layout_login);
		Button btnlogout = (Button) findViewById(R.id.mm_btnlogout);
		TextView txtlogin = (TextView) findViewById(R.id.mm_txtlogin);
		if (is_loggedin) {
			txtlogin.setText(getString(R.string.mm_logged_in_as) + " " + vuser);
			layout_login.setVisibility(View.GONE);
			btnlogout.setVisibility(View.VISIBLE);
		} else {
			txtlogin.setText(getString(R.string.mm_not_logged_in));
			layout_login.setVisibility(View.VISIBLE);
			btnlogout.setVisibility(View.GONE);
		}
		Button btnlanguage = (Button) findViewById(R.id.mm_btnlanguage);
		if (getSharedPreferences("SysRPX", Context.MODE_PRIVATE).getString("Language", "en").equals("en")) {
			btnlanguage.setText(getString(R.string.mm_language_en));
		} else {
			btnlanguage.setText(getString(R.string.mm_language_in));
		}
	}

	/**
	 * Log in button: checks e-mail and password at the back-end (getLogin) and keeps the session.
	 */
	public void login(View v) {
		final EditText edemail = (EditText) findViewById(R.id.mm_edemail);
		final EditText edpassword = (EditText) findViewById(R.id.mm_edpassword);
		final String email = edemail.getText().toString().trim();
		final String pass = edpassword.getText().toString();
		if (email.equals("") || pass.equals("")) {
			pesaninfo(0, "Log in", "Please enter e-mail and password.");
			return;
		}
		waitdialog = ProgressDialog.show(this, "", "Logging in, please wait...", true);
		new Thread(new Runnable() {
			public void run() {
				try {
					String[] namaparameter = {"user", "password", "email_address", "user_password"};
					String[] isiparameter = {userAPI, passAPI, email, pass};
					final String hasil = is_NetworkAvailable() ? getSoap(rpx_mobileWSDL, "getLogin", namaparameter, isiparameter) : "";
					runOnUiThread(new Runnable() {
						public void run() {
							if (waitdialog.isShowing()) waitdialog.dismiss();
							if (hasil.equals("") || hasil.equals("Error")) {
								pesaninfo(0, "Error", "Connection Error.\nPlease try again later.");
								return;
							}
							Document doc = XMLfromString(hasil);
							Element data = doc == null ? null : (Element) doc.getElementsByTagName("DATA").item(0);
							if (data != null && getValue(data, "RESULT").equals("SUCCESS")) {
								String email_address = getValue(data, "email_address").trim();
								if (email_address.equals("")) email_address = email;
								vuser = email_address;
								vaccountno = getValue(data, "account_number").trim();
								vphoneno = getValue(data, "phone_no").trim();
								is_loggedin = true;
								dbrpxmobile.execSQL("insert or replace into t_user (email_address, phone_no, full_name, address, account_number, city, postal_code, sales) values (?,?,?,?,?,?,?,?)",
										new Object[]{vuser, vphoneno, getValue(data, "full_name").trim(), getValue(data, "address").trim(), vaccountno,
												getValue(data, "city").trim(), getValue(data, "postal_code").trim(), getValue(data, "sales").trim()});
								SharedPreferences.Editor editor = getSharedPreferences("SysRPX", Context.MODE_PRIVATE).edit();
								editor.putString("vuser", vuser);
								editor.putString("vaccountno", vaccountno);
								editor.putString("vphoneno", vphoneno);
								editor.putBoolean("is_loggedin", true);
								editor.commit();
								edpassword.setText("");
								show_login_state();
							} else {
								pesaninfo(0, "Log in Failed", data == null ? "Error" : getValue(data, "XML_RESULT_MSG").trim());
							}
						}
					});
				} catch (Exception e) {
					if (waitdialog.isShowing()) waitdialog.dismiss();
				}
			}
		}).start();
	}

	/**
	 * Log out button: clears the session (statics and prefs).
	 */
	public void logout(View v) {
		vuser = "";
		vaccountno = "";
		vphoneno = "";
		is_loggedin = false;
		SharedPreferences.Editor editor = getSharedPreferences("SysRPX", Context.MODE_PRIVATE).edit();
		editor.remove("vuser");
		editor.remove("vaccountno");
		editor.remove("vphoneno");
		editor.remove("is_loggedin");
		editor.commit();
		show_login_state();
	}

	/**
	 * Language button: switches the Language pref between "en" and "in".
	 */
	public void switch_language(View v) {
		SharedPreferences settings = getSharedPreferences("SysRPX", Context.MODE_PRIVATE);
		String lang = settings.getString("Language", "en").equals("en") ? "in" : "en";
		settings.edit().putString("Language", lang).commit();
		show_login_state();
	}

	// Menu entries (res/layout/menu_entries.xml), shared by the home and the side menu.
	private void open_profile_mode(String mode) {
		menu_profile = mode;
		startActivity(new Intent(getApplicationContext(), menu_myaccount.class));
	}

	public void open_profile(View v) { open_profile_mode("PROFILE"); }

	public void open_signup(View v) { open_profile_mode("SIGNUP"); }

	public void open_change_password(View v) { open_profile_mode("PASSWORD"); }

	public void open_my_shipment(View v) { startActivity(new Intent(getApplicationContext(), menu_my_shipment.class)); }

	public void open_wallet(View v) { startActivity(new Intent(getApplicationContext(), menu_wallet.class)); }

	public void open_nearby(View v) { startActivity(new Intent(getApplicationContext(), menu_rpx_nearby.class)); }

	public void open_services(View v) { startActivity(new Intent(getApplicationContext(), menu_services.class)); }

	public void open_services_dinamis(View v) { startActivity(new Intent(getApplicationContext(), menu_services_dinamis.class)); }

	public void open_calendar(View v) { startActivity(new Intent(getApplicationContext(), calendarMain.class)); }

	public void open_sales_center(View v) { startActivity(new Intent(getApplicationContext(), menu_sales_center.class)); }

	public void open_about(View v) { startActivity(new Intent(getApplicationContext(), menu_about.class)); }

	public void open_updates(View v) { startActivity(new Intent(getApplicationContext(), menu_rpxupdate.class)); }

	public void open_control_panel(View v) { startActivity(new Intent(getApplicationContext(), control_panel.class)); }

	public void open_commodity(View v) { startActivity(new Intent(getApplicationContext(), menu_shipment_ipr_detail_komoditi.class)); }

	public void open_rate_idr(View v) { startActivity(new Intent(getApplicationContext(), menu_shipment_ipr_count_idr.class)); }

	/**
	 * Finishes the screen in front and brings the home screen back with CLEAR_TOP unless it is
	 * already in front.
	 */
	public void go_home(View v) {
		if (actnow != null) {
			actnow.finish();
			actnow.overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
		}
		if (!inmainmenu) {
			Intent intenthome = new Intent(getApplicationContext(), MainMenu.class);
			intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intenthome);
		}
	}

	public void go_menu(View v) {
		startActivity(new Intent(getApplicationContext(), menu_left_menu.class));
	}

	/**
	 * Opens the barcode scanner; the result comes back to onActivityResult with requestCode.
	 */
	public void scanbarcode(View v, Integer requestCode) {
		IntentIntegrator qrcodeScan = new IntentIntegrator(this);
		qrcodeScan.setOrientationLocked(false);
		qrcodeScan.setBeepEnabled(true);
		qrcodeScan.setCaptureActivity(SmallCaptureActivity.class);
		qrcodeScan.setRequestCode(requestCode);
		qrcodeScan.initiateScan();
	}

	/**
	 * Sends a SOAP 1.1 call to url_wsdl + namespace + ".php" with action "urn:" + namespace + "#"
	 * + method. For example, method getOutlets gives action "urn:<namespace>#getOutlets".
	 */
	public static String getSoap(String namespace, String method, String[] params, String[] values){

		String SOAP_ACTION = "urn:" + namespace + "#" + method;
		String NAMESPACE = "urn:" + namespace;
		String METHOD_NAME = method;
		String URL = MainMenu.url_wsdl + namespace + ".php";

		String response="Error";
		SoapObject req = new SoapObject(NAMESPACE, METHOD_NAME);

		// Iterates over params, so values must be at least as long as params; extra values are
		// ignored.
		for (int i = 0; i < params.length; i++) {
			req.addProperty(params[i], values[i]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
		envelope.dotNet=false;
		envelope.setOutputSoapObject(req);

		// 15-second timeout.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 15000);
		try {
			androidHttpTransport.debug=false;
    		  androidHttpTransport.call(SOAP_ACTION, envelope);
 			 response = envelope.getResponse().toString();
		} catch (Exception e) {
			response = "Error";
		}
		return response;
	}

	/**
	 * Parses an XML string into a DOM; null when it does not parse.
	 */
	public static Document XMLfromString(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Text of the first descendant element named tag; "" when there is none.
	 */
	public static String getValue(Element item, String tag) {
		if (item == null) return "";
		Node n = item.getElementsByTagName(tag).item(0);
		if (n == null) return "";
		String text = n.getTextContent();
		return text == null ? "" : text;
	}

	/**
	 * Undoes the server's URL encoding (UTF-8); text that does not decode comes back unchanged.
	 */
	public static String StringDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Trimmed text of field in the index-th parentTag element of the XML; "" when missing.
	 */
	public String ambil_isi_field_xml(String xml, String parentTag, String field, Integer index) {
		Document doc = XMLfromString(xml);
		if (doc == null) return "";
		Element e = (Element) doc.getElementsByTagName(parentTag).item(index);
		return getValue(e, field).trim();
	}

	/**
	 * Trimmed text of field in the index-th node; "" when missing.
	 */
	public String ambil_isi_field_xml(NodeList nodes, String field, Integer index) {
		if (nodes == null) return "";
		Node n = nodes.item(index);
		if (!(n instanceof Element)) return "";
		return getValue((Element) n, field).trim();
	}

	/**
	 * tipe 99 shows a toast and 0 shows a dialog. Any other value shows nothing. Safe to call
	 * from a worker thread: it runs on the UI thread.
	 */
	public void pesaninfo(final int tipe, final String header, final String pesan) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (tipe == 99) {
					Toast.makeText(MainMenu.this, pesan, Toast.LENGTH_SHORT).show();
				} else if (tipe == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
					builder.setTitle(header);
					builder.setMessage(pesan);
					final AlertDialog alert = builder.create();
					alert.setIcon(R.drawable.icon);

					alert.getWindow().getAttributes().windowAnimations = R.style.NewDialog;

					alert.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						} });

					alert.show();
				}
			}
		});
	}

	/**
	 * Returns true whenever an active network is reported; its connected state is not checked.
	 */
	public boolean is_NetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null;
	}

	/**
	 * Fills screenwidth and screenheight with the screen size in pixels.
	 */
	public void check_resolusi() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;
	}

	public void soundme(int rawResId) {
		MediaPlayer mp = MediaPlayer.create(this, rawResId);
		if (mp != null) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
	}

	/**
	 * Value of column in the first row of table where whereColumn = whereValue; "" when none.
	 */
	public String get_data(String table, String whereColumn, String whereValue, String column) {
		String hasil = "";
		Cursor c = dbrpxmobile.rawQuery("SELECT " + column + " FROM " + table + " WHERE " + whereColumn + " = ?", new String[]{String.valueOf(whereValue)});
		if (c.moveToFirst() && c.getString(0) != null) {
			hasil = c.getString(0);
		}
		c.close();
		return hasil;
	}

	/**
	 * Adapter over defaults followed by the column values of query; mode "spinner" for a Spinner,
	 * anything else for a ListView.
	 */
	public ArrayAdapter<String> get_dataadapter(String query, String column, List<String> defaults, String mode) {
		List<String> items = new ArrayList<String>(defaults);
		Cursor c = dbrpxmobile.rawQuery(query, null);
		while (c.moveToNext()) {
			items.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		ArrayAdapter<String> adapter;
		if (mode.equals("spinner")) {
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		}
		return adapter;
	}

	public String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Bitmap from Base64 text; null when it does not decode.
	 */
	public Bitmap decodeBase64(String input) {
		try {
			byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the user's photo to dataPath/user_photo<vuser><tipe>.jpg.
	 */
	public void storePhoto(Bitmap bm, String tipe) {
		try {
			new File(dataPath).mkdirs();
			FileOutputStream fOut = new FileOutputStream(new File(dataPath + "/user_photo" + vuser + tipe + ".jpg"));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
		}
	}

	public void shareTextURL(String message, String title) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(share, title));
	}

	/**
	 * Tracking status of an AWB (getStatusAWB). Failures come back as a message ending in
	 * "Process Aborted.".
	 */
	public String send_wsdl_status_awb(String awb) {
		String[] namaparameter = {"user", "password", "awb"};
		String[] isiparameter = {userAPI, passAPI, awb};
		String hasil = getSoap(rpx_mobileWSDL, "getStatusAWB", namaparameter, isiparameter);
		if (hasil.equals("") || hasil.equals("Error")) {
			return "Connection Error.\nProcess Aborted.";
		}
		Document doc = XMLfromString(hasil);
		Element data = doc == null ? null : (Element) doc.getElementsByTagName("DATA").item(0);
		if (data == null || !getValue(data, "RESULT").equals("SUCCESS")) {
			return getValue(data, "XML_RESULT_MSG") + "\nProcess Aborted.";
		}
		return hasil;
	}

	/**
	 * Replaces the AWB's rows in t_status_awb and t_image from a getStatusAWB reply (flag_read 'Y'
	 * when read, else 'N') and stamps t_my_shipment.last_tracking_check_datetime. A reply that is
	 * not a success leaves the tables as they are.
	 */
	public void update_db_status_awb(String xml, String awb, boolean read) {
		Document doc = XMLfromString(xml);
		if (doc == null) return;
		Element data = (Element) doc.getElementsByTagName("DATA").item(0);
		if (data == null || !getValue(data, "RESULT").equals("SUCCESS")) return;
		String flag_read = read ? "Y" : "N";

		dbrpxmobile.execSQL("delete from t_status_awb where awb=?", new Object[]{awb});
		NodeList nl = doc.getElementsByTagName("STATUS");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			dbrpxmobile.execSQL("insert into t_status_awb (awb, tracking_status_id, tracking_date, tracking_time, title_text, detail_text, courier_id, courier_name, "
					+ "shipper_name, consignee_name, origin, destin, weight, destin_store, eta_date, reference_desc, flag_read) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{awb, getValue(e, "tracking_status_id"), getValue(e, "tracking_date"), getValue(e, "tracking_time"),
							getValue(e, "title_text"), getValue(e, "detail_text"), getValue(e, "courier_id"), getValue(e, "courier_name"),
							getValue(data, "shipper_name"), getValue(data, "consignee_name"), getValue(data, "origin"), getValue(data, "destin"),
							getValue(data, "weight"), getValue(data, "destin_store"), getValue(data, "eta_date"), getValue(data, "reference_desc"), flag_read});
		}

		// Images are keyed by the AWB, or by the courier id for a courier photo.
		dbrpxmobile.execSQL("delete from t_image where awb=?", new Object[]{awb});
		nl = doc.getElementsByTagName("IMAGE");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			dbrpxmobile.execSQL("delete from t_image where awb=? and image_type=?", new Object[]{getValue(e, "awb"), getValue(e, "image_type")});
			dbrpxmobile.execSQL("insert into t_image (awb, image_type, image_file_name) values (?,?,?)",
					new Object[]{getValue(e, "awb"), getValue(e, "image_type"), getValue(e, "image_file_name")});
		}

		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		dbrpxmobile.execSQL("update t_my_shipment set last_tracking_check_datetime=? where awb=?", new Object[]{now, awb});
	}
}
