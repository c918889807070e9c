/*
 * Looks up a cash-on-delivery shipment by its airway bill number and pays it through SOAP calls.
 * Three panels (entry, confirm, result) are switched by show_layout. The number reaches awbcod by
 * typing, clipboard paste, or a barcode scan with request 1010; a successful scan starts the
 * lookup at once. doSearchCodData runs getShipmentCOD on a worker thread, then fills the confirm
 * panel on the UI thread. pay_mycash proceeds only when the shown status is "Unpaid". After
 * confirmation, doPayCodData runs changeShipmentCOD and shows the reply in the stored language.
 * Back from the confirm panel returns to entry; otherwise it finishes the activity.
 */
package com.qualavel.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class menu_cashdelivery extends MainMenu {
	/**
	 * Raw reply text from getShipmentCOD; written on the worker thread and read in the UI block
	 * that thread posts.
	 */
	String hasil_soap_search;
	/**
	 * Raw reply text from changeShipmentCOD, handed between threads the same way.
	 */
	String hasil_soap_pay;
	/**
	 * Never assigned here, so onBackPressed passes null to keluar, which does not use its
	 * argument.
	 */
	private View view = null;
	EditText editawb, awbcod;
	TextView login_namax, login_accx, lbl_myc_result, myc_shipper, myc_consignee, myc_from, myc_to, myc_service, myc_weight, myc_declare_value, myc_comodity,
	myc_codval, myc_status;
	ImageView user_photo;
	LinearLayout layout_domycash, layout_confrimmycash, layout_resultmycash;
	ListView dataList_transaction;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_cashdelivery);

		if (savedInstanceState == null) {
			overridePendingTransition(R.animator.anim_slide_in_left,R.animator.anim_slide_out_left);
		}
		MainMenu.inmainmenu=false;
		MainMenu.actnow=menu_cashdelivery.this;   
			    
		layout_domycash = (LinearLayout) findViewById(R.id.layout_domycash);
		layout_confrimmycash = (LinearLayout) findViewById(R.id.layout_confirmmycash);
		layout_resultmycash = (LinearLayout) findViewById(R.id.layout_resultmycash);

		myc_shipper = (TextView) findViewById(R.id.myc_shipper);
		myc_consignee = (TextView) findViewById(R.id.myc_consignee);
		myc_from = (TextView) findViewById(R.id.myc_from);
		myc_to = (TextView) findViewById(R.id.myc_to);
		myc_service = (TextView) findViewById(R.id.myc_service);
		myc_weight = (TextView) findViewById(R.id.myc_weight);
		myc_declare_value = (TextView) findViewById(R.id.myc_declare_value);
		myc_comodity = (TextView) findViewById(R.id.myc_comodity);
		myc_codval = (TextView) findViewById(R.id.myc_codval);
		lbl_myc_result = (TextView) findViewById(R.id.lbl_myc_result);
		myc_status = (TextView) findViewById(R.id.myc_status);

		editawb = (EditText) findViewById(R.id.Editawb);
		// The scan result always lands in awbcod through onActivityResult, not in this field.
		editawb.setOnLongClickListener(new View.OnLongClickListener() {  
			public boolean onLongClick(View arg0) {
				arg0.requestFocus();
				scanbarcode(arg0,1010);
				return false;
			}
		});

		awbcod = (EditText) findViewById(R.id.awbcod);  
		awbcod.setOnLongClickListener(new View.OnLongClickListener() { 
			public boolean onLongClick(final View v) {
				// onClick picks the action by comparing these labels as text, so a label change
				// needs the matching comparison changed too.
				final CharSequence[] items = {"Paste from Clipboard","Scan Barcode"} ;
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle("What would you like to do ?").setIcon(R.drawable.icon);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].equals("Paste from Clipboard")) {
							// Below Honeycomb (API 11) only the older text-only clipboard service
							// exists.
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
								String pasteData = clipboard.getText().toString();
								awbcod.setText(pasteData);
							} else {
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								// With nothing on the clipboard the field is left unchanged.
								if (clipboard.hasPrimaryClip()) {
									ClipData clip = clipboard.getPrimaryClip();
									ClipData.Item item1 = clip.getItemAt(0); 
									// Only the first clip item is used.
									String pasteData = item1.coerceToText(menu_cashdelivery.this).toString(); // a link or intent pastes as its text
									awbcod.setText(pasteData);   
								}
							}
						} else if (items[item].equals("Scan Barcode")) {
							v.requestFocus();
							scanbarcode(v, 1010);
						}
					}
				});  
				builder.show();
				// Returning true consumes the long click, so the field's own long-click handling
				// does not also run.
				return true; 
			}
		});

		awbcod.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
				// getCompoundDrawables returns left, top, right, bottom, so index 2 is the
				// right-hand icon.
				final int DRAWABLE_RIGHT = 2;

				// a tap on the right-hand icon starts the barcode scanner
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// For example, with a right edge of 700 and an icon 48 wide, a release at raw
					// X 660 starts the scan while 640 does not.
					if(event.getRawX() >= (awbcod.getRight() - awbcod.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(awbcod.getWindowToken(), 0);
						scanbarcode(v, 1010);
					}
				}
				// Returning false lets the field still handle the touch for focus and the cursor.
				return false;
			}
		});

		// The activity always opens on the entry panel.
		show_layout("domycash"); 
	}

	public void go_menu(View v) {
		keluar(v);
	}

	/**
	 * Starts a new MainMenu on top without finishing this activity.
	 */
	public void go_main_menu(View v) {
		Intent intent = new Intent(getApplicationContext(), MainMenu.class);   
		startActivity(intent);   
	}	

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Other request codes and non-OK results are ignored here.
		if (resultCode == Activity.RESULT_OK && requestCode == 1010) {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, intent);  
			// Null contents from the scanner are reported as a cancelled scan.
			if (scanResult.getContents()==null) {
				pesaninfo(99, "Cancelled", "Scan Cancelled.");
			} else {
				awbcod.setText(scanResult.getContents());

				// A scan runs the lookup immediately, with no button press needed.
				doSearchCodData();
			}
		}
	}

	/**
	 * reqcode becomes the request code onActivityResult checks; SmallCaptureActivity is used as
	 * the scanner screen, with rotation allowed.
	 */
	public void scanbarcode(View v, Integer reqcode) { 
		IntentIntegrator integrator     = new IntentIntegrator(this); 
		integrator.setOrientationLocked(false);
		integrator.setBeepEnabled(true);
		integrator.setCaptureActivity(SmallCaptureActivity.class);
		integrator.setRequestCode(reqcode);
		integrator.initiateScan();
	}

	/**
	 * Hides all three panels, then shows the named one; an unknown name leaves all three hidden,
	 * and callers must use the spelling "confrimmycash".
	 */
	public void show_layout(String layout_name) {
		layout_domycash.setVisibility(View.GONE);
		layout_confrimmycash.setVisibility(View.GONE);
		layout_resultmycash.setVisibility(View.GONE);

		if (layout_name.equals("domycash")) {
			layout_domycash.setVisibility(View.VISIBLE);
			layout_confrimmycash.setVisibility(View.GONE);
			layout_resultmycash.setVisibility(View.GONE);
		} else if (layout_name.equals("confrimmycash")) {
			layout_confrimmycash.setVisibility(View.VISIBLE);
			layout_domycash.setVisibility(View.GONE);  
			layout_resultmycash.setVisibility(View.GONE);
		} else if (layout_name.equals("resultmycash")) {
			layout_resultmycash.setVisibility(View.VISIBLE);
			layout_domycash.setVisibility(View.GONE); 
			layout_confrimmycash.setVisibility(View.GONE);
		}
	}

	public void check_mycash(View v) {
		doSearchCodData();
	}

	public void pay_mycash(View v) { 
		// Checks the status text set by the last lookup; any other text is treated as already
		// paid.
		if (myc_status.getText().toString().equals("Unpaid")) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(menu_cashdelivery.this);		
			builder1.setTitle("Pay with ACME Cash");
			builder1.setMessage("Are you sure want to pay this bill ?");

			AlertDialog alert11x = builder1.create();
			alert11x.setIcon(R.drawable.icon);
			alert11x.getWindow().getAttributes().windowAnimations = R.style.NewDialog;
			DialogInterface.OnClickListener okx   = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {  
					doPayCodData();
				} 
			};
			// "No" only closes the dialog.
			DialogInterface.OnClickListener cancelx = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			alert11x.setButton("Yes", okx);
			alert11x.setButton2("No", cancelx);
			alert11x.show();
		} else {
			pesaninfo(0, "Info", "This payment already paid.");
		}
	}

	private void doPayCodData() {
		// When offline nothing is sent and no message is shown.
		if (is_NetworkAvailable()) {
			waitdialogx=ProgressDialog.show(menu_cashdelivery.this, "", "Sending Data, please wait...", true);
			new Thread(new Runnable() {	
				public void run() {
					try {
						// Parameter names and values are paired by position, and vuser fills the
						// email parameter.
						String[] wsParam = { "user", "password", "awb", "email" };
						String[] wsValue = { userAPI, passAPI, awbcod.getText().toString().trim(), vuser };
						hasil_soap_pay = getSoap(rpx_mobileWSDL, "changeShipmentCOD", wsParam, wsValue);

						runOnUiThread(new Runnable() {
							public void run() { 
								if (waitdialogx.isShowing()) {
									waitdialogx.dismiss();
								}
								// A reply of "Error" or an empty string is reported as a
								// connection error.
								if (hasil_soap_pay.equals("Error") || hasil_soap_pay.equals("")) {
									pesaninfo(0, "Error", "Connection Error");  
								} else {
									Document doc = XMLfromString(hasil_soap_pay); 
									 
									// All fields are read from the first DATA element of the
									// reply.
									Element el = (Element) doc.getElementsByTagName("DATA").item(0);
									 
									String res = StringDecode(getValue(el, "RESULT")); 

									lbl_myc_result.setText("");
									String mymessage;
									// The message in lbl_myc_result and in the popup follows the
									// stored language, defaulting to "en".
									String pref = getSharedPreferences("SysRPX", Context.MODE_PRIVATE).getString("Language", "en");  
									if (pref.equals("en")) {
										lbl_myc_result.setText(StringDecode(getValue(el, "MESSAGE_EN")));
										mymessage = StringDecode(getValue(el, "MESSAGE_EN"));
									} else {
										lbl_myc_result.setText(StringDecode(getValue(el, "MESSAGE_IN")));
										mymessage = StringDecode(getValue(el, "MESSAGE_IN"));
									}	

									// Only the result ErrorVA keeps the confirm panel with an
									// error popup; any other result moves to the result panel,
									// whose label is already set.
									if (res.equals("ErrorVA")) {
										pesaninfo(0, "Error", mymessage);
									} else {
										show_layout("resultmycash");
									}
								}  
							}
						});
					} catch (Exception e) {
						// A failure before the UI block is posted only closes the dialog, with no
						// message.
						if (waitdialogx.isShowing()) {
							waitdialogx.dismiss();
						}
					}
				} 
			}).start();
		}
	}

	private void doSearchCodData() {
		if (is_NetworkAvailable()) {
			waitdialogx=ProgressDialog.show(menu_cashdelivery.this, "", "Finding Data, please wait...", true);
			new Thread(new Runnable() {	
				public void run() {
					try {
						String[] wsParam = { "user", "password", "awb" };
						String[] wsValue = { userAPI, passAPI, awbcod.getText().toString().trim() };
						hasil_soap_search = getSoap(rpx_mobileWSDL, "getShipmentCOD", wsParam, wsValue);

						runOnUiThread(new Runnable() {  
							public void run() { 
								if (waitdialogx.isShowing()) {
									waitdialogx.dismiss();
								}
								if (hasil_soap_search.equals("Error") || hasil_soap_search.equals("")) {
									pesaninfo(0, "Error", "Connection Error");  
								} else { 
									Document doc    = XMLfromString(hasil_soap_search); 
									 
									Element el = (Element) doc.getElementsByTagName("DATA").item(0);
									
									String res = StringDecode(getValue(el, "RESULT"));
									// "Failed" shows the service's RESULT_MSG and leaves the
									// current panel as it is.
									if (res.equals("Failed")) {
										pesaninfo(0, "Info", StringDecode(getValue(el, "RESULT_MSG"))); 
									} else {
										myc_shipper.setText(StringDecode(getValue(el, "SHIPPER_NAME")));  
										myc_consignee.setText(StringDecode(getValue(el, "CONSIGNEE_NAME")));
										myc_from.setText(StringDecode(getValue(el, "ORIGIN")));
										myc_to.setText(StringDecode(getValue(el, "DESTINATION")));
										myc_service.setText(StringDecode(getValue(el, "SERVICE")));
										myc_weight.setText(StringDecode(getValue(el, "WEIGHT")));
										myc_declare_value.setText(StringDecode(getValue(el, "TOT_VALUE")));
										myc_comodity.setText(StringDecode(getValue(el, "COMMODITY")));
										// COD_VALUE2 is the amount shown as the value to pay.
										myc_codval.setText(StringDecode(getValue(el, "COD_VALUE2")));
										// This status text is what pay_mycash compares with
										// "Unpaid"; the next statement also copies the trimmed
										// number into Editawb.
										myc_status.setText(StringDecode(getValue(el, "STATUS_PAID")));  

										((EditText) findViewById(R.id.Editawb)).setText(awbcod.getText().toString().trim());
 
										show_layout("confrimmycash");
									}
								}  
							}
						});
					} catch (Exception e) {
						if (waitdialogx.isShowing()) {
							waitdialogx.dismiss();
						}
					}
				} 
			}).start();
		}
	}

	@Override   
	public void onBackPressed() {  
		keluar(view);	                                   
	}

	public void keluar(View v) {
		// isShown is true only while the confirm panel and all its parents are visible; from entry
		// or result the activity finishes.
		if (layout_confrimmycash.isShown()) {
			show_layout("domycash"); 
		} else {
			finish();  
			overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
		}
	}
}
