/*
 * Looks up an airwaybill number and lets the user pay the duty or tax charge on it, using one SOAP
 * operation, getsendShipmentROD, for both steps. The number can be typed, pasted from the
 * clipboard or scanned through the ZXing integrator; a scan comes back through onActivityResult
 * and starts the check at once. check_dutytaxAsync sends "check||awb", fills the detail views and
 * stores rodvalue and paidstatus. pay_dutytaxAsync sends "pay||awb||vuser". The tasks and the
 * activity share hasil_soap, ed_awb and paidstatus, so a check must succeed before pay_dutytax
 * will offer payment.
 */
package com.qualavel.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class menu_wallet_duty_tax extends MainMenu {

	LinearLayout layout_duty_tax,layout_resultmycash, layawb;
	TextView txshipper,txconsignee,txfrom,txto,su_info_service,su_info_weight,su_info_val,su_info_comd,txbasefare,lbl_myc_result,txpaidstatus;

	ImageView btcheck;
	/**
	 * Static so the listeners and both tasks read the same field; the pay task reads the number
	 * again from here rather than from the earlier check.
	 */
	static EditText ed_awb;
	/**
	 * Reset to "0" whenever a check starts, then set from ROD_VALUE_ASLI, not from the ROD_VALUE
	 * text shown to the user.
	 */
	String rodvalue="0";
	/**
	 * Gates pay_dutytax; it is empty until a check returns PAID_STATUS and is cleared again at the
	 * start of every check.
	 */
	String paidstatus="";
	
	private View view;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_wallet_duty_tax);
		// Plays the slide-in animation only on a fresh start, not when the activity is recreated
		// from saved state.
		if (savedInstanceState == null) {
			overridePendingTransition(R.animator.anim_slide_in_left,R.animator.anim_slide_out_left);
		}
		inmainmenu = false;
		actnow = this;
		
		ed_awb = (EditText) findViewById(R.id.ed_awb);
		//------ context menu
		ed_awb.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The click handler matches these labels by their text, so renaming one means
				// changing the equals test below as well.
				final CharSequence[] items = {"Paste from Clipboard","Scan Barcode"};			
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle("What would you like to do ?").setIcon(R.drawable.icon); 
				builder.setItems(items, new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int item) {
										
					if (items[item].equals("Paste from Clipboard")) {
						String recv="";
						// Before Honeycomb only the older text ClipboardManager exists; on newer
						// APIs the field is changed only when a primary clip is present, and only
						// its first item is used.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
						        getSystemService(CLIPBOARD_SERVICE); 
							recv = clipboard.getText().toString();		
							ed_awb.setText(recv);
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
						        getSystemService(CLIPBOARD_SERVICE); 
							if (clipboard.hasPrimaryClip()) {
								recv = clipboard.getPrimaryClip().getItemAt(0).coerceToText(menu_wallet_duty_tax.this).toString(); // a link or intent pastes as its text							
								ed_awb.setText(recv);
							}
						}
					}
					else if (items[item].equals("Scan Barcode")) {
						v.requestFocus();
						// Request code 1010 is the only code onActivityResult handles, so the scan
						// result comes back there.
						scanbarcode(v,1010);
					}
					}	
				});		
				builder.show();
				return true;
			}
		});
				
		ed_awb.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
	            // right-hand icon.
	            final int DRAWABLE_RIGHT = 2;

	            if (event.getAction() == MotionEvent.ACTION_UP) {
	                // Counts a touch as a tap on the icon when its x is within the icon's width of
	                // the field's right edge; with right 1000 and an icon 64 wide, x of 936 or
	                // more starts a scan.
	                if (event.getRawX() >= (ed_awb.getRight() - ed_awb.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
	                	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                	mgr.hideSoftInputFromWindow(ed_awb.getWindowToken(), 0);
	                	 
	                	scanbarcode(v,1010);
	                	// Returning false still lets the EditText handle the touch itself.
	                	return false;
	                }
	            }
	            return false;
	        }
	    });	
		
		layout_duty_tax = (LinearLayout) findViewById(R.id.layout_duty_tax);
		layout_resultmycash = (LinearLayout) findViewById(R.id.layout_resultmycash);
		layawb = (LinearLayout) findViewById(R.id.layawb);
		lbl_myc_result = (TextView) findViewById(R.id.lbl_myc_result);
		btcheck = (ImageView) findViewById(R.id.btcheck);
		
		txshipper = (TextView) findViewById(R.id.txshipper);
		txconsignee = (TextView) findViewById(R.id.txconsignee);
		txfrom = (TextView) findViewById(R.id.txfrom);
		txto = (TextView) findViewById(R.id.txto);
		su_info_service = (TextView) findViewById(R.id.su_info_service);
		su_info_weight = (TextView) findViewById(R.id.su_info_weight);
		su_info_val = (TextView) findViewById(R.id.su_info_val);
		su_info_comd = (TextView) findViewById(R.id.su_info_comd);		
		txbasefare = (TextView) findViewById(R.id.txbasefare);	
		txpaidstatus = (TextView) findViewById(R.id.txpaidstatus);	
		
	}
	
	public void go_menu(View v) {
		this.keluar(v);
    }
	
	public void go_main_menu(View v) {
   	
		startActivity(new Intent(getApplicationContext(), MainMenu.class)); 
    }
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1010 ) {
			if (resultCode == RESULT_OK) {
				// Only request 1010 with RESULT_OK gets here; null contents means the scanner
				// closed without a code.
				IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
				if (scanResult.getContents() == null) {
					pesaninfo(99,"Cancelled","Scan Cancelled."); 
				} else {
					EditText rodawb = (EditText) findViewById(R.id.ed_awb);
					rodawb.setText(scanResult.getContents());
					// A successful scan fills the field and starts the lookup with no further tap.
					check_dutytax(view);
				}	
			}
		}
	}
	
	public void check_dutytax(View v) {
		new check_dutytaxAsync().execute();
	}
	
	public void pay_dutytax(View v) {
		// Only the exact value "unpaid" opens the confirmation; any other value, including the
		// empty one before a check, shows the "already paid" message.
		if(paidstatus.equals("unpaid")){
						  
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(menu_wallet_duty_tax.this);
			
			myAlertDialog.setTitle("Pay with RPX Cash");
			myAlertDialog.setMessage("Are you sure want to pay this bill ?");
			
			AlertDialog myDialog = myAlertDialog.create();
			myDialog.setIcon(R.drawable.icon);
			myDialog.getWindow().getAttributes().windowAnimations=R.style.NewDialog;
			
			// Payment starts only from "Yes"; "No" has an empty handler, so the dialog just
			// closes.
			myDialog.setButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				new pay_dutytaxAsync().execute();
			}});
		    
			myDialog.setButton2("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					
				}});

		    myDialog.show();
		}else{
			pesaninfo(0,"Info","This payment already paid.");
		}
	}
	
	public void scanbarcode(View v, Integer id) {
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setOrientationLocked(false);  
		integrator.setBeepEnabled(true);							
		integrator.setCaptureActivity(SmallCaptureActivity.class);					
		integrator.setRequestCode(id);
		integrator.initiateScan();
	
	}
		
	public class check_dutytaxAsync extends AsyncTask<String, Void, String> {
		
		ProgressDialog waitdialogl;
	
		@Override
		protected void onPreExecute() {
			//	Create a progress dialog
			waitdialogl = ProgressDialog.show(menu_wallet_duty_tax.this, "","Please wait, Checking AWB info...", true);
			// Clearing these first means a failed or not-found check cannot leave an earlier bill
			// payable.
			rodvalue = "0";
			paidstatus = "";
		}
	
		@Override
		protected String doInBackground(String... strings) {
			// With no network, hasil_soap is set to an empty string, which onPostExecute reports
			// as a connection error.
			if (is_NetworkAvailable()){
				// The number is trimmed, so " 123 " is sent as "check||123".
				String data_to_send = "check" + "||"
										+ ed_awb.getText().toString().trim();
										
				String TagNames [] = {"user","password","data"};
				String TagValues[] = {userAPI,passAPI,data_to_send};
		    		 
				hasil_soap = getSoap(rpx_mobileWSDL, "getsendShipmentROD", TagNames, TagValues);
			}else{
				hasil_soap = "";
			}	
			// The real result reaches onPostExecute through the shared hasil_soap field, not
			// through this return value.
			return null;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			//menghilangkan progress dialog
			waitdialogl.dismiss();
			try {
				if(hasil_soap.equals("") || hasil_soap.equals("Error")) {
					pesaninfo(0,"Error","Connection Error.\nPlease refresh.");
				} else {
					org.w3c.dom.Document doc = XMLfromString(hasil_soap);
					
					org.w3c.dom.NodeList nodeLst = doc.getElementsByTagName("DATA");
					
					if(nodeLst.getLength() > 0){
						// Locks the number after a match so the payment goes to the same
						// airwaybill that was checked.
						ed_awb.setEnabled(false);
						layout_duty_tax.setVisibility(View.VISIBLE);
						// Every DATA element overwrites the same views, so if there are several,
						// the last one decides what is shown and stored.
						for (int j = 0; j < nodeLst.getLength(); j++) {
							org.w3c.dom.Element node = (org.w3c.dom.Element) nodeLst.item(j);
							txshipper.setText(StringDecode(getValue(node, "SHIPPER_NAME")));
							txconsignee.setText(StringDecode(getValue(node, "CONSIGNEE_NAME")));
							txfrom.setText(StringDecode(getValue(node, "ORIGIN")));
							txto.setText(StringDecode(getValue(node, "DESTINATION")));
							su_info_service.setText(StringDecode(getValue(node, "SERVICE")));
							su_info_weight.setText(StringDecode(getValue(node, "WEIGHT")));
							su_info_val.setText(StringDecode(getValue(node, "TOT_VALUE")));
							su_info_comd.setText(StringDecode(getValue(node, "COMMODITY")));
							
							txbasefare.setText(getValue(node, "ROD_VALUE"));
							txpaidstatus.setText(getValue(node, "PAID_STATUS").toUpperCase());
							
							rodvalue = getValue(node, "ROD_VALUE_ASLI");
							paidstatus = getValue(node, "PAID_STATUS");
							
						}
						
					}else{
						pesaninfo(0,"Info","Airwaybill Number not found");
					}
				}
			}catch (Exception e) {
				pesaninfo(0,"Error","Connection Error.\nPlease refresh.");
			}
		}
	}

	
	public class pay_dutytaxAsync extends AsyncTask<String, Void, String> {
		
		ProgressDialog waitdialogl;
	
		@Override
		protected void onPreExecute() {
			//	Create a progress dialog
			waitdialogl = ProgressDialog.show(menu_wallet_duty_tax.this, "","Sending Data, please wait...", true);
		}
	
		@Override
		protected String doInBackground(String... strings) {
			if (is_NetworkAvailable()){
				// Adds vuser as a third field; e.g. "pay||123||" followed by the value of vuser.
				String data_to_send = "pay" + "||"
										+ ed_awb.getText().toString().trim() + "||"
										+ vuser;
										
				String TagNames [] = {"user","password","data"};
				String TagValues[] = {userAPI,passAPI,data_to_send};
		    		 
				hasil_soap = getSoap(rpx_mobileWSDL, "getsendShipmentROD", TagNames, TagValues);
			}else{
				hasil_soap = "";
			}	
			return null;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			//menghilangkan progress dialog
			waitdialogl.dismiss();
			try {
				if(hasil_soap.equals("") || hasil_soap.equals("Error")) {
					pesaninfo(0,"Error","Connection Error.\nPlease try again.");
				} else {
					org.w3c.dom.Document doc = XMLfromString(hasil_soap);
					
					org.w3c.dom.NodeList nodeLst = doc.getElementsByTagName("DATA");
					
					if(nodeLst.getLength() > 0){
						String pesan = "";
						String msgret = "";
						
						for (int j = 0; j < nodeLst.getLength(); j++) {
							org.w3c.dom.Element node = (org.w3c.dom.Element) nodeLst.item(j);
							msgret = getValue(node, "RESULT");
							
							// Reads the "Language" setting, with "en" as the default; any other
							// value selects MESSAGE_IN.
							SharedPreferences sysRPX = getSharedPreferences("SysRPX", Context.MODE_PRIVATE);
							String vlang = sysRPX.getString("Language", "en");

							if(vlang.equals("en")){
								pesan = StringDecode(getValue(node, "MESSAGE_EN"));
							}else{
								pesan = StringDecode(getValue(node, "MESSAGE_IN"));
							}
						}
						
						// Only a RESULT of "ErrorVA" counts as a failure; any other value,
						// including an empty one, hides the input and the form and shows the
						// message as the result.
						if(msgret.equals("ErrorVA")){
							pesaninfo(0,"Error",pesan);
						}else{
							ed_awb.setVisibility(View.GONE);
							layout_duty_tax.setVisibility(View.GONE);
							layout_resultmycash.setVisibility(View.VISIBLE);
							lbl_myc_result.setText(pesan);
						}
						
					}else{
						// A reply that parses but has no DATA element is reported as a connection
						// error.
						pesaninfo(0,"Error","Connection Error.\nPlease try again.");
					}
				}
			}catch (Exception e) {
				pesaninfo(0,"Error","Connection Error.\nPlease try again.");
			}
		}
	}
		
	
	public void onBackPressed() {
		// Sends back presses through keluar so leaving plays the same slide-out animation.
		this.keluar(view);
	}
	
	public void keluar(View v) {		
		finish();
		// Called after finish so this transition replaces the default exit animation.
		overridePendingTransition(R.animator.anim_slide_in_right,R.animator.anim_slide_out_right);
	}
}
