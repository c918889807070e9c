/*
 * Shows one of three account forms, chosen by the inherited menu_profile value "PROFILE", "SIGNUP"
 * or "PASSWORD", and submits it to the web service. checkme lays out the form and fills profile
 * fields from the local t_user table. take_photo, onActivityResult and performCrop let the user
 * capture, pick or crop a photo, which is stored with the "_temp" suffix. send_data_profile copies
 * the form into shared fields, then on a worker thread encodes the photo and calls getSoap
 * "setSignUp". On success the UI thread rewrites t_user, promotes the temp photo, saves
 * preferences and closes through keluar.
 */
package com.qualavel.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class menu_myaccount extends MainMenu {
	EditText edtname,edtaddress,edtcity,edtsales,edtzip,edtphone,edtemail,edtaccno,edtoldpass,edtnewpass,edtconfirmpass;
	Button btnsenddata;
	View view;
	/**
	 * vfullname and vaddress hold the name and address in PROFILE and SIGNUP, but the new and old
	 * password in PASSWORD, since every mode sends them as full_name and address. vtitle also
	 * titles the device-email prompt, so that prompt's title is empty until send_data_profile has
	 * run.
	 */
	String xpostal,vmsg="",vmode="",vtitle="",vfullname,vaddress;
	/**
	 * Both onCreate and onResume run checkme, so in SIGNUP the device-email prompt would be asked
	 * on every resume. This flag stops that while a prompt is open or after "Yes"; "No" and a
	 * returned account picker clear it.
	 */
	boolean dahtampil=false;
	public static final String AUTHTOKENSCOPE_DRIVE = "oauth2:https://www.googleapis.com/auth/drive";
	/**
	 * Kept apart from the photo request codes 11, 22 and 33 that onActivityResult also dispatches
	 * on.
	 */
	private static final int REQUEST_CODE_EMAIL = 5522;
	ImageView user_photo;
	Uri picUri;
	LatLng  MyPosition;

	@Override
	protected void onResume() {
		checkme();
		super.onResume();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_myaccount);
		// Plays the slide-in animation only on a fresh start, not when the activity is recreated
		// from saved state.
		if (savedInstanceState == null) {
			overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
		}

		inmainmenu = false;
		actnow = this;
		user_photo = (ImageView) findViewById(R.id.user_photo);
		File file = new File(dataPath+"/user_photo" + vuser + ".jpg");
		if (file.exists() && !vuser.equals("")) {
			Bitmap bit1 = BitmapFactory.decodeFile(file.getAbsolutePath());
			user_photo.setImageBitmap(bit1);
		} else {
			user_photo.setImageResource(R.drawable.user);
		}
		edtname =(EditText)findViewById(R.id.edtname);
		edtaddress =(EditText)findViewById(R.id.edtaddress);
		edtcity =(EditText)findViewById(R.id.edtcity);
		edtsales =(EditText)findViewById(R.id.edtsales);
		edtzip =(EditText)findViewById(R.id.edtzip);
		edtphone =(EditText)findViewById(R.id.edtphone);
		edtemail =(EditText)findViewById(R.id.edtemail);
		edtaccno =(EditText)findViewById(R.id.edtaccno);
		edtoldpass =(EditText)findViewById(R.id.edtoldpass);
		edtnewpass =(EditText)findViewById(R.id.edtnewpass);
		edtconfirmpass =(EditText)findViewById(R.id.edtconfirmpass);
		btnsenddata =(Button)findViewById(R.id.btnsenddata);
		// checkme writes to the EditTexts and btnsenddata, so it must run after they are bound
		// above.
		checkme();
	}

	/**
	 * Offers the first Google account only when at least one exists, no prompt is pending and the
	 * email field is blank after trimming.
	 */
	public void getaccdevice(View view){
		final Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
		if(accounts.length>0){
			if(!dahtampil && (edtemail.getText().toString().trim().equals(""))){
				dahtampil=true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder .setTitle(vtitle);
				builder .setMessage("Do you want to use your Device Email Information to sign up ?");
				final AlertDialog alert = builder.create();
				alert.setIcon(R.drawable.icon);
				alert.getWindow().getAttributes().windowAnimations = R.style.NewDialog;
				alert.setButton("Yes", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// At or above ECLAIR_0_1 the first account's name is copied straight in.
						// Otherwise the AccountPicker result returns under REQUEST_CODE_EMAIL, and
						// any exception while starting it leaves the field unchanged.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1) {
							edtemail.setText(accounts[0].name);
						} else {
							try {
								Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, /*alwaysPromptForAccount*/ false, null, null, null, null);
								startActivityForResult(intent, REQUEST_CODE_EMAIL);
							} catch (Exception e) {

							}
						}
					}
				});
				alert.setButton2("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dahtampil=false;
					}
				});

				alert.show();
			}
		}
	}

	/**
	 * Sets the title, the visible section and the button label from menu_profile. A value matching
	 * none of the three modes leaves the layout as it is.
	 */
	private void checkme(){
		TextView txtjudul =(TextView)findViewById(R.id.txtjudul);
		LinearLayout layout_profile =(LinearLayout)findViewById(R.id.layout_profile);
		LinearLayout layout_pass =(LinearLayout)findViewById(R.id.layout_pass);

		Cursor cursor;
		if(menu_profile.equals("PROFILE")){
			txtjudul.setText("MY PROFILE");
			layout_profile.setVisibility(View.VISIBLE);
			layout_pass.setVisibility(View.GONE);
			btnsenddata.setText("Update Data");
			// In PROFILE the email and phone cannot be edited; the email is taken from vuser, the
			// same key used for the t_user lookup below.
			edtemail.setEnabled(false);
			edtphone.setEnabled(false);
			edtemail.setText(vuser);
			cursor = dbrpxmobile.rawQuery("SELECT * FROM t_user WHERE email_address = ?", new String[]{vuser});
			// Each matching row overwrites the fields, so the last row wins, and with no row the
			// fields keep their current text.
			while (cursor.moveToNext()) {
				edtname.setText(cursor.getString(cursor.getColumnIndex("full_name")));
				edtaddress.setText(cursor.getString(cursor.getColumnIndex("address")));
				edtcity.setText(cursor.getString(cursor.getColumnIndex("city")));
				edtsales.setText(cursor.getString(cursor.getColumnIndex("sales")));
				edtzip.setText(cursor.getString(cursor.getColumnIndex("postal_code")));
				edtaccno.setText(cursor.getString(cursor.getColumnIndex("account_number")));
				edtphone.setText(cursor.getString(cursor.getColumnIndex("phone_no")));
			}
			cursor.close();
		}
		else if(menu_profile.equals("SIGNUP")) {
			txtjudul.setText("CREATE ACCOUNT");
			layout_profile.setVisibility(View.VISIBLE);
			layout_pass.setVisibility(View.GONE);
			btnsenddata.setText("Send Data");
			edtemail.setEnabled(true);
			edtphone.setEnabled(true);
			ProgressBar prgb=(ProgressBar)findViewById(R.id.progressBar1);
			getaccdevice(view);
		}
		else if(menu_profile.equals("PASSWORD")) {
			txtjudul.setText("CHANGE PASSWORD");
			layout_profile.setVisibility(View.GONE);
			layout_pass.setVisibility(View.VISIBLE);
			btnsenddata.setText("Change Password");
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception is swallowed, so the
	 * destination may be left partly written.
	 */
	private void copyFile(String src_location,  String dest_location) {
		try {
			int byteread=0;

			InputStream src_file = new FileInputStream(src_location);
			OutputStream dest_file = new FileOutputStream(dest_location);
			byte[] buffer = new byte[1024];
			while ((byteread=src_file.read(buffer)) != -1) {
				dest_file.write(buffer,0,byteread);
			}
			src_file.close();
			dest_file.flush();
			dest_file.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Draws an anti-aliased rounded rectangle whose corner radii are half the width and height,
	 * giving an ellipse that fills the bitmap. SRC_ATOP then paints the source only where that
	 * shape is opaque, so the corners stay transparent. A 128x128 input yields a circle of radius
	 * 64.
	 */
	public Bitmap getRoundedCroppedBitmap(Bitmap bitmap) {
		int widthLight = bitmap.getWidth();
		int heightLight = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paintColor = new Paint();
		paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);
		RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));
		canvas.drawRoundRect(rectF, widthLight/2, heightLight/2, paintColor);
		Paint paintImage = new Paint();
		paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(bitmap, 0, 0, paintImage);

		return output;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled or failed results are ignored for every request code.
		if(resultCode == RESULT_OK) {
			if(requestCode == REQUEST_CODE_EMAIL){
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				edtemail.setText(accountName);
				dahtampil=false;
			}
			else if (requestCode == 11) {
				picUri = data.getData();
				// A camera given no output place answers with only its thumbnail in "data", as the crop does.
				if (picUri == null) onActivityResult(22, resultCode, data); else performCrop();
			}else if(requestCode == 22){
				//get the returned data
				Bundle extras = data.getExtras();
				//get the cropped bitmap
				Bitmap xphotos = extras.getParcelable("data");
				// Scaled to 128x128 whatever the aspect ratio. The crop asks for a square 256x256,
				// so its output is simply halved.
				xphotos = Bitmap.createScaledBitmap(xphotos, 128, 128, true);
				Bitmap xphoto = getRoundedCroppedBitmap(xphotos);
				ImageView ivfoto = (ImageView)findViewById(R.id.user_photo);
				ivfoto.setImageBitmap(xphoto);
				storePhoto(xphoto, "_temp");
			}else if (requestCode == 33) {
				// Gallery results ask first whether to crop; cropping returns later under code 22,
				// while not cropping decodes and stores the file here.
				final CharSequence[] items = {
						"Crop Photo", "Don't Crop Photo"
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Crop or Not?");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].equals("Crop Photo")) {
							picUri = data.getData();
							performCrop();
						} else if (items[item].equals("Don't Crop Photo")) {
							final Uri imageUri = data.getData();
							String[] filePathColumn = { MediaStore.Images.Media.DATA };

							// Get the cursor
							Cursor cursor = managedQuery(imageUri, filePathColumn, null, null, null);
							int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							// Move to first row
							cursor.moveToFirst();
							final String imgDecodableString = cursor.getString(columnIndex);

							// Doubles the sample size while both sides, halved once more, stay at
							// least 200 pixels. For 1600x1200: scale 1 gives 800x600, so 2; scale
							// 2 gives 400x300, so 4; scale 4 gives 200x150, which stops. The image
							// is decoded near 400x300 before the 128x128 scale.
							int scale = 1;
							BitmapFactory.Options o = new BitmapFactory.Options();
							o.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imgDecodableString, o);

							while (o.outWidth / scale / 2 >= 200
									&& o.outHeight / scale / 2 >= 200) {
								scale *= 2;
							}
							o.inSampleSize = scale;
							o.inJustDecodeBounds = false;

							Bitmap xphotos = BitmapFactory.decodeFile(imgDecodableString, o);
							xphotos = Bitmap.createScaledBitmap(xphotos, 128, 128, true);
							Bitmap bt = getRoundedCroppedBitmap(xphotos);

							ImageView ivfoto = (ImageView)findViewById(R.id.user_photo);
							ivfoto.setImageBitmap(bt);
							storePhoto(bt, "_temp");
						}
					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Asks the crop activity for a 1:1 area returned as a 256x256 bitmap in the "data" extra,
	 * which arrives under code 22. If no activity handles the intent, a message is shown instead.
	 */
	private void performCrop(){
		try {
			//call the standard crop action intent
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			//indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			//set crop properties
			cropIntent.putExtra("crop", "true");
			//indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			//indicate output X and Y
			cropIntent.putExtra("outputX", 256);
			cropIntent.putExtra("outputY", 256);
			//retrieve data on return
			cropIntent.putExtra("return-data", true);
			//start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, 22);
		}catch(ActivityNotFoundException anfe){
			pesaninfo(2,"Error","Your device doesn't support Crop action!");
		}
	}

	/**
	 * "Take Photo" starts the camera under code 11. "Choose from Library" offers a GET_CONTENT
	 * chooser with a MediaStore PICK intent added, and both return under code 33.
	 */
	public void take_photo(View view){
		final CharSequence[] items = {
				"Take Photo", "Choose from Library"
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Edit Photo");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					try {
						//action is capture
						Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera result's data URI is used as the crop source under request
						// code 11; without one, its thumbnail is the photo.
						startActivityForResult(captureIntent, 11);
					}catch(ActivityNotFoundException anfe){
						pesaninfo(2,"Error","Your device doesn't support capturing images!");
					}
				} else if (items[item].equals("Choose from Library")) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					Intent pickPhoto = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					pickPhoto.setType("image/*");

					Intent chooserIntent = Intent.createChooser(intent, "Select Image");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickPhoto});
					startActivityForResult(chooserIntent, 33);
				}
			}
		});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Back goes through keluar, so the temp photo is discarded as with the close button.
		keluar(view);
	}

	/**
	 * Deletes any "_temp" photo so an unsent choice is dropped before finishing. After a
	 * successful profile or signup, the temp file has already been renamed to the permanent name,
	 * so the saved photo survives.
	 */
	public void keluar(View view){
		File file_temp = new File(dataPath+"/user_photo" + vuser + "_temp.jpg");
		if(file_temp.exists()){file_temp.delete();}
		finish();
		overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
	}

	/**
	 * The postal code is read first; SIGNUP then rebuilds it with the device model and
	 * manufacturer joined by "||". For zip 12345, model X and manufacturer Y the value is
	 * "12345||X||Y".
	 */
	public void send_data_profile(View view){
		xpostal = edtzip.getText().toString().trim();
		// SIGNUP replaces vuser with the typed email, so the photo file names, the t_user row and
		// the saved preferences all use the new address.
		if(menu_profile.equals("PROFILE")){vmsg="Updating your profile, Please Wait...";vmode="update_account";vtitle="Update Account";vfullname=edtname.getText().toString().trim();vaddress=edtaddress.getText().toString().trim();}
		else if(menu_profile.equals("SIGNUP")) {vmsg="Registering your account, Please Wait...";vmode="create_account_new";vtitle="Create Account";vfullname=edtname.getText().toString().trim();vaddress=edtaddress.getText().toString().trim();vuser=edtemail.getText().toString().trim();xpostal = edtzip.getText().toString().trim()+"||"+Build.MODEL+"||"+Build.MANUFACTURER;}
		else if(menu_profile.equals("PASSWORD")) {
			vmsg="Changing password, Please Wait...";vmode="change_password_new";vtitle="Change Password";
			// A password mismatch returns before any confirmation dialog, with focus on the
			// new-password field.
			if(!edtnewpass.getText().toString().trim().equals(edtconfirmpass.getText().toString().trim())){
				vfullname="";vaddress="";edtnewpass.requestFocus();pesaninfo(0,"Error","Password not match.");return;
			}else{vfullname=edtnewpass.getText().toString().trim();vaddress=edtoldpass.getText().toString().trim();}
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(vtitle);
		alert.setMessage("Are you sure data is correct ?\n\nNote : Mobile Phone needed for SMS Verification");
		final AlertDialog confirmDialog = alert.create();
		confirmDialog.setIcon(R.drawable.icon);
		confirmDialog.getWindow().getAttributes().windowAnimations = R.style.NewDialog;
		confirmDialog.setButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Network availability is checked only after "Yes". The SOAP call runs on a new
				// thread while the progress dialog is shown, and results are applied back on the
				// UI thread.
				if(is_NetworkAvailable()) {
					waitdialog = ProgressDialog.show(menu_myaccount.this, "" ,vmsg, true);
					new Thread(new Runnable(){
						public void run() {
							try {
								// With no temp photo, the saved photo is encoded, or the default
								// drawable when none is saved. Outside PASSWORD mode a temp photo
								// replaces that. In PASSWORD mode with a temp photo present,
								// xfotocode stays empty.
								String xfotocode = "";
								File file_temp = new File(dataPath+"/user_photo" + vuser + "_temp.jpg");
								if (!file_temp.exists()) {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inPreferredConfig = Bitmap.Config.ARGB_8888;
									File file = new File(dataPath+"/user_photo" + vuser + ".jpg");
									if (!file.exists()) {
										Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user);
										xfotocode = encodeTobase64(bm);
									} else {
										Bitmap bm = BitmapFactory.decodeFile(dataPath+"/user_photo" + vuser + ".jpg", options);
										xfotocode = encodeTobase64(bm);
									}
								}
								if(!menu_profile.equals("PASSWORD")) {
									if (file_temp.exists()) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inPreferredConfig = Bitmap.Config.ARGB_8888;
										Bitmap bm = BitmapFactory.decodeFile(dataPath+"/user_photo" + vuser + "_temp.jpg", options);
										xfotocode = encodeTobase64(bm);
									}
								}

								// xmlelm and xmldta are parallel arrays: element i names value i,
								// so both must keep the same length and order. In PASSWORD mode
								// full_name carries the new password and address the old one.
								String xmlelm[] = {"user","password","mode","user_name","full_name","address","city","postal_code","phone_no","account_number","photo","ref_sales_id"};
								String xmldta[] = {userAPI,passAPI,vmode,vuser,vfullname,vaddress,edtcity.getText().toString().trim(),xpostal,edtphone.getText().toString().trim(),edtaccno.getText().toString().trim(),xfotocode,edtsales.getText().toString().trim()};

								hasil_soap = getSoap(rpx_mobileWSDL,"setSignUp",xmlelm,xmldta);

								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										if(waitdialog.isShowing())waitdialog.dismiss();
										// An empty reply or the literal "Error" is treated as a
										// connection failure, not as a server answer.
										if(hasil_soap.equals("") || hasil_soap.equals("Error")){pesaninfo(0,"Error","Connection Error.\nPlease try again later.");}
										else{
											if(ambil_isi_field_xml(hasil_soap,"DATA","RESULT", 0).equals("SUCCESS")){
												AlertDialog.Builder alert = new AlertDialog.Builder(menu_myaccount.this);
												alert.setTitle(vtitle+" Success");
												alert.setMessage(ambil_isi_field_xml(hasil_soap,"DATA","XML_RESULT_MSG", 0));
												final AlertDialog successDialog = alert.create();
												successDialog.setIcon(R.drawable.icon);
												successDialog.getWindow().getAttributes().windowAnimations = R.style.NewDialog;
												successDialog.setButton("OK", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Only PROFILE and SIGNUP change local state on
														// success; PASSWORD just closes.
														if(menu_profile.equals("PROFILE") || menu_profile.equals("SIGNUP")){
															// Delete then insert keeps a single t_user row per
															// email, sales code included.
															String insertar = "delete from t_user where email_address = ?"; dbrpxmobile.execSQL(insertar, new Object[]{vuser});
															insertar = "insert into t_user(email_address, phone_no, full_name, address, account_number, city, postal_code, sales) "+
																	"values (?,?,?,?,?,?,?,?);";
															dbrpxmobile.execSQL (insertar, new Object[]{edtemail.getText().toString().trim(), edtphone.getText().toString().trim(),
																	vfullname, vaddress, edtaccno.getText().toString().trim(),
																	edtcity.getText().toString().trim(), edtzip.getText().toString().trim(), edtsales.getText().toString().trim()});

															// The temp photo is renamed to the permanent name
															// that onCreate loads on the next visit.
															File file_temp = new File(dataPath+"/user_photo" + vuser + "_temp.jpg");
															File file = new File(dataPath+"/user_photo" + vuser + ".jpg");
															if(file_temp.exists()){
																file_temp.renameTo(file);
																file_temp.delete();
															}
															vphoneno = edtphone.getText().toString().trim();
															vaccountno = edtaccno.getText().toString().trim();
															// The "SysRPX" preferences keep vuser, account
															// number and phone number; commit writes them
															// synchronously before keluar finishes the activity.
															SharedPreferences.Editor editor = getSharedPreferences("SysRPX", MODE_PRIVATE).edit();editor.putString("vuser",vuser);editor.putString("vaccountno",vaccountno);editor.putString("vphoneno",vphoneno);editor.commit();
														}
														keluar(view);
													}
												});
												successDialog.show();
											}
											else{
												String xmsg = ambil_isi_field_xml(hasil_soap,"DATA","XML_RESULT_MSG", 0);
												pesaninfo(0,vtitle+" Failed",xmsg);
												// The failure text is checked in this order and only
												// the first match gets focus. A message containing
												// both "Name" and "Address" focuses the name field.
												if(xmsg.contains("E-mail")){edtemail.requestFocus();}
												else if(xmsg.contains("Name")){edtname.requestFocus();}
												else if(xmsg.contains("Address")){edtaddress.requestFocus();}
												else if(xmsg.contains("Postal code")){edtzip.requestFocus();}
												else if(xmsg.contains("Phone number")){edtphone.requestFocus();}
												else if(xmsg.contains("Old password")){edtoldpass.requestFocus();}
												else if(xmsg.contains("Account number")){edtaccno.requestFocus();}
											}
										}
									}
								});
							} catch (Exception e) {
								// Any exception while encoding or calling the service closes the
								// wait dialog and shows a generic failure.
								if(waitdialog.isShowing())waitdialog.dismiss();
								pesaninfo(0,vtitle+" Failed","Error");
							}
						}
					}).start();
				}
				else{
					pesaninfo(0,"Error","No Internet Connection Available");
				}

			}
		});
		confirmDialog.setButton2("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				return;
			}
		});
		confirmDialog.show();
	}

	/**
	 * If the tracker reports GPS enabled, address, city and postal code are read on a worker
	 * thread and written to the fields on the UI thread, then GPS is stopped. Otherwise the
	 * tracker's settings alert is shown. The address joins address line, locality and country with
	 * single spaces, and any exception, even creating the tracker, is ignored.
	 */
	public void getpostalcode(View view){
		try {
			final GPSTracker gpsTracker = new GPSTracker(menu_myaccount.this);
			if (gpsTracker.getIsGPSTrackingEnabled()) {
				waitdialog = ProgressDialog.show(menu_myaccount.this, "", "Getting your Location info, please wait...", true);
				new Thread(new Runnable() {
					public void run() {
						try {
							final String address = gpsTracker.getAddressLine() + " " + gpsTracker.getLocality() + " " + gpsTracker.getCountryName();
							final String city = gpsTracker.getCity();
							final String postal = gpsTracker.getPostalCode();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (waitdialog.isShowing()) waitdialog.dismiss();
									edtaddress.setText(address);
									edtcity.setText(city);
									edtzip.setText(postal);
									gpsTracker.stopUsingGPS();
								}
							});
						} catch (Exception e) {
							if (waitdialog.isShowing()) waitdialog.dismiss();
							gpsTracker.stopUsingGPS();
						}
					}
				}).start();
			} else {
				gpsTracker.showSettingsAlert();
			}
		} catch (Exception e) {
		}
	}

}
